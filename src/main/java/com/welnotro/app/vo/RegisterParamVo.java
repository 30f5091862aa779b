/*
 * Serializable holder of an int area code plus mobile, password and captcha strings.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

/**
 * 注册
 */

public class RegisterParamVo implements Serializable {
	public int area_code;
	public String mobile;
	public String password;
	public String captcha;
}
