/*
 * Carries the user's own position as the body of a socket message. Coordinates and address are
 * fixed when the nested Location is constructed.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseNettyModel;

/**
 * The user_location message: the user's own position, sent over the socket.
 */
public class UserLocationModel extends BaseNettyModel {
    private Location data;

    public Location getData() {
        return data;
    }

    public void setData(Location data) {
        this.data = data;
    }

    /**
     * Has no setters, so latitude, longitude and address are set together by the constructor and
     * cannot be changed one at a time afterwards.
     */
    public static class Location {
        private double latitude;
        private double longitude;
        private String address;

        public Location(double latitude, double longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }
    }
}
