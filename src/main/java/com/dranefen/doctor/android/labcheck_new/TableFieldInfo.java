/*
 * Bean for one shown row: the setting's id, label, unit, bounds and type, plus the record's value
 * as text and a hint. All properties are boxed or reference types, so any of them may be null.
 */
package com.dranefen.doctor.android.labcheck_new;

/**
 * 查看检查记录时的一行: 字段配置加上记录中的值
 */
public class TableFieldInfo {
	private String ID;
	private String Display;
	private String Unit;
	/**
	 * A null bound means that side has no limit, as in RangeValueEntity.
	 */
	private Double Min;
	private Double Max;
	/**
	 * Boxed, so an unset type is null rather than 0, which would read as numeric.
	 */
	private Integer FieldType;
	private String FieldName;
	private String FieldValue;
	private String Hint;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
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

	public Double getMin() {
		return Min;
	}

	public void setMin(Double min) {
		Min = min;
	}

	public Double getMax() {
		return Max;
	}

	public void setMax(Double max) {
		Max = max;
	}

	public Integer getFieldType() {
		return FieldType;
	}

	public void setFieldType(Integer fieldType) {
		FieldType = fieldType;
	}

	public String getFieldName() {
		return FieldName;
	}

	public void setFieldName(String fieldName) {
		FieldName = fieldName;
	}

	public String getFieldValue() {
		return FieldValue;
	}

	public void setFieldValue(String fieldValue) {
		FieldValue = fieldValue;
	}

	public String getHint() {
		return Hint;
	}

	public void setHint(String hint) {
		Hint = hint;
	}
}
