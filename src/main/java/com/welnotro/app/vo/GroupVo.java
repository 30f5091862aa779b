/*
 * Holds a reply whose "Variables" object carries a plain list of strings, read through
 * getVariables().getGroups().
 */
package com.welnotro.app.vo;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class GroupVo {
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
         * Starts empty, so a reply without "groups" reads as an empty list when Gson builds this
         * through the no-arg constructor.
         */
        private List<String> groups = new ArrayList<>();

        public List<String> getGroups() {
            return groups;
        }

        public void setGroups(List<String> groups) {
            this.groups = groups;
        }
    }
}
