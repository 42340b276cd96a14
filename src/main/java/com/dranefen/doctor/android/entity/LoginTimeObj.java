/*
 * Wraps a list of LoginTimeArray pairs, which starts empty or holds the caller's own list rather
 * than a copy.
 */
package com.dranefen.doctor.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断是否共享到星球成员的登录登出对象
 * 
 */
public class LoginTimeObj extends Entity {
	private List<LoginTimeArray> PRELOGINTIMEARRAY = new ArrayList<LoginTimeArray>();

	public LoginTimeObj() {

	}

	public LoginTimeObj(List<LoginTimeArray> listLoginTime) {
		PRELOGINTIMEARRAY = listLoginTime;
	}

}
