package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable forecast entry for one city, identified by id.
 */
public class Forecast implements Parcelable {

    private String id;//cityId
    private long forecastDate;//预报日期
    private String publishTime;//发布时间
    private long updateTime;//天气更新时间
    private long expireTime;
    /**
     * -273 is kept when no temperature was set. It is distinct from 0, which is a plausible
     * reading, so readers can test for it.
     */
    private int maxTemp = -273;//最高气温
    private int minTemp = -273;//最低气温
    private int humidity;//空气湿度
    private int pressure;//气压
    private int uvIndex;//紫外线强度
    private double windSpeed;//风速
    private int windDirection;//风向
    private double rainfall;//降雨量
    /**
     * -1 is kept when sunshine hours were never set, since 0 is a valid count.
     */
    private int sunHours = -1;//日照时间
    private String summary;
    private String remark;
    private long timestamp;

    public Forecast() {

    }

    public long getForecastDate() {
        return forecastDate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }


    public void setSunHours(int sunHours) {
        this.sunHours = sunHours;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setForecastDate(long forecastDate) {
        this.forecastDate = forecastDate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUpdateTime(long updateTime) {

        this.updateTime = updateTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setRainfall(double rainfall) {
        this.rainfall = rainfall;
    }

    /**
     * Only the identity fields are printed, keeping log lines short.
     */
    @Override
    public String toString() {
        return "id = " + id + " / forcastDate = " + forecastDate + " / publish time = " + publishTime;
    }

    /**
     * 17 values are written in this fixed order. The Parcel constructor must read the same types
     * in the same sequence. Reading an int where a long was written would misalign every later
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.forecastDate);
        dest.writeString(this.publishTime);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.maxTemp);
        dest.writeInt(this.minTemp);
        dest.writeInt(this.humidity);
        dest.writeInt(this.pressure);
        dest.writeInt(this.uvIndex);
        dest.writeDouble(this.windSpeed);
        dest.writeInt(this.windDirection);
        dest.writeDouble(this.rainfall);
        dest.writeInt(this.sunHours);
        dest.writeString(this.summary);
        dest.writeString(this.remark);
        dest.writeLong(this.timestamp);
    }

    /**
     * Reads in writeToParcel order. The -273 and -1 defaults are replaced by whatever the sender
     * held.
     */
    protected Forecast(Parcel in) {
        this.id = in.readString();
        this.forecastDate = in.readLong();
        this.publishTime = in.readString();
        this.updateTime = in.readLong();
        this.expireTime = in.readLong();
        this.maxTemp = in.readInt();
        this.minTemp = in.readInt();
        this.humidity = in.readInt();
        this.pressure = in.readInt();
        this.uvIndex = in.readInt();
        this.windSpeed = in.readDouble();
        this.windDirection = in.readInt();
        this.rainfall = in.readDouble();
        this.sunHours = in.readInt();
        this.summary = in.readString();
        this.remark = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>() {
        @Override
        public Forecast createFromParcel(Parcel source) {
            return new Forecast(source);
        }

        @Override
        public Forecast[] newArray(int size) {
            return new Forecast[size];
        }
    };
}
