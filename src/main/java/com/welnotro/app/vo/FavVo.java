/*
 * Read-only wrapper: getVariables returns the nested VariablesBean, whose fav holds a favid
 * string; no constructor or setter here assigns Variables.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

public class FavVo {

    private VariablesBean Variables;

    public VariablesBean getVariables() {
        return Variables;
    }

    public static class VariablesBean implements Serializable {

        public Fav fav;

        public static class Fav {

            public String favid;

        }
    }
}
