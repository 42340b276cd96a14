/*
 * Describes one measured parameter: code, display name, unit, an edit-display flag and its normal
 * range. WarnDetailItem.getNormalData reads the range and unit from here to build its text.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.labcheck.RangeValueEntity;

import java.io.Serializable;

/***
 * 测量参数信息
 * 
 */
public class WarnningParamInformation implements Serializable {

	private String ID; // 参数编码
	private String Display; // 参数名称
	private String Unit; // 单位
	/**
	 * EditShow is a boxed Boolean, so it can be null, and unboxing it without a check would throw
	 * NullPointerException.
	 */
	private Boolean EditShow; // 编辑显示
	private RangeValueEntity RangeValue; // 范围

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getDisplay() {
		return Display;
	}

	public void setDisplay(String Display) {
		this.Display = Display;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String Unit) {
		this.Unit = Unit;
	}

	public Boolean getEditShow() {
		return EditShow;
	}

	public void setEditShow(Boolean EditShow) {
		this.EditShow = EditShow;
	}

	public RangeValueEntity getRangeValue() {
		return RangeValue;
	}

	public void setRangeValue(RangeValueEntity RangeValue) {
		this.RangeValue = RangeValue;
	}
}
