/*
 * This is the reply to one page of the friend list: the inherited status fields, a timestamp, and
 * data wrapping the items list. Because of that nesting, a caller reads getData().getItems(),
 * matching the JSON shape with items under a data object. Every member is a plain getter or setter
 * with no checks.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class FriendListModel extends BaseModel {
    /**
     * The server's snapshot time of the list. FriendsFragment sends it back with later pages.
     */
    private long timestamp;
    /**
     * This stays null if the reply has no data member, so it needs a null check before getItems is
     * called.
     */
    private FriendData data;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public FriendData getData() {
        return data;
    }

    public void setData(FriendData data) {
        this.data = data;
    }

    public static class FriendData {
        /**
         * This is null, not an empty list, when the reply has no items array.
         */
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        /**
         * One friend row. Serializable because it is passed to EditFriendActivity in an Intent.
         */
        public static class Item implements Serializable {
            /**
             * Serializable requires every field to be serializable. All six fields are String or
             * boolean, so any added field must be serializable too.
             */
            private String friendId;
            private String phone;
            private String mark; //备注
            private String address;
            /**
             * The time is kept as the reply's text, with no date parsing.
             */
            private String updateTime;
            /**
             * This is false when the reply omits the flag.
             */
            private boolean allowViewLocation; //是否允许对方查看我的位置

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

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public boolean isAllowViewLocation() {
                return allowViewLocation;
            }

            public void setAllowViewLocation(boolean allowViewLocation) {
                this.allowViewLocation = allowViewLocation;
            }
        }
    }
}
