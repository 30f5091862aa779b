/*
 * Holds one post of a thread in plain fields that are read and written only through getters and
 * setters, with no checks or conversion. Every scalar is a String, ids such as pid and tid
 * included, so any ordering or arithmetic needs the caller to parse first. The class is
 * Serializable, so an instance can be written out whole, but that succeeds only if every value
 * stored in it, the lists and attachments included, is itself serializable.
 */
package com.welnotro.app.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostDetailVo implements Serializable {
    private String pid;
    private String tid;
    private String first;
    private String author;
    private String authorid;
    private String dateline;
    private String dbdateline;
    private String message;
    private String subject;
    private String signature;
    private String number;
    private String position;
    /**
     * Both lists start empty, so a new instance can be iterated without a null check. The getters
     * hand out this same list, so adding to a returned list changes the post, and a setter can
     * still replace it with null.
     */
    private List<String> imagelist = new ArrayList<>();
    private List<String> attachlist = new ArrayList<>();
    /**
     * Declared as Object, so it accepts any shape and callers must cast by what they stored.
     */
    private Object attachments;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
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

    public String getDbdateline() {
        return dbdateline;
    }

    public void setDbdateline(String dbdateline) {
        this.dbdateline = dbdateline;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public List<String> getImagelist() {
        return imagelist;
    }

    public void setImagelist(List<String> imagelist) {
        this.imagelist = imagelist;
    }

    public List<String> getAttachlist() {
        return attachlist;
    }

    public void setAttachlist(List<String> attachlist) {
        this.attachlist = attachlist;
    }

    public Object getAttachments() {
        return attachments;
    }

    public void setAttachments(Object attachments) {
        this.attachments = attachments;
    }
}
