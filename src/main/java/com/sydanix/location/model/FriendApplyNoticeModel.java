package com.sydanix.location.model;

import com.sydanix.location.base.BaseNettyModel;

/**
 * Push payload for a friend request. It has the same fields as the location request payload but is
 * a separate type.
 */
public class FriendApplyNoticeModel extends BaseNettyModel {
    private ApplyData data;

    public ApplyData getData() {
        return data;
    }

    public void setData(ApplyData data) {
        this.data = data;
    }

    public static class ApplyData{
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
