// Stand-in for the Baidu map/location SDK (served by no registry here): a fix's address.
package com.baidu.location;

/**
 * The address of a fix, as android.location.Geocoder reported it; every field is "" when no
 * address is known.
 */
public class Address {

    public final String address;
    public final String province;
    public final String city;
    public final String district;

    public Address(String address, String province, String city, String district) {
        this.address = address == null ? "" : address;
        this.province = province == null ? "" : province;
        this.city = city == null ? "" : city;
        this.district = district == null ? "" : district;
    }
}
