/*
 * Maps a search reply whose "Variables" object holds a list of users, each with uid, username,
 * groupid, friends and loginUid as strings. Callers walk getVariables().getList(). variables is
 * null until filled, and the list starts empty, so an absent list gives no rows.
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class SearchResultVo {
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
         * Returned as the live list, so sorting or filtering it in place changes this object.
         */
        private List<ListBean> list = new ArrayList<>();

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String uid;
            private String username;
            private String groupid;
            private String friends;
            private String loginUid;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getGroupid() {
                return groupid;
            }

            public void setGroupid(String groupid) {
                this.groupid = groupid;
            }

            public String getFriends() {
                return friends;
            }

            public void setFriends(String friends) {
                this.friends = friends;
            }

            public String getLoginUid() {
                return loginUid;
            }

            public void setLoginUid(String loginUid) {
                this.loginUid = loginUid;
            }
        }
    }
}
