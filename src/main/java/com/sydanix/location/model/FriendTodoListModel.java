/*
 * Wraps a server reply whose data is a list of to-do entries. Each entry has an id, a phone, a
 * message, an application time and a handled flag. The entry type is Serializable, and its fields
 * are all strings or a boolean, so a whole entry can be written out by Java serialisation with no
 * extra code.
 */
package com.sydanix.location.model;

import com.sydanix.location.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class FriendTodoListModel extends BaseModel {
    /**
     * Null when the reply carries no list, so it must be checked before iterating.
     */
    private List<FriendData> data;

    public List<FriendData> getData() {
        return data;
    }

    public void setData(List<FriendData> data) {
        this.data = data;
    }

    /**
     * One to-do (a friend or a view application). Serializable because it is passed to
     * FriendMessageActivity in an Intent.
     */
    public static class FriendData implements Serializable {
        private String todoId;
        private String phone;
        private String message;
        private String applyTime;
        /**
         * Defaults to false, so an entry read without this key counts as not handled.
         */
        private boolean handle; //是否已处理

        public String getTodoId() {
            return todoId;
        }

        public void setTodoId(String todoId) {
            this.todoId = todoId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(String applyTime) {
            this.applyTime = applyTime;
        }

        public boolean isHandle() {
            return handle;
        }

        public void setHandle(boolean handle) {
            this.handle = handle;
        }
    }
}
