/*
 * Models a thread page reply. "Variables" holds a group id, a formhash, a thread summary, the list
 * of posts and a special_poll block. PostDetail and the holder classes nested here implement
 * Serializable, so a PostDetail can go through Java serialization, which follows each
 * non-transient field. That succeeds only if every value it reaches is serializable; one that is
 * not throws NotSerializableException. Poll options arrive as a JSON object keyed "1" to "10" and
 * are bound to ten fixed fields of Polloptions.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostDetail implements Serializable {
    @SerializedName("Variables")
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean implements Serializable {
        private String groupid;
        /**
         * Arrives with the page; nothing here checks or refreshes it, so an older PostDetail keeps
         * the value it was read with.
         */
        private String formhash;
        private ThreadVo thread;
        /**
         * Starts empty, so a page without postlist reads as an empty list rather than null.
         */
        private List<PostDetailVo> postlist = new ArrayList<>();
        /**
         * Null unless the reply carries special_poll; check for null before reading its options.
         */
        private SpecialPoll special_poll;

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public ThreadVo getThread() {
            return thread;
        }

        public void setThread(ThreadVo thread) {
            this.thread = thread;
        }

        public List<PostDetailVo> getPostlist() {
            return postlist;
        }

        public void setPostlist(List<PostDetailVo> postlist) {
            this.postlist = postlist;
        }

        public SpecialPoll getSpecial_poll() {
            return special_poll;
        }

        public void setSpecial_poll(SpecialPoll special_poll) {
            this.special_poll = special_poll;
        }
    }

    public static class ThreadVo implements Serializable {
        private String fid;
        private String tid;
        private String authorid;
        private String author;
        private String subject;
        private String subjectenc;
        private String dateline;
        private String highlight;
        private String typeName;
        /**
         * typeId and typeid are separate fields. Gson matches keys by exact case, so "typeId" and
         * "typeid" in the reply fill different fields, and one can be null while the other is set.
         */
        private String typeId;
        private String typeid;
        /**
         * views is a string here while replies below is an int, so the two counts are read
         * differently.
         */
        private String views;
        private String showtime;
        private String stamp;
        /**
         * replies and special are ints, so an absent one reads as 0 and matches a sent 0.
         */
        private int replies;
        private int special;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getAuthorid() {
            return authorid;
        }

        public void setAuthorid(String authorid) {
            this.authorid = authorid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSubjectenc() {
            return subjectenc;
        }

        public void setSubjectenc(String subjectenc) {
            this.subjectenc = subjectenc;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getHighlight() {
            return highlight;
        }

        public void setHighlight(String highlight) {
            this.highlight = highlight;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getViews() {
            return views;
        }

        public void setViews(String views) {
            this.views = views;
        }

        public String getShowtime() {
            return showtime;
        }

        public void setShowtime(String showtime) {
            this.showtime = showtime;
        }

        public String getStamp() {
            return stamp;
        }

        public void setStamp(String stamp) {
            this.stamp = stamp;
        }

        public int getReplies() {
            return replies;
        }

        public void setReplies(int replies) {
            this.replies = replies;
        }

        public int getSpecial() {
            return special;
        }

        public void setSpecial(int special) {
            this.special = special;
        }
    }

    public static class SpecialPoll implements Serializable {
        /**
         * allowvote and voterscount are strings, so "0" must be compared as text or parsed first.
         */
        private String allowvote;
        private String voterscount;
        /**
         * Integer, so an absent maxchoices stays null, while expirations, a long, reads as 0.
         * Unboxing maxchoices without a check throws NullPointerException.
         */
        private Integer maxchoices;
        private long expirations;
        /**
         * Null when the poll has no polloptions object.
         */
        private Polloptions polloptions;

        public String getAllowvote() {
            return allowvote;
        }

        public void setAllowvote(String allowvote) {
            this.allowvote = allowvote;
        }

        public String getVoterscount() {
            return voterscount;
        }

        public void setVoterscount(String voterscount) {
            this.voterscount = voterscount;
        }

        public Integer getMaxchoices() {
            return maxchoices;
        }

        public void setMaxchoices(Integer maxchoices) {
            this.maxchoices = maxchoices;
        }

        public long getExpirations() {
            return expirations;
        }

        public void setExpirations(long expirations) {
            this.expirations = expirations;
        }

        public Polloptions getPolloptions() {
            return polloptions;
        }

        public void setPolloptions(Polloptions polloptions) {
            this.polloptions = polloptions;
        }
    }

    public static class Polloptions implements Serializable {
        /**
         * Java field names can't start with a digit, so each key "1" to "10" is bound by name
         * here. A poll with three options fills x_1 to x_3 and leaves x_4 to x_10 null, and a key
         * "11" has no field, so Gson skips it.
         */
        @SerializedName("1")
        private X1 x_1;
        @SerializedName("2")
        private X1 x_2;
        @SerializedName("3")
        private X1 x_3;
        @SerializedName("4")
        private X1 x_4;
        @SerializedName("5")
        private X1 x_5;
        @SerializedName("6")
        private X1 x_6;
        @SerializedName("7")
        private X1 x_7;
        @SerializedName("8")
        private X1 x_8;
        @SerializedName("9")
        private X1 x_9;
        @SerializedName("10")
        private X1 x_10;

        /**
         * There is no list view of the options. To walk them, a caller calls getX_1() through
         * getX_10() in turn and skips the nulls.
         */
        public X1 getX_1() {
            return x_1;
        }

        public void setX_1(X1 x_1) {
            this.x_1 = x_1;
        }

        public X1 getX_2() {
            return x_2;
        }

        public void setX_2(X1 x_2) {
            this.x_2 = x_2;
        }

        public X1 getX_3() {
            return x_3;
        }

        public void setX_3(X1 x_3) {
            this.x_3 = x_3;
        }

        public X1 getX_4() {
            return x_4;
        }

        public void setX_4(X1 x_4) {
            this.x_4 = x_4;
        }

        public X1 getX_5() {
            return x_5;
        }

        public void setX_5(X1 x_5) {
            this.x_5 = x_5;
        }

        public X1 getX_6() {
            return x_6;
        }

        public void setX_6(X1 x_6) {
            this.x_6 = x_6;
        }

        public X1 getX_7() {
            return x_7;
        }

        public void setX_7(X1 x_7) {
            this.x_7 = x_7;
        }

        public X1 getX_8() {
            return x_8;
        }

        public void setX_8(X1 x_8) {
            this.x_8 = x_8;
        }

        public X1 getX_9() {
            return x_9;
        }

        public void setX_9(X1 x_9) {
            this.x_9 = x_9;
        }

        public X1 getX_10() {
            return x_10;
        }

        public void setX_10(X1 x_10) {
            this.x_10 = x_10;
        }
    }

    /** A poll option: the same as the top-level X1. */
    public static class X1 extends com.welnotro.app.vo.X1 {
    }
}
