/*
 * Wraps the server reply to a location subscription. Its data holds two permission flags, the
 * friend's id, phone and mark, and a last position with address and time. Gson fills every field
 * by name. Primitives the reply omits stay at false or 0.0, and strings it omits stay null.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class SubscribeLocationModel extends BaseModel {
    private LocationData data;

    public LocationData getData() {
        return data;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    /**
     * The watched friend and his last position. Also posted on EventBus to draw a position; then
     * isfriend tells a friend's position (true) from the user's own (false).
     */
    public static class LocationData {
        /**
         * Filled independently of viewLocationAuth; neither flag is derived from the other here.
         */
        private boolean auth;
        private boolean viewLocationAuth;
        private String friendId;
        private String phone;
        private String mark;
        /**
         * An omitted coordinate also reads as 0.0, so this bean alone cannot tell a missing
         * position from one at latitude 0.
         */
        private double latitude;
        private double longitude;
        private String address;
        private String time;
        /**
         * Defaults to false, so a bean built without setIsfriend counts as the user's own
         * position.
         */
        private boolean isfriend;

        public boolean isAuth() {
            return auth;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }

        public boolean isViewLocationAuth() {
            return viewLocationAuth;
        }

        public void setViewLocationAuth(boolean viewLocationAuth) {
            this.viewLocationAuth = viewLocationAuth;
        }

        public String getFriendId() {
            return friendId;
        }

        public void setFriendId(String friendId) {
            this.friendId = friendId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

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

        /**
         * Named getIsfriend rather than isIsfriend. Gson reads the field directly, so the getter's
         * name has no effect on JSON mapping.
         */
        public boolean getIsfriend() {
            return isfriend;
        }

        public void setIsfriend(boolean isfriend) {
            this.isfriend = isfriend;
        }
    }
}
