/*
 * Maps a reply whose top-level key "Variables" wraps a list of entries, each a flat set of string
 * fields: an id, a uid, a type, a note, an author, a time, and a source id with its id type.
 * Reading goes getVariables(), then getList(), then each ListBean's getters. variables stays null
 * when nothing fills it, while the list starts empty.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class PostInteractVo {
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
         * Starts as an empty ArrayList, so a reply without a list yields zero entries rather than
         * null, unless a setter or the parsed data replaces it.
         */
        private List<ListBean> list = new ArrayList<>();

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String id;
            private String uid;
            private String type;
            private String note;
            private String author;
            private String authorid;
            private String dateline;
            private String from_id;
            private String from_idtype;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getNote() {
                return note;
            }

            public void setNote(String note) {
                this.note = note;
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

            public String getFrom_id() {
                return from_id;
            }

            public void setFrom_id(String from_id) {
                this.from_id = from_id;
            }

            public String getFrom_idtype() {
                return from_idtype;
            }

            public void setFrom_idtype(String from_idtype) {
                this.from_idtype = from_idtype;
            }
        }
    }
}
