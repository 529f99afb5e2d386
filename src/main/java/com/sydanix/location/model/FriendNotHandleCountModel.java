/*
 * Wraps a server reply whose data holds a single integer count. The reply's other fields are
 * inherited from BaseModel.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

public class FriendNotHandleCountModel extends BaseModel {
    private CountData data;

    public CountData getData() {
        return data;
    }

    public void setData(CountData data) {
        this.data = data;
    }

    public static class CountData {
        /**
         * Stays 0 when the reply carries no count.
         */
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
