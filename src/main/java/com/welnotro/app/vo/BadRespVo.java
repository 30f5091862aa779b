/*
 * Holds msg and code of an error reply; the int code reads 0 when it is never set.
 */
package com.welnotro.app.vo;

/** An error reply of the account service. */
public class BadRespVo {
    private String msg;
    private int code;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
