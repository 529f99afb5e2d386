package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class FriendApplyModel extends BaseModel {
    private ApplyData data;

    public ApplyData getData() {
        return data;
    }

    public void setData(ApplyData data) {
        this.data = data;
    }

    /**
     * auth is false when the user is not a member, and then no application was sent.
     */
    public static class ApplyData {
        private boolean auth;

        public boolean isAuth() {
            return auth;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }
    }
}
