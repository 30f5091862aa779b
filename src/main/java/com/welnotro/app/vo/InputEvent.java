/*
 * Holds an int type and an area code string, both public.
 */
package com.welnotro.app.vo;

public class InputEvent {
    public int type;
    public String areaCode;

    public InputEvent(int type, String areaCode) {
        this.type = type;
        this.areaCode = areaCode;
    }
}
