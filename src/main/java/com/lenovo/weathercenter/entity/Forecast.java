/*
 * Carries one day's forecast for a city: date, sun times, temperature range, day and night weather
 * type and wind, air quality, two links and a timestamp. Objects are filled through setters and
 * sent across processes as 17 parcel entries that the Parcel constructor reads back in the same
 * order. Only the date, timestamp and the two temperatures can be read back through getters.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Forecast implements Parcelable {

    private String id;//cityId
    private long forecastDate;//预报日期
    /**
     * publishTime has no setter, so in this class only the Parcel constructor assigns it; an
     * object built with the no-argument constructor parcels it as null.
     */
    private String publishTime;//发布时间
    /**
     * Times and dates are longs whose unit this class does not fix; they are copied as given.
     */
    private long sunrise;
    private long sunset;
    /**
     * Both temperature limits start at -273 and keep it until set, so a reader can tell an unset
     * limit from a real 0.
     */
    private int maxTemp = -273;//最高气温
    private int minTemp = -273;//最低气温
    private int dayWeatherType;
    private int nightWeatherType;
    /**
     * Wind is kept as an int direction and a double speed, one pair for day and one for night.
     */
    private int dayWindDirection;
    private double dayWindSpeed;
    private int nightWindDirection;
    private double nightWindSpeed;
    /**
     * -1 is kept when the air quality was never set, since 0 is a valid value.
     */
    private int airQuality = -1;
    private String headlineLink;
    private String mobileLink;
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


    public void setAirQuality(int airQuality) {
        this.airQuality = airQuality;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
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

    public void setHeadlineLink(String headlineLink) {
        this.headlineLink = headlineLink;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSunrise(long sunrise) {

        this.sunrise = sunrise;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }

    public void setDayWeatherType(int dayWeatherType) {
        this.dayWeatherType = dayWeatherType;
    }

    public void setNightWeatherType(int nightWeatherType) {
        this.nightWeatherType = nightWeatherType;
    }

    public void setDayWindDirection(int dayWindDirection) {
        this.dayWindDirection = dayWindDirection;
    }

    public void setNightWindDirection(int nightWindDirection) {
        this.nightWindDirection = nightWindDirection;
    }

    public void setDayWindSpeed(double dayWindSpeed) {
        this.dayWindSpeed = dayWindSpeed;
    }

    public void setNightWindSpeed(double nightWindSpeed) {
        this.nightWindSpeed = nightWindSpeed;
    }

    @Override
    public String toString() {
        // On a locally built object publishTime is null and prints as the text null.
        return "id = " + id + " / forcastDate = " + forecastDate + " / publish time = " + publishTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 17 entries; the wind block alternates int and double, so changing a type on one
        // side only misreads every later entry.
        dest.writeString(this.id);
        dest.writeLong(this.forecastDate);
        dest.writeString(this.publishTime);
        dest.writeLong(this.sunrise);
        dest.writeLong(this.sunset);
        dest.writeInt(this.maxTemp);
        dest.writeInt(this.minTemp);
        dest.writeInt(this.dayWeatherType);
        dest.writeInt(this.nightWeatherType);
        dest.writeInt(this.dayWindDirection);
        dest.writeDouble(this.dayWindSpeed);
        dest.writeInt(this.nightWindDirection);
        dest.writeDouble(this.nightWindSpeed);
        dest.writeInt(this.airQuality);
        dest.writeString(this.headlineLink);
        dest.writeString(this.mobileLink);
        dest.writeLong(this.timestamp);
    }

    /**
     * Reads the 17 entries in the same order and with the same types as writeToParcel.
     */
    protected Forecast(Parcel in) {
        this.id = in.readString();
        this.forecastDate = in.readLong();
        this.publishTime = in.readString();
        this.sunrise = in.readLong();
        this.sunset = in.readLong();
        this.maxTemp = in.readInt();
        this.minTemp = in.readInt();
        this.dayWeatherType = in.readInt();
        this.nightWeatherType = in.readInt();
        this.dayWindDirection = in.readInt();
        this.dayWindSpeed = in.readDouble();
        this.nightWindDirection = in.readInt();
        this.nightWindSpeed = in.readDouble();
        this.airQuality = in.readInt();
        this.headlineLink = in.readString();
        this.mobileLink = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * The platform finds this public static field by the name CREATOR to rebuild Forecast objects
     * from a parcel.
     */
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
