/*
 * Serializable wrapper around one KidneyPoint in KPOINTINFO, which is null until set.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class HttpPostOk extends Entity implements Serializable {
	private KidneyPoint KPOINTINFO=null;

	public KidneyPoint getKPOINTINFO() {
		return KPOINTINFO;
	}

	public void setKPOINTINFO(KidneyPoint kPOINTINFO) {
		KPOINTINFO = kPOINTINFO;
	}
	
}
