/*
 * Maps a registration reply with two top-level objects, "Message" and "Variables". The latter
 * carries six strings: auth, saltkey, cookiepre, formhash, and the member's uid and username.
 * Message is a public field with no accessor, while Variables is private behind a getter and
 * setter, so the two are reached differently.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;

public class RegisterGetVo {
    /**
     * The field shares its name with its type, so in an expression inside this class the simple
     * name Message resolves to this field, not to the type.
     */
    @SerializedName("Message")
    public Message Message;
    @SerializedName("Variables")
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    /**
     * Each field is a String copied as sent, with no check that any of them is present.
     */
    public static class VariablesBean {
        private String auth;
        private String saltkey;
        private String cookiepre;
        private String formhash;
        private String member_uid;
        private String member_username;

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

        public String getCookiepre() {
            return cookiepre;
        }

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public String getMember_uid() {
            return member_uid;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }
    }
}
