/*
 * Holds msg and a data object with a success flag and a cookie object carrying two strings, auth
 * and saltkey.
 */
package com.welnotro.app.vo;

public class ForgetSuccessVo {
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
         * A primitive, so it reads false when the reply carries no value for it.
         */
        private boolean isSuccess;
        private Cookie cookie;

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public Cookie getCookie() {
            return cookie;
        }

        public void setCookie(Cookie cookie) {
            this.cookie = cookie;
        }
    }

    /**
     * A separate nested class, reached here only through DataBean.getCookie; that getter returns
     * null when the data carries no cookie.
     */
    public static class Cookie {
        private String auth;
        private String saltkey;

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public String getSaltkey() {
            return saltkey;
        }

        public void setSaltkey(String saltkey) {
            this.saltkey = saltkey;
        }
    }
}
