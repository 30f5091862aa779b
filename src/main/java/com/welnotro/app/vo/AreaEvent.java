/*
 * Plain holder pairing an int type with an area code string.
 */
package com.welnotro.app.vo;

public class AreaEvent {

    public int type;
    public String areaCode;

    public AreaEvent(int type, String areaCode) {
        this.type = type;
        this.areaCode = areaCode;
    }
}
