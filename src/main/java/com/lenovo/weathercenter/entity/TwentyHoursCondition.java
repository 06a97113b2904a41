/*
 * Holds one hourly weather entry for a city: start time, temperature, weather text and type,
 * humidity, wind direction, a day flag, a link and a timestamp. Objects are filled through setters
 * and cross processes as 10 parcel entries that the Parcel constructor reads back in the same
 * order.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TwentyHoursCondition implements Parcelable {

    private String cityId;//城市ID
    /**
     * startTime and timestamp are longs whose unit this class does not fix.
     */
    private long startTime;//天气现象开始时间
    private int temperature;//气温
    private String weatherText;//天气状况短语
    private int weatherType;
    /**
     * humidity and windDirection have no setters, so only the Parcel constructor assigns them; an
     * object built locally sends 0 for both.
     */
    private int humidity;//空气湿度
    private int windDirection; //风向
    private boolean isDay;//是否为白天
    private String mobileLink;
    private long timestamp;

    public TwentyHoursCondition() {

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDay(boolean day) {
        isDay = day;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeLong(this.startTime);
        dest.writeInt(this.temperature);
        dest.writeString(this.weatherText);
        dest.writeInt(this.weatherType);
        dest.writeInt(this.humidity);
        dest.writeInt(this.windDirection);
        // The boolean goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isDay ? (byte) 1 : (byte) 0);
        dest.writeString(this.mobileLink);
        dest.writeLong(this.timestamp);
    }

    protected TwentyHoursCondition(Parcel in) {
        this.cityId = in.readString();
        this.startTime = in.readLong();
        this.temperature = in.readInt();
        this.weatherText = in.readString();
        this.weatherType = in.readInt();
        this.humidity = in.readInt();
        this.windDirection = in.readInt();
        // Any nonzero byte reads back as true, so only 0 yields false.
        this.isDay = in.readByte() != 0;
        this.mobileLink = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Found by the platform under the name CREATOR to rebuild entries and arrays from a parcel.
     */
    public static final Parcelable.Creator<TwentyHoursCondition> CREATOR = new Parcelable.Creator<TwentyHoursCondition>() {
        @Override
        public TwentyHoursCondition createFromParcel(Parcel source) {
            return new TwentyHoursCondition(source);
        }

        @Override
        public TwentyHoursCondition[] newArray(int size) {
            return new TwentyHoursCondition[size];
        }
    };
}
