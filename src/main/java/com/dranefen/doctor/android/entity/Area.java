/*
 * Groups a province name with its list of area names and a separate count.
 */
package com.dranefen.doctor.android.entity;

import java.util.List;

public class Area extends Entity {
	private String PROVINCENAME;//省市名称
	private List<String> AreaList;//city
	/**
	 * COUNT is set on its own and is not derived from AreaList, so the two match only if callers
	 * keep them in step.
	 */
	private int COUNT;
	
	public String getPROVINCENAME() {
		return PROVINCENAME;
	}
	public void setPROVINCENAME(String pROVINCENAME) {
		PROVINCENAME = pROVINCENAME;
	}
	public List<String> getAreaList() {
		return AreaList;
	}
	public void setAreaList(List<String> areaList) {
		AreaList = areaList;
	}
	public int getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(int cOUNT) {
		COUNT = cOUNT;
	}
	
	
}
