/*
 * Bare holder for two public strings: an area name and its code.
 */
package com.welnotro.app.vo;

/**
 * 国家地区实体
 */
public class AreaVo {

    public String area;
    public String code;

}
