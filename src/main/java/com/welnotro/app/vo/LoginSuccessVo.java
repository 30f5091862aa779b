/*
 * Models the login reply as msg, a numeric code and a data object holding the member's values.
 * Callers read getData() and then the individual fields. Data is null when the reply has no data
 * object, so it must be null-checked before any field is read.
 */
package com.welnotro.app.vo;

/** The login reply of the account service (the session's cookie values). */
public class LoginSuccessVo {
    private String msg;
    /**
     * An int, so a reply without code reads as 0, which cannot be told apart from a real 0.
     */
    private int code;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String auth;
        /**
         * cookiepre, auth and saltkey arrive as separate strings, and nothing here joins them or
         * builds cookie names from them.
         */
        private String cookiepre;
        private String member_username;
        private String saltkey;
        /**
         * The member id appears twice. uid is an int that reads 0 when absent, and member_uid is a
         * String that reads null. Nothing keeps them equal, so code should read the one the reply
         * fills.
         */
        private int uid;
        private String uploadhash;
        private String member_uid;
        private String member_avatar;
        /**
         * A String, so group comparisons are text comparisons: "1" and "01" differ.
         */
        private String groupid;

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public String getCookiepre() {
            return cookiepre;
        }

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
        }

        public String getMember_username() {
            return member_username;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }

        public String getSaltkey() {
            return saltkey;
        }

        public void setSaltkey(String saltkey) {
            this.saltkey = saltkey;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUploadhash() {
            return uploadhash;
        }

        public void setUploadhash(String uploadhash) {
            this.uploadhash = uploadhash;
        }

        public String getMember_uid() {
            return member_uid;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public String getMember_avatar() {
            return member_avatar;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }
    }
}
