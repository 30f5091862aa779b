/*
 * Maps the reply's capitalized "Message" and "Variables" keys onto lowercase private fields via
 * @SerializedName, each behind a getter and setter. Either field stays null when its key is
 * absent, so callers must check before reading tid or formhash.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;

/** The generic forum reply: a message and the new thread's id. */
public class SimpleRespVo {
    @SerializedName("Message")
    private Message message;
    @SerializedName("Variables")
    private VariablesBean variables;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        /**
         * tid is a String, so an empty or non-numeric value passes through unchecked.
         */
        private String tid;
        private String formhash;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }
    }
}
