/*
 * Stateless class with no fields and only an empty no-argument constructor.
 */
package com.welnotro.app.vo;

public class DialogEvent {

    public DialogEvent() {
    }
}
