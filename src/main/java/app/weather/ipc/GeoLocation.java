/*
 * Immutable value holder built once from coordinates and optional place names; only the
 * coordinates can be read back, and the names appear only in toString.
 */
package app.weather.ipc;

/**
 * A located point. The callers give only the coordinates; the four place names may be null.
 */
public class GeoLocation {
    private final double latitude;
    private final double longitude;
    private final String country;
    private final String province;
    private final String city;
    private final String address;

    public GeoLocation(double latitude, double longitude, String country, String province, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.province = province;
        this.city = city;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // String concatenation prints missing names as "null", for example "25.0,121.5
        // null/null/null/null".
        return latitude + "," + longitude + " " + country + "/" + province + "/" + city + "/" + address;
    }
}
