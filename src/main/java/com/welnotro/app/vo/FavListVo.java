/*
 * Models a favourites reply. The Message and Variables keys map onto message and variables, and
 * variables holds a list of entries, each with two int ids and a name.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class FavListVo {
    /**
     * Message is a type of this package; only its key mapping is set here.
     */
    @SerializedName("Message")
    private Message message;
    @SerializedName("Variables")
    private VariablesBean variables;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        /**
         * Empty until set, so a reply without a list key gives an empty list rather than null.
         */
        private List<FavList> list = new ArrayList<>();

        public List<FavList> getList() {
            return list;
        }

        public void setList(List<FavList> list) {
            this.list = list;
        }
    }

    public static class FavList {
        /**
         * fid and favid are ints, so a missing key reads 0, which cannot be told apart from an id
         * of 0.
         */
        private int fid;
        private int favid;
        private String name;

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public int getFavid() {
            return favid;
        }

        public void setFavid(int favid) {
            this.favid = favid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
