/*
 * Serializable holder for a single int type, set by its constructor.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

/**
 * 活动vo
 */

public class ActListVo implements Serializable {

    public int type;

    public ActListVo(int type) {
        this.type = type;
    }

}
