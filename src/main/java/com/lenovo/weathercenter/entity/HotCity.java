/*
 * Describes one entry of a popular-cities list: id, name, province, country and pinyin, all
 * strings set through setters. Being Parcelable lets WeatherDataImpl.getHotCities return a list of
 * them across the binder.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HotCity implements Parcelable {

    private String cityId;//城市id
    private String cityName;//城市名称
    private String provinceName;//省份名称
    private String countryName;//国家名称
    private String pinyin;//城市拼音

    public HotCity() {

    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cityName is written before cityId, unlike the declaration order; the Parcel constructor
        // reads in the same order, and changing only one side would swap name and id on the
        // receiving side.
        dest.writeString(this.cityName);
        dest.writeString(this.cityId);
        dest.writeString(this.provinceName);
        dest.writeString(this.countryName);
        dest.writeString(this.pinyin);

    }

    protected HotCity(Parcel in) {
        this.cityName = in.readString();
        this.cityId = in.readString();
        this.provinceName = in.readString();
        this.countryName = in.readString();
        this.pinyin = in.readString();

    }

    /**
     * Found by the platform under the name CREATOR to rebuild HotCity objects from a parcel.
     */
    public static final Parcelable.Creator<HotCity> CREATOR = new Parcelable.Creator<HotCity>() {
        @Override
        public HotCity createFromParcel(Parcel source) {
            return new HotCity(source);
        }

        @Override
        public HotCity[] newArray(int size) {
            return new HotCity[size];
        }
    };
}
