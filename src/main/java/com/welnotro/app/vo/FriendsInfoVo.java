/*
 * Models a reply whose Variables key holds clist, a list of entries each with an action, a
 * dateline, a reason and an operator, all kept as strings.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class FriendsInfoVo {
    /**
     * Maps the capitalised JSON key onto the field; variables is null when the reply lacks that
     * key.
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
         * Starts empty, so getClist returns an empty list when nothing fills it.
         */
        private List<Clist> clist = new ArrayList<>();

        public List<Clist> getClist() {
            return clist;
        }

        public void setClist(List<Clist> clist) {
            this.clist = clist;
        }

        public static class Clist {
            /**
             * action and reason are free strings; a missing key leaves them null.
             */
            private String action;
            /**
             * The dateline stays text; nothing here converts it to a time.
             */
            private String dateline;
            private String reason;
            private String operator;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getReason() {
                return reason;
            }

            public void setReason(String reason) {
                this.reason = reason;
            }

            public String getOperator() {
                return operator;
            }

            public void setOperator(String operator) {
                this.operator = operator;
            }
        }
    }
}
