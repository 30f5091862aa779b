/*
 * Carries a single boolean flag, isPhone, set by its constructor.
 */
package com.welnotro.app.vo;

public class LoginEvent {
    public boolean isPhone;

    public LoginEvent(boolean isPhone) {
        this.isPhone = isPhone;
    }
}
