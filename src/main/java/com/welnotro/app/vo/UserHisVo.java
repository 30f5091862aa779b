/*
 * Serializable record of uid, login name, nickname, password and area code, here kept as a string.
 */
package com.welnotro.app.vo;

import java.io.Serializable;

public class UserHisVo implements Serializable {

	public String uid;
	public String userLoginName;
    public String nickName;
	public String userPass;
    public String area_code;
}
