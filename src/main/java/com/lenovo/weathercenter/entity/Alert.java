/*
 * Data holder filled through setters and sent across processes as a Parcel, with seven fields
 * written and read in one fixed order. Apart from that parcel round trip, nothing in the class
 * reads its values.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable weather alert for one city. Start and end times of 0 mean the API gave none.
 */
public class Alert implements Parcelable {

    private String cityId;
    private String type;
    private String level;
    private String text;
    private long startTime;
    private long endTime;
    private long updateTime;

    public Alert() {

    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Seven values in this order; the Parcel constructor reads them the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeString(this.type);
        dest.writeString(this.level);
        dest.writeString(this.text);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.updateTime);
    }

    /**
     * The four strings come before the three longs here as in writeToParcel, and readString
     * returns null where a null was written.
     */
    protected Alert(Parcel in) {
        this.cityId = in.readString();
        this.type = in.readString();
        this.level = in.readString();
        this.text = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.updateTime = in.readLong();
    }

    /**
     * This static CREATOR is what Android uses to rebuild an Alert from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel source) {
            return new Alert(source);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}
