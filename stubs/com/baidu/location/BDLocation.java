// Stand-in for Baidu location (com.baidu.location.BDLocation): a fix as LocationClient hands it on.
package com.baidu.location;

/**
 * Fields are set once by a package-private constructor that the stub LocationClient calls, whereas
 * the Baidu SDK class has setters.
 */
public class BDLocation {
    private final String province;
    private final String city;
    private final String district;
    private final String street;
    private final double latitude;
    private final double longitude;

    BDLocation(String province, String city, String district, String street, double latitude, double longitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return province + city + district + street + " " + latitude + "," + longitude;
    }
}
