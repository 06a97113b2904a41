/*
 * Data holder filled through setters and carried across processes as a Parcel. It has no getters,
 * so its values are read back only by unparcelling, and the write and read order of the twelve
 * fields must match exactly.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable air-quality observation for one city. Readings the API left out are -1.
 */
public class Air implements Parcelable {

    /**
     * The id of the city the readings belong to; it is written first, so a reader of the raw
     * parcel gets it with the first readString.
     */
    private String cityId;
    private long date;
    private int aqi;
    private int pm25;
    private int pm10;
    private int o3;
    private int co;
    private int no;
    private int no2;
    private int so2;
    private int lead;
    /**
     * Kept apart from date; both are copied through the parcel as given and never compared here.
     */
    private long updateTime;

    public Air() {

    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public void setO3(int o3) {
        this.o3 = o3;
    }

    public void setCo(int co) {
        this.co = co;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setNo2(int no2) {
        this.no2 = no2;
    }

    public void setSo2(int so2) {
        this.so2 = so2;
    }

    public void setLead(int lead) {
        this.lead = lead;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Twelve values in this order; the Parcel constructor reads them the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeLong(this.date);
        dest.writeInt(this.aqi);
        dest.writeInt(this.pm25);
        dest.writeInt(this.pm10);
        dest.writeInt(this.o3);
        dest.writeInt(this.co);
        dest.writeInt(this.no);
        dest.writeInt(this.no2);
        dest.writeInt(this.so2);
        dest.writeInt(this.lead);
        dest.writeLong(this.updateTime);
    }

    /**
     * The Parcel constructor must read the fields in the same order writeToParcel writes them.
     * Adding a field means adding it at the same spot in both places, or every later value shifts.
     */
    protected Air(Parcel in) {
        this.cityId = in.readString();
        this.date = in.readLong();
        this.aqi = in.readInt();
        this.pm25 = in.readInt();
        this.pm10 = in.readInt();
        this.o3 = in.readInt();
        this.co = in.readInt();
        this.no = in.readInt();
        this.no2 = in.readInt();
        this.so2 = in.readInt();
        this.lead = in.readInt();
        this.updateTime = in.readLong();
    }

    /**
     * Android looks for this static CREATOR to rebuild an Air on the receiving side, and it only
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Air> CREATOR = new Parcelable.Creator<Air>() {
        @Override
        public Air createFromParcel(Parcel source) {
            return new Air(source);
        }

        @Override
        public Air[] newArray(int size) {
            return new Air[size];
        }
    };
}
