/*
 * Two public strings: a group name and its count, kept as text.
 */
package com.welnotro.app.vo;

public class FriendGroup {
    public String friendGroup;
    public String count;
}
