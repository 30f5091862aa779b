/*
 * Holds a reply made of a msg string and a list of entries. Each entry pairs a uid with a
 * blocked_uid, the blocked username, an entry id and a dateline, all as strings. The list starts
 * empty, and the getter returns that same list, so edits through it change this object.
 */
package com.welnotro.app.vo;

import java.util.ArrayList;
import java.util.List;

public class ShiedModel {
    private String msg;
    private List<DataModel> data = new ArrayList<>();

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataModel> getData() {
        return data;
    }

    public void setData(List<DataModel> data) {
        this.data = data;
    }

    /**
     * A static nested class, so entries can be built without a ShiedModel instance.
     */
    public static class DataModel {
        private String uid;
        private String blocked_uid;
        private String id;
        private String dateline;
        private String blocked_username;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getBlocked_uid() {
            return blocked_uid;
        }

        public void setBlocked_uid(String blocked_uid) {
            this.blocked_uid = blocked_uid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getBlocked_username() {
            return blocked_username;
        }

        public void setBlocked_username(String blocked_username) {
            this.blocked_username = blocked_username;
        }
    }
}
