/*
 * Holds a reply made of a msg string and a data object carrying two flags and a message. The flags
 * are primitives, so they read false when unset.
 */
package com.welnotro.app.vo;

public class SendMsgVo {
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
         * The accessors follow the bean pattern for properties named success and exist, while the
         * fields are isSuccess and isExist. A field-based mapper and a getter-based one therefore
         * expect different key names.
         */
        private boolean isSuccess;
        private boolean isExist;
        private String message;

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isExist() {
            return isExist;
        }

        public void setExist(boolean isExist) {
            this.isExist = isExist;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
