/*
 * Holds one poll option as five strings (its id, text, color, percent and vote count) and is
 * Serializable, so an instance can be written out whole.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

public class X1 implements Serializable {
    private String polloptionid;
    private String polloption;
    private String color;
    /**
     * percent and votes stay text, so any sum or comparison needs the caller to parse them first.
     */
    private String percent;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }
}
