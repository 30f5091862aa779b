/*
 * Models a thread-list reply. "Variables" holds a count object with thread and post totals, and a
 * data list of rows with ids, subject, author, time and counts. The totals in Count are ints while
 * each row's replies and views are strings, so comparing row values with the totals needs parsing.
 * Rows are read as getVariables().getData().get(i).
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class MyThemeVo {
    /**
     * Gson binds this field to the capitalized key "Variables"; without the annotation it would
     * stay null.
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
         * No initializer, so count is null when the reply omits it, while data starts empty.
         */
        private Count count;
        private List<DataBean> data = new ArrayList<>();

        public Count getCount() {
            return count;
        }

        public void setCount(Count count) {
            this.count = count;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class Count {
            /**
             * ints, so an absent total reads as 0 rather than null.
             */
            private int threads;
            private int posts;

            public int getThreads() {
                return threads;
            }

            public void setThreads(int threads) {
                this.threads = threads;
            }

            public int getPosts() {
                return posts;
            }

            public void setPosts(int posts) {
                this.posts = posts;
            }
        }

        /**
         * Its fields match MyReplayItem's thread fields minus pid and posts, but the two types are
         * unrelated, so one cannot be passed where the other is expected.
         */
        public static class DataBean {
            private String tid;
            private String fid;
            private String subject;
            private String dateline;
            private String replies;
            /**
             * views and replies are strings and must be parsed before arithmetic: "7" + "5"
             * concatenates to "75".
             */
            private String views;
            private String author;
            private String authorid;
            /**
             * No logic uses it here; it holds only what a builder or setTmpLoginUid() puts in.
             */
            private String tmpLoginUid;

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

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getReplies() {
                return replies;
            }

            public void setReplies(String replies) {
                this.replies = replies;
            }

            public String getViews() {
                return views;
            }

            public void setViews(String views) {
                this.views = views;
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

            public String getTmpLoginUid() {
                return tmpLoginUid;
            }

            public void setTmpLoginUid(String tmpLoginUid) {
                this.tmpLoginUid = tmpLoginUid;
            }
        }
    }
}
