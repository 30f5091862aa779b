/*
 * Holds msg and a data object with a single isChange_binding flag, which is false until set.
 */
package com.welnotro.app.vo;

public class ChangeWxBind {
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
         * The field keeps its underscore name, and the accessors add is and set in front of
         * Change_binding.
         */
        private boolean isChange_binding;

        public boolean isChange_binding() {
            return isChange_binding;
        }

        public void setChange_binding(boolean isChange_binding) {
            this.isChange_binding = isChange_binding;
        }
    }
}
