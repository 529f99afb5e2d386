/*
 * Search result model whose data holds a friend id and three flags: auth, isFriend and
 * viewLocationAuth. All are plain properties with no logic or checks.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class FriendSearchModel extends BaseModel {
    private FriendData data;

    public FriendData getData() {
        return data;
    }

    public void setData(FriendData data) {
        this.data = data;
    }

    /**
     * The flags default to false and friendId to null until set.
     */
    public static class FriendData{
        private boolean auth;
        private boolean isFriend;
        private String friendId;
        private boolean viewLocationAuth;

        public boolean isAuth() {
            return auth;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }

        public boolean isFriend() {
            return isFriend;
        }

        /**
         * The setter is named setFriend and the getter isFriend for the isFriend field.
         */
        public void setFriend(boolean friend) {
            isFriend = friend;
        }

        public String getFriendId() {
            return friendId;
        }

        public void setFriendId(String friendId) {
            this.friendId = friendId;
        }

        public boolean isViewLocationAuth() {
            return viewLocationAuth;
        }

        public void setViewLocationAuth(boolean viewLocationAuth) {
            this.viewLocationAuth = viewLocationAuth;
        }
    }
}
