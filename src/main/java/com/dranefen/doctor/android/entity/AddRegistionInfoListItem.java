/*
 * Entity holding a UserInfo, an ID, a raw TDATE value, a half-day flag and a result code. getTDATE
 * builds a display string from the date and flag, while getTDATELong returns the stored value
 * unchanged.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.util.DateUtils;

public class AddRegistionInfoListItem extends Entity {
	private UserInfo USERINFO;
	private String PID;
	private long TDATE;
	private int DATEFLAG;
	private int MRESULT;

	public int getDATEFLAG() {
		return DATEFLAG;
	}

	public void setDATEFLAG(int dATEFLAG) {
		DATEFLAG = dATEFLAG;
	}

	public long getTDATELong() {
		return TDATE;
	}

	public int getMRESULT() {
		return MRESULT;
	}

	public void setMRESULT(int mRESULT) {
		MRESULT = mRESULT;
	}

	public UserInfo getUSERINFO() {
		return USERINFO;
	}

	public String getPID() {
		return PID;
	}

	
	/**
	 * TDATE is multiplied by 1000 before formatting. DATEFLAG 0 appends 上午 (morning) and any other
	 * value appends 下午 (afternoon).
	 */
	public String getTDATE() {
		String s = DATEFLAG == 0 ? "上午 ":"下午 ";
		return DateUtils.getYYMMDDWEEKStr(TDATE*1000)+"   "+s;
	}

}
