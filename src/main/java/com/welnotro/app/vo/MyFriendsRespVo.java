/*
 * Models a friend-list reply. Under "Variables" sits a list of groups, each with a gid, groupname,
 * oldGroupname, loginUid and a friends list of FriendsVo entries. Each FriendsVo repeats its own
 * gid and groupname, and nothing here keeps those copies equal to the group that holds it. A
 * friend is reached as getVariables().getList().get(g).getFriends().get(f).
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class MyFriendsRespVo {
    /**
     * Gson reads this from the key "Variables"; without the annotation the capital V would not
     * match the field name and the field would stay null.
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
         * Starts empty, so a reply without "list" reads as no groups rather than null.
         */
        private List<ListBean> list = new ArrayList<>();

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String groupname;
            /**
             * Kept next to groupname with no logic tying them. After setGroupname("B") on a group
             * named "A", oldGroupname still holds whatever was set last, possibly null.
             */
            private String oldGroupname;
            private String loginUid;
            private String gid;
            /**
             * Starts empty, so a group without a friends key reads as having no friends instead of
             * throwing on iteration.
             */
            private List<FriendsVo> friends = new ArrayList<>();

            public String getGroupname() {
                return groupname;
            }

            public void setGroupname(String groupname) {
                this.groupname = groupname;
            }

            public String getOldGroupname() {
                return oldGroupname;
            }

            public void setOldGroupname(String oldGroupname) {
                this.oldGroupname = oldGroupname;
            }

            public String getLoginUid() {
                return loginUid;
            }

            public void setLoginUid(String loginUid) {
                this.loginUid = loginUid;
            }

            public String getGid() {
                return gid;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            public List<FriendsVo> getFriends() {
                return friends;
            }

            public void setFriends(List<FriendsVo> friends) {
                this.friends = friends;
            }
        }

        /**
         * A sibling of ListBean, not nested in it. Its fields are public as well as behind
         * getters, so callers may write them directly.
         */
        public static class FriendsVo {
            public String uid;
            public String username;
            public String note;
            /**
             * These copy a group's gid and groupname per friend; changing a ListBean's groupname
             * does not update its friends' copies.
             */
            public String gid;
            public String groupname;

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

            public String getNote() {
                return note;
            }

            public void setNote(String note) {
                this.note = note;
            }

            public String getGid() {
                return gid;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            public String getGroupname() {
                return groupname;
            }

            public void setGroupname(String groupname) {
                this.groupname = groupname;
            }
        }
    }
}
