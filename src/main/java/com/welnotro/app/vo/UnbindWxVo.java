/*
 * Holds an unbinding reply: a msg string and a data object with a primitive flag, a uid and a
 * member_username. data is null until set, so callers must check it before reading the flag.
 */
package com.welnotro.app.vo;

public class UnbindWxVo {
    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The field is isUnbinding, while the accessors isUnbinding() and setUnbinding() describe
         * a bean property named unbinding.
         */
        private boolean isUnbinding;
        private String uid;
        private String member_username;

        public boolean isUnbinding() {
            return isUnbinding;
        }

        public void setUnbinding(boolean isUnbinding) {
            this.isUnbinding = isUnbinding;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }
    }
}
