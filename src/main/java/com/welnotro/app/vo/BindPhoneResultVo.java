/*
 * Holds msg and a data object with a bound flag and a mobile string; the flag reads false until
 * set.
 */
package com.welnotro.app.vo;

public class BindPhoneResultVo {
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
         * The field is named isBind, while the accessors isBind and setBind describe a bean
         * property named bind.
         */
        private boolean isBind;
        private String mobile;

        public boolean isBind() {
            return isBind;
        }

        public void setBind(boolean isBind) {
            this.isBind = isBind;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
