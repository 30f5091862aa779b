/*
 * Serializable bean of private fields behind plain getters and setters. It groups a title, a
 * message, an int id and type, and a long time. It also holds many string ids for a post, reply or
 * chat target, plus a raw Map of extra params. No accessor checks or transforms its value, so each
 * getter returns exactly what its setter last stored. Unset strings and params stay null, while
 * id, type and time default to zero.
 */
package com.welnotro.app.vo;

import java.io.Serializable;
import java.util.Map;

/**
 *悬浮球按钮
 */

@SuppressWarnings("rawtypes")
public class FloatVo implements Serializable{

    private String title;
    private String message;
    private int id;//保存顺序
    private int type;
    private long time;
    private String articleId;
    private String postType;//回复类型
    /**
     * The field name is capitalised, and setSection and getSection use it directly. Java
     * serialization matches fields by name, so renaming it changes the serialized form.
     */
    private String Section;
    private String theme;
    private String newPost;//是否是最新回复ID
    private String openType;

    private String toUserName;
    private String userAvartorId;
    private String preUid;//引用用户ID
    private String toChatUsername;//回复ID
    private String lastMsg;//最后一条消息
    private String preTypeId;
    private String preFid;
    /**
     * A raw Map with no type arguments, covered by the class-level rawtypes suppression.
     * Serializing this object needs the stored map and its entries to be serializable too.
     */
    private Map params;

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }


    public String getUserAvartorId() {
        return userAvartorId;
    }

    public void setUserAvartorId(String userAvartorId) {
        this.userAvartorId = userAvartorId;
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    public void setToChatUsername(String toChatUsername) {
        this.toChatUsername = toChatUsername;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setPreUid(String preUid) {
        this.preUid = preUid;
    }

    public String getPreUid() {
        return preUid;
    }

    public void setNewPost(String newPost) {
        this.newPost = newPost;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getNewPost() {
        return newPost;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostType() {
        return postType;
    }

    /**
     * The parameter is lower-case and the field capitalised, so no this qualifier is needed to
     * tell them apart.
     */
    public void setSection(String section) {
        Section = section;
    }

    public String getSection() {
        return Section;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

    public void setPreTypeId(String preTypeId) {
        this.preTypeId = preTypeId;
    }

    public String getPreTypeId() {
        return preTypeId;
    }

    public void setPreFid(String preFid) {
        this.preFid = preFid;
    }

    public String getPreFid() {
        return preFid;
    }

    /**
     * Stores the caller's map reference, so later changes made to that map show through getParams.
     */
    public void setParams(Map params) {
        this.params = params;
    }

    public Map getParams() {
        return params;
    }
}
