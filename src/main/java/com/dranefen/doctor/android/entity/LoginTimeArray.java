/*
 * Pairs a previous login time with a previous logout time as Long values. Both start at 0 with the
 * no-argument constructor. The two-argument constructor takes login first, then logout, and stores
 * whatever it is given, null included.
 */
package com.dranefen.doctor.android.entity;

/**
 * 判断是否共享到星球成员的登录登出的对象数组
 * 
 */
public class LoginTimeArray extends Entity {
	// 登入时间
	private Long PRELOGINTIME = Long.valueOf(0);
	// 登出时间
	private Long PRELOGOUTTIME = Long.valueOf(0);

	public LoginTimeArray() {

	}

	public LoginTimeArray(Long time, Long time2) {
		PRELOGINTIME = time;
		PRELOGOUTTIME = time2;
	}

	public Long getPRELOGINTIME() {
		return PRELOGINTIME;
	}

	public void setPRELOGINTIME(Long pRELOGINTIME) {
		PRELOGINTIME = pRELOGINTIME;
	}

	public Long getPRELOGOUTTIME() {
		return PRELOGOUTTIME;
	}

	public void setPRELOGOUTTIME(Long pRELOGOUTTIME) {
		PRELOGOUTTIME = pRELOGOUTTIME;
	}

}
