/*
 * Describes one charted field: its label, unit, owning record, field name and Min/Max bounds kept
 * as text; Display and Unit default to "" rather than null.
 */
package com.dranefen.doctor.android.entity;

public class HisConfig extends Entity {
	private String Display = "";
	private String Unit = "";

	private String Min;
	private String Max;

	private String OwnerTable;
	private String FieldName;

	public String getDisplay() {
		return Display;
	}

	public String getUnit() {
		return Unit;
	}

	/**
	 * Parses on every call; "3.5" gives 3.5f, while unparsable text prints a stack trace and
	 * yields 0, which looks the same as a real 0 bound.
	 */
	public float getMin() {
		float value = 0;
		try {
			value = Float.parseFloat(Min);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	public float getMax() {
		float value = 0;
		try {
			value = Float.parseFloat(Max);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getRecordName() {
		return OwnerTable;
	}

	public String getFieldName() {
		return FieldName;
	}
}
