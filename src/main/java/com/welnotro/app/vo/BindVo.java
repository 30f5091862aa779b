/*
 * Holds msg and a data object whose single field is a bound flag, which reads false when never
 * set.
 */
package com.welnotro.app.vo;

public class BindVo {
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
         * Same field name and accessor pair as the bound flag in BindPhoneResultVo.
         */
        private boolean isBind;

        public boolean isBind() {
            return isBind;
        }

        public void setBind(boolean isBind) {
            this.isBind = isBind;
        }
    }
}
