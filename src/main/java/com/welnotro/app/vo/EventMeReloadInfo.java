package com.welnotro.app.vo;

/**
 * 重新加载我界面信息event
 */

public class EventMeReloadInfo {
}
