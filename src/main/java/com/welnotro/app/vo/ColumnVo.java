/*
 * Models a thread list reply. The Variables key holds forum_threadlist, a list of thread rows with
 * ids, subject, author, type, counts and times, mostly kept as strings. The row class is
 * Serializable, so Java serialization can write a whole row out and read it back.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ColumnVo {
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
         * Starts as an empty list. The class has a no-argument constructor, so Gson keeps this
         * initial value when the reply has no forum_threadlist key, and getForum_threadlist then
         * returns an empty list rather than null.
         */
        private List<ForumThreadlistBean> forum_threadlist = new ArrayList<>();

        public List<ForumThreadlistBean> getForum_threadlist() {
            return forum_threadlist;
        }

        public void setForum_threadlist(List<ForumThreadlistBean> forum_threadlist) {
            this.forum_threadlist = forum_threadlist;
        }

        /**
         * Every field is a String or an int, both serializable, so default Java serialization
         * covers the whole row.
         */
        public static class ForumThreadlistBean implements Serializable {
            /**
             * Ids are kept as text, so callers must parse them before any numeric comparison.
             */
            private String tid;
            private String fid;
            /**
             * One of only two int fields; a row without the key keeps 0.
             */
            private int displayorder;
            private String highlight;
            private String typeid;
            private String subject;
            private String author;
            private String authorid;
            private String typeName;
            /**
             * views and replies hold counts as text, so a missing value stays null rather than 0.
             */
            private String views;
            private String replies;
            /**
             * lastpost and dateline are kept as received; nothing here parses them as times.
             */
            private String lastpost;
            private String dateline;
            /**
             * Also an int; a missing key reads 0, the same as an explicit 0.
             */
            private int digest;
            /**
             * Text, unlike the two int flags displayorder and digest.
             */
            private String special;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getFid() {
                return fid;
            }

            public void setFid(String fid) {
                this.fid = fid;
            }

            public int getDisplayorder() {
                return displayorder;
            }

            public void setDisplayorder(int displayorder) {
                this.displayorder = displayorder;
            }

            public String getHighlight() {
                return highlight;
            }

            public void setHighlight(String highlight) {
                this.highlight = highlight;
            }

            public String getTypeid() {
                return typeid;
            }

            public void setTypeid(String typeid) {
                this.typeid = typeid;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getAuthorid() {
                return authorid;
            }

            public void setAuthorid(String authorid) {
                this.authorid = authorid;
            }

            public String getTypeName() {
                return typeName;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName;
            }

            public String getViews() {
                return views;
            }

            public void setViews(String views) {
                this.views = views;
            }

            public String getReplies() {
                return replies;
            }

            public void setReplies(String replies) {
                this.replies = replies;
            }

            public String getLastpost() {
                return lastpost;
            }

            public void setLastpost(String lastpost) {
                this.lastpost = lastpost;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public int getDigest() {
                return digest;
            }

            public void setDigest(int digest) {
                this.digest = digest;
            }

            public String getSpecial() {
                return special;
            }

            public void setSpecial(String special) {
                this.special = special;
            }
        }
    }
}
