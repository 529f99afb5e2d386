/*
 * Holds one socket message whose body is a single position with coordinates, an address and a
 * time. The position is read through getData, and the rest of the message comes from
 * BaseNettyModel.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseNettyModel;

/**
 * The friend_location push: the watched friend's new position.
 */
public class FriendLocationModel extends BaseNettyModel {
    /**
     * Null until a body is filled in, so a message without one reads as null here.
     */
    private LocationData data;

    public LocationData getData() {
        return data;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public static class LocationData {
        private double latitude;
        private double longitude;
        private String address;
        /**
         * Kept as the text received. Nothing here parses it into a date.
         */
        private String time;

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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
