/*
 * Mutable bean for one field setting. PullParamInfoParser fills it from XML attributes, and
 * AddOrUpdateRecordActivity matches it to entity fields by OwnerTable and FieldName to build input
 * rows.
 */
package com.dranefen.doctor.android.labcheck;

/**
 * UIConfigManager.xml 中一个检查字段的配置
 */
public class ParamInfo {

	private String ID;
	private String OwnerTable; // 表名 "T_" + 记录名
	private String FieldName; // 实体类字段名
	private int FieldType; // 0 数值, 1 选择, 2 文本
	private String Display; // 显示名称
	private String Unit; // 单位
	/**
	 * Created up front so the parser can set bounds through getRangeValue() without a null check;
	 * it is null only after setRangeValue(null).
	 */
	private RangeValueEntity RangeValue = new RangeValueEntity(); // 正常值范围

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getOwnerTable() {
		return OwnerTable;
	}

	public void setOwnerTable(String ownerTable) {
		OwnerTable = ownerTable;
	}

	public String getFieldName() {
		return FieldName;
	}

	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}

	public int getFieldType() {
		return FieldType;
	}

	public void setFieldType(int fieldType) {
		FieldType = fieldType;
	}

	public String getDisplay() {
		return Display;
	}

	public void setDisplay(String display) {
		Display = display;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public RangeValueEntity getRangeValue() {
		return RangeValue;
	}

	public void setRangeValue(RangeValueEntity rangeValue) {
		RangeValue = rangeValue;
	}
}
