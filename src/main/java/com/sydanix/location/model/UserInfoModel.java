/*
 * Wraps the user-info reply. Its data holds a single boolean flag, read through getAuth.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class UserInfoModel extends BaseModel {
    private UserData data;

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    public static class UserData {
        /**
         * Reads as false when the reply omits it.
         */
        private boolean auth; //是否会员

        public boolean getAuth() {
            return auth;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }
    }
}
