/*
 * Maps a user-profile reply in three levels: the "Variables" object, its space object, and the
 * group inside that. Reading the title goes getVariables().getSpace().getGroup().getGrouptitle().
 * Each link is null when its key is missing, so a chain of calls needs a null check at every step.
 * Space and Group are nested directly in UserInfoVo but are reached through VariablesBean.space
 * and Space.group. Strings pass through as sent, while Space's counters are primitive ints.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;

public class UserInfoVo {
    @SerializedName("Variables")
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    /**
     * Fields are filled by name as sent; member_avatar is a String with no format check.
     */
    public static class VariablesBean {
        private String cookiepre;
        private String member_uid;
        private String member_username;
        private String member_avatar;
        private String formhash;
        /**
         * groupid appears here and again in Space. The two are filled separately and nothing keeps
         * them equal.
         */
        private String groupid;
        private Space space;

        public String getCookiepre() {
            return cookiepre;
        }

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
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

        public String getMember_avatar() {
            return member_avatar;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public Space getSpace() {
            return space;
        }

        public void setSpace(Space space) {
            this.space = space;
        }
    }

    /**
     * Its uid is stored independently of member_uid above; nothing links the two values.
     */
    public static class Space {
        private String uid;
        private String username;
        private String email;
        /**
         * emailstatus, posts, threads and friends are primitive ints, so a missing key leaves 0,
         * which can't be told apart from a real zero. SearchResultVo's friends, by contrast, is a
         * String.
         */
        private int emailstatus;
        private String groupid;
        /**
         * Kept as text with no date parsing.
         */
        private String regdate;
        private int posts;
        private int threads;
        private int friends;
        /**
         * Holds only grouptitle, and is null when the space object has no group.
         */
        private Group group;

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

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getEmailstatus() {
            return emailstatus;
        }

        public void setEmailstatus(int emailstatus) {
            this.emailstatus = emailstatus;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getRegdate() {
            return regdate;
        }

        public void setRegdate(String regdate) {
            this.regdate = regdate;
        }

        public int getPosts() {
            return posts;
        }

        public void setPosts(int posts) {
            this.posts = posts;
        }

        public int getThreads() {
            return threads;
        }

        public void setThreads(int threads) {
            this.threads = threads;
        }

        public int getFriends() {
            return friends;
        }

        public void setFriends(int friends) {
            this.friends = friends;
        }

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }
    }

    public static class Group {
        private String grouptitle;

        public String getGrouptitle() {
            return grouptitle;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }
    }
}
