/*
 * Nests three levels: a msg string and a data object whose flags and ids sit beside a cookie
 * object holding auth and saltkey. All three classes implement Serializable because writing the
 * outer object also writes every object it references. Flags are primitives and read false when
 * unset, while data and cookie stay null until set.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

/** The WeChat login reply; passed on to the next screen, so Serializable. */
public class WxBindInfoVo implements Serializable {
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

    /**
     * Must stay Serializable; otherwise, serializing a WxBindInfoVo with non-null data would throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {
        private boolean isSuccess;
        private String openid;
        private String unionid;
        private String nickname;
        private boolean isBinding;
        /**
         * The accessor isChange_binding() keeps the field's underscore. isBinding and
         * isChange_binding are separate flags, with no rule tying them together.
         */
        private boolean isChange_binding;
        private Cookie cookie;

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isBinding() {
            return isBinding;
        }

        public void setBinding(boolean isBinding) {
            this.isBinding = isBinding;
        }

        public boolean isChange_binding() {
            return isChange_binding;
        }

        public void setChange_binding(boolean isChange_binding) {
            this.isChange_binding = isChange_binding;
        }

        public Cookie getCookie() {
            return cookie;
        }

        public void setCookie(Cookie cookie) {
            this.cookie = cookie;
        }
    }

    /**
     * Carries the same two names, auth and saltkey, as RegisterGetVo's variables, but as a
     * separate type; nothing converts between them.
     */
    public static class Cookie implements Serializable {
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
