/*
 * Models a profile reply: "Variables" wraps a space object holding one member's uid, username and
 * profile fields, all as strings. Space is a direct member of PersonInfo rather than nested in
 * VariablesBean, so it is written PersonInfo.Space. A field is reached as
 * getVariables().getSpace().getUsername(), and each step can be null when the reply omits that
 * level. Birth year, month and day come as three separate strings that callers join themselves.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;

public class PersonInfo {
    /**
     * Gson binds this field to the key "Variables"; with a different case the key would not match
     * and the field would stay null.
     */
    @SerializedName("Variables")
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        /**
         * Null when the reply lacks space, so getVariables().getSpace() needs two null checks
         * before any field is read.
         */
        private Space space;

        public Space getSpace() {
            return space;
        }

        public void setSpace(Space space) {
            this.space = space;
        }
    }

    public static class Space {
        private String uid;
        private String username;
        /**
         * gender is text, and no mapping from its values to labels is made here.
         */
        private String gender;
        /**
         * Three separate strings. A full date needs all three, for example "1990", "5" and "7"
         * joined by the caller, and any of them is null when its key is absent.
         */
        private String birthyear;
        private String birthmonth;
        private String birthday;
        private String bloodtype;
        /**
         * mobile and qq are strings, so leading zeros and digit runs longer than an int can hold
         * survive unchanged.
         */
        private String mobile;
        private String qq;
        private String graduateschool;
        private String education;
        private String company;
        private String occupation;
        /**
         * bio and interest hold free text as received; nothing here trims them or limits their
         * length.
         */
        private String bio;
        private String interest;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBirthyear() {
            return birthyear;
        }

        public void setBirthyear(String birthyear) {
            this.birthyear = birthyear;
        }

        public String getBirthmonth() {
            return birthmonth;
        }

        public void setBirthmonth(String birthmonth) {
            this.birthmonth = birthmonth;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getBloodtype() {
            return bloodtype;
        }

        public void setBloodtype(String bloodtype) {
            this.bloodtype = bloodtype;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getGraduateschool() {
            return graduateschool;
        }

        public void setGraduateschool(String graduateschool) {
            this.graduateschool = graduateschool;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public String getOccupation() {
            return occupation;
        }

        public void setOccupation(String occupation) {
            this.occupation = occupation;
        }

        public String getBio() {
            return bio;
        }

        public void setBio(String bio) {
            this.bio = bio;
        }

        public String getInterest() {
            return interest;
        }

        public void setInterest(String interest) {
            this.interest = interest;
        }
    }
}
