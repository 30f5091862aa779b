/*
 * Serializable bundle of public fields: a raw params map and list, poll options, several pre ids,
 * subject, special, two theme strings, content, two flags and a time. Callers read and write the
 * fields directly. Only the nested Options class goes through getters and setters.
 */
package com.welnotro.app.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class LocalDataVo implements Serializable {
    /**
     * Raw types, hidden by the all-warnings suppression. Java serialization of this object
     * succeeds only if the stored map and list, and their elements, are serializable too.
     */
    public Map params;
    public List paramsList;
    public ArrayList<Options> options;
    public String prePid;
    public String preTid;
    public String subject;
    public String preTypeId;
    public String preFid;
    public String special;
    public String theme1;
    public String theme2;
    public String content;
    /**
     * Both flags start false explicitly, matching Java's default, and carry no logic of their own.
     */
    public boolean isDelete=false;
    public boolean isShow=false;
    public long time;

    /**
     * Must be Serializable because the enclosing object keeps Options in a list that Java
     * serialization walks into. All six values, even votes and displayorder, are kept as strings.
     */
    public static class Options implements Serializable {
        private String polloptionid;
        private String polloption;
        private String tid;
        private String displayorder;
        private String voterids;
        private String votes;

        public String getPolloptionid() {
            return polloptionid;
        }

        public void setPolloptionid(String polloptionid) {
            this.polloptionid = polloptionid;
        }

        public String getPolloption() {
            return polloption;
        }

        public void setPolloption(String polloption) {
            this.polloption = polloption;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getDisplayorder() {
            return displayorder;
        }

        public void setDisplayorder(String displayorder) {
            this.displayorder = displayorder;
        }

        public String getVoterids() {
            return voterids;
        }

        public void setVoterids(String voterids) {
            this.voterids = voterids;
        }

        public String getVotes() {
            return votes;
        }

        public void setVotes(String votes) {
            this.votes = votes;
        }
    }
}
