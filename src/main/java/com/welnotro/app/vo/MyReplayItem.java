/*
 * Models one thread entry: the thread's tid and fid, a pid, author, subject, counts and time, plus
 * a list of posts, each with a pid, message and dateline. Every value is a string, counts and
 * times included, so callers parse replies, views and dateline before doing arithmetic or
 * formatting. Posts are read as getPosts().get(i), and the list is empty rather than null when
 * nothing filled it.
 */
package com.welnotro.app.vo;

import java.util.ArrayList;
import java.util.List;

public class MyReplayItem {
    private String tid;
    private String fid;
    /**
     * This top-level pid sits beside the pid of each entry in posts; nothing here ties them, so
     * they may name different posts.
     */
    private String pid;
    private String author;
    private String authorid;
    private String dateline;
    private String subject;
    /**
     * Counts are strings, so "12" must be parsed before comparing: as text, "9" sorts after "12".
     */
    private String replies;
    private String views;
    /**
     * Has no logic attached; its value is whatever the builder or setTmpLoginUid() puts there.
     */
    private String tmpLoginUid;
    /**
     * Starts empty, so a missing posts key reads as an empty list when the object comes from its
     * no-arg constructor.
     */
    private List<Post> posts = new ArrayList<>();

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

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public String getTmpLoginUid() {
        return tmpLoginUid;
    }

    public void setTmpLoginUid(String tmpLoginUid) {
        this.tmpLoginUid = tmpLoginUid;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * A static nested class, so it is built without an outer MyReplayItem. Its dateline is a
     * string like the outer one.
     */
    public static class Post {
        private String pid;
        private String message;
        private String dateline;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }
}
