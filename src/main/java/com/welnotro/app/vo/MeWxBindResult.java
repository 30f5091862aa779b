/*
 * Models a status reply as msg plus a data object with one boolean; data is null when the reply
 * omits it.
 */
package com.welnotro.app.vo;

public class MeWxBindResult {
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
         * Its accessors are isBinding() and setBinding(), so bean tools see a property named
         * binding.
         */
        private boolean isBinding;

        public boolean isBinding() {
            return isBinding;
        }

        public void setBinding(boolean isBinding) {
            this.isBinding = isBinding;
        }
    }
}
