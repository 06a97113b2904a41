/*
 * Holds what is known about one city: its id, coordinates, names in several languages and scripts,
 * administrative areas, sun and moon times, pollutant readings and current weather. All of these
 * are strings apart from the two double coordinates. Values go in through setters and come out
 * through getters with no checks or conversion. For passing between processes, writeToParcel and
 * the Parcel constructor move a fixed subset of 28 entries in one agreed order, and CREATOR lets
 * the platform rebuild objects from it; every field outside that subset arrives as its default.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CityDetail implements Parcelable {


    /**
     * Every string field starts as null, and getters return it unchanged, so callers must expect
     * null for any value never set.
     */
    private String cityId = null;
    /**
     * Coordinates default to 0.0, which is indistinguishable from a real position on the equator
     * or the prime meridian.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String cityName = null;
    private String cityNameEn = null;
    private String province = null;
    private String countryCode = null;
    private String district = null;
    private String timeZone = null;
    /**
     * The one public field, read and written directly because it has no accessor; it starts as
     * null like the private strings.
     */
    public String label;

    /**
     * Search and lookup details. Like label, none of these is written to the parcel.
     */
    private String adminArea = null;
    private String adminAreaEn = null;
    private String countryEn = null;
    private String districtEn = null;
    private String locationKey = null;
    private String localizedName = null;
    private String englishName = null;
    private String parentCity = null;
    private String parentCityEn = null;
    private String provinceEn = null;
    private String region = null;
    private String regionEn = null;
    private String postalCode = null;
    private String areaCode = null;
    private String gmtOffset = null;
    private String fullName = null;
    private String fullNameEn = null;
    private String dataSource = null;
    /**
     * Traditional Chinese names from the zh-hant answer. mergeCityDetail keeps the simplified ones.
     */
    private String cityNameTw = null;
    private String countryTw = null;
    private String provinceTw = null;
    private String parentCityTw = null;
    private String regionTw = null;
    private String districtTw = null;


    /**
     * Sun and moon times are stored as strings, with no parsing or format check in this class.
     */
    private String sunrise = null;
    private String countryName = null;
    private String moonrise = null;
    private String moonset = null;

    /**
     * Pollutant readings are strings too, so a missing reading is null rather than a numeric
     * placeholder such as 0.
     */
    private String aqi = null;
    private String pm25 = null;
    private String pm10 = null;
    private String so2 = null;
    private String co = null;
    private String no2 = null;
    private String o3 = null;
    /**
     * temperature and humidity are strings here, unlike the int fields of the same names in the
     * hourly entity class.
     */
    private String windDirection = null;
    private String weatherText = null;
    private String temperature = null;
    private String humidity = null;
    private String publishTime = null;
    private String updateTime = null;
    /**
     * description and remark are the last two parcel entries, in that order.
     */
    private String description = null;
    private String remark = null;

    /**
     * Leaves every field at its default; callers fill the object through setters.
     */
    public CityDetail() {

    }

    public String getCityId() {
        return cityId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Setters store the argument exactly as given, null included, with no trimming or validation.
     */
    public void setCityNameEn(String cityNameEn) {
        this.cityNameEn = cityNameEn;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * No range check, so a latitude outside -90 to 90 is stored as is.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityNameEn() {
        return cityNameEn;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getCityName() {
        return cityName;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public String getProvince() {
        return province;
    }

    /**
     * A null city id is allowed; it is parcelled as a null string and read back as null.
     */
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Accessors for the search and lookup fields only move values in memory, so values set here do
     * not survive a trip through a parcel.
     */
    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getAdminAreaEn() {
        return adminAreaEn;
    }

    public void setAdminAreaEn(String adminAreaEn) {
        this.adminAreaEn = adminAreaEn;
    }

    public String getCountryEn() {
        return countryEn;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public String getDistrictEn() {
        return districtEn;
    }

    public void setDistrictEn(String districtEn) {
        this.districtEn = districtEn;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getParentCity() {
        return parentCity;
    }

    public void setParentCity(String parentCity) {
        this.parentCity = parentCity;
    }

    public String getParentCityEn() {
        return parentCityEn;
    }

    public void setParentCityEn(String parentCityEn) {
        this.parentCityEn = parentCityEn;
    }

    public String getProvinceEn() {
        return provinceEn;
    }

    public void setProvinceEn(String provinceEn) {
        this.provinceEn = provinceEn;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionEn() {
        return regionEn;
    }

    public void setRegionEn(String regionEn) {
        this.regionEn = regionEn;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getGmtOffset() {
        return gmtOffset;
    }

    public void setGmtOffset(String gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullNameEn() {
        return fullNameEn;
    }

    public void setFullNameEn(String fullNameEn) {
        this.fullNameEn = fullNameEn;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setCityNameTw(String cityNameTw) {
        this.cityNameTw = cityNameTw;
    }

    public void setCountryTw(String countryTw) {
        this.countryTw = countryTw;
    }

    public void setProvinceTw(String provinceTw) {
        this.provinceTw = provinceTw;
    }

    public void setParentCityTw(String parentCityTw) {
        this.parentCityTw = parentCityTw;
    }

    public void setRegionTw(String regionTw) {
        this.regionTw = regionTw;
    }

    public void setDistrictTw(String districtTw) {
        this.districtTw = districtTw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes cityId, the two coordinates, then 25 strings from cityName to remark, 28 entries
        // in all; a parcel carries no field names, so the Parcel constructor must read the same
        // types in exactly this order.
        dest.writeString(this.cityId);
        // The coordinates go out as doubles between strings; reading either with readString would
        // misalign every entry after it.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.cityName);
        dest.writeString(this.cityNameEn);
        dest.writeString(this.province);
        dest.writeString(this.countryCode);
        dest.writeString(this.district);
        dest.writeString(this.timeZone);
        // sunrise follows timeZone here even though it is declared after the Tw fields; the wire
        // order is set only by this method and its reading counterpart.
        dest.writeString(this.sunrise);
        dest.writeString(this.countryName);
        dest.writeString(this.moonrise);
        dest.writeString(this.moonset);
        dest.writeString(this.aqi);
        dest.writeString(this.pm25);
        dest.writeString(this.pm10);
        dest.writeString(this.so2);
        dest.writeString(this.co);
        dest.writeString(this.no2);
        dest.writeString(this.o3);
        dest.writeString(this.windDirection);
        dest.writeString(this.weatherText);
        dest.writeString(this.temperature);
        dest.writeString(this.humidity);
        dest.writeString(this.publishTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.description);
        // Nothing follows remark, so the fields ending in Tw also come back null on the receiving
        // side.
        dest.writeString(this.remark);
    }

    /**
     * Getters return the stored value directly; the doubles never come back null, only 0.0 when
     * unset.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistrict() {
        return district;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getMoonrise() {
        return moonrise;
    }

    public String getMoonset() {
        return moonset;
    }

    public String getAqi() {
        return aqi;
    }

    public String getPm25() {
        return pm25;
    }

    public String getPm10() {
        return pm10;
    }

    public String getSo2() {
        return so2;
    }

    public String getNo2() {
        return no2;
    }

    public String getO3() {
        return o3;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getDescription() {
        return description;
    }


    public String getCo() {
        return co;
    }

    /**
     * Reads the 28 entries in writeToParcel's order; fields it skips keep their initializer
     * values, null for strings.
     */
    protected CityDetail(Parcel in) {
        this.cityId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.cityName = in.readString();
        this.cityNameEn = in.readString();
        this.province = in.readString();
        this.countryCode = in.readString();
        this.district = in.readString();
        this.timeZone = in.readString();
        this.sunrise = in.readString();
        // countryName is read right after sunrise and before moonrise, mirroring the writer;
        // changing this order on one side only would put a country name into a sun or moon time.
        this.countryName = in.readString();
        this.moonrise = in.readString();
        this.moonset = in.readString();
        this.aqi = in.readString();
        this.pm25 = in.readString();
        this.pm10 = in.readString();
        this.so2 = in.readString();
        this.co = in.readString();
        this.no2 = in.readString();
        this.o3 = in.readString();
        this.windDirection = in.readString();
        this.weatherText = in.readString();
        this.temperature = in.readString();
        this.humidity = in.readString();
        this.publishTime = in.readString();
        this.updateTime = in.readString();
        this.description = in.readString();
        this.remark = in.readString();
    }

    /**
     * The platform finds this public static field by the name CREATOR to rebuild CityDetail
     * objects and arrays from a parcel.
     */
    public static final Parcelable.Creator<CityDetail> CREATOR = new Parcelable.Creator<CityDetail>() {
        @Override
        public CityDetail createFromParcel(Parcel source) {
            return new CityDetail(source);
        }

        @Override
        public CityDetail[] newArray(int size) {
            // Allocates an array whose slots all start as null.
            return new CityDetail[size];
        }
    };
}
