package com.sydanix.location.model;

import com.sydanix.location.base.BaseNettyModel;

public class ApplyLocationNoticeModel extends BaseNettyModel {
    private LocationApplyData data;

    public LocationApplyData getData() {
        return data;
    }

    public void setData(LocationApplyData data) {
        this.data = data;
    }

    /**
     * Both values stay null until set.
     */
    public static class LocationApplyData{
        private String phone;
        private String todoid;



        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getTodoid() {
            return todoid;
        }

        public void setTodoid(String todoid) {
            this.todoid = todoid;
        }
    }
}
