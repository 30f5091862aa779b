package com.welnotro.app.vo;

/**
 * 关闭其它 发贴界面的event
 */

public class EventClosePostAct {
}
