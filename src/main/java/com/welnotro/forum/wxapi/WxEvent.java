/*
 * Carries one WeChat result: a success flag, the from tag, and the auth code or failure message.
 */
package com.welnotro.forum.wxapi;

public class WxEvent {
    public boolean isSuccess;
    public String code;
    public String from;

    public WxEvent(boolean isSuccess, String from, String code) {
        this.isSuccess = isSuccess;
        this.code = code;
        this.from = from;
    }
}
