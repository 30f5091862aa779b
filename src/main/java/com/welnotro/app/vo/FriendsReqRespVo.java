/*
 * Holds a reply whose JSON object under "Variables" carries a list of entries, each with fuid,
 * fusername, a dateline, a type and a note. Gson builds the tree from the outside in, so one entry
 * is reached as getVariables().getList().get(i), and getVariables() returns null when the reply
 * has no "Variables" key.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class FriendsReqRespVo {
    /**
     * Gson reads this field from the key "Variables". Without the annotation it would look for
     * "variables", and the capitalized key would leave the field null.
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
         * Starts empty. When Gson builds the bean through its no-arg constructor and the reply has
         * no "list" key, getList() returns an empty list rather than null.
         */
        private List<FriendsRequestVo> list = new ArrayList<>();

        public List<FriendsRequestVo> getList() {
            return list;
        }

        public void setList(List<FriendsRequestVo> list) {
            this.list = list;
        }

        public static class FriendsRequestVo {
            private String fuid;
            private String fusername;
            /**
             * A long, so an absent dateline reads as 0; no unit or format is applied here.
             */
            private long dateline;
            /**
             * An int with no mapping here; a missing type also reads as 0, the same as a sent 0.
             */
            private int type;
            private String note;

            public String getFuid() {
                return fuid;
            }

            public void setFuid(String fuid) {
                this.fuid = fuid;
            }

            public String getFusername() {
                return fusername;
            }

            public void setFusername(String fusername) {
                this.fusername = fusername;
            }

            public long getDateline() {
                return dateline;
            }

            public void setDateline(long dateline) {
                this.dateline = dateline;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getNote() {
                return note;
            }

            public void setNote(String note) {
                this.note = note;
            }
        }
    }
}
