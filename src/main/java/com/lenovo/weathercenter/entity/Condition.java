/*
 * Data holder for one city's current conditions, filled through setters and sent across processes
 * as a Parcel in one fixed field order. Temperature is the only value with a getter; the other
 * values are read only when the parcel is rebuilt on the receiving side.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable current weather of one city.
 */
public class Condition implements Parcelable {

    private String cityId;
    private long time;
    private String weatherText;
    private int weatherType;
    private boolean isDay;
    private int temperature;
    private int humidity;
    private int pressure;
    private int windDirection;
    private double windSpeed;
    private String mobileLink;
    private long updateTime;

    public Condition() {

    }

    /**
     * The only getter in the class; the example client prints its current temperature through it.
     */
    public int getTemperature() {
        return temperature;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
    }

    /**
     * Parcel has no boolean type in this code path, so writeToParcel stores this flag as a byte.
     */
    public void setDay(boolean day) {
        isDay = day;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Twelve values in this order; the Parcel constructor reads them the same way. isDay is one
     * byte, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cityId);
        dest.writeLong(this.time);
        dest.writeString(this.weatherText);
        dest.writeInt(this.weatherType);
        dest.writeByte(this.isDay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.temperature);
        dest.writeInt(this.humidity);
        dest.writeInt(this.pressure);
        dest.writeInt(this.windDirection);
        dest.writeDouble(this.windSpeed);
        dest.writeString(this.mobileLink);
        dest.writeLong(this.updateTime);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, with the string, long, string,
     * int, byte sequence kept. Any byte other than 0 counts as day when the flag is read back.
     */
    protected Condition(Parcel in) {
        this.cityId = in.readString();
        this.time = in.readLong();
        this.weatherText = in.readString();
        this.weatherType = in.readInt();
        this.isDay = in.readByte() != 0;
        this.temperature = in.readInt();
        this.humidity = in.readInt();
        this.pressure = in.readInt();
        this.windDirection = in.readInt();
        this.windSpeed = in.readDouble();
        this.mobileLink = in.readString();
        this.updateTime = in.readLong();
    }

    /**
     * Android rebuilds a Condition through this CREATOR, which only delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
        @Override
        public Condition createFromParcel(Parcel source) {
            return new Condition(source);
        }

        @Override
        public Condition[] newArray(int size) {
            return new Condition[size];
        }
    };
}
