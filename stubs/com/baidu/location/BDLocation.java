// Stand-in for the Baidu map/location SDK (served by no registry here): one location fix.
package com.baidu.location;

/**
 * One fix: coordinates, the time it was taken ("yyyy-MM-dd HH:mm:ss") and its address.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String time;
    private Address address = new Address("", "", "", "");

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCity() {
        return address.city;
    }

    public String getDistrict() {
        return address.district;
    }
}
