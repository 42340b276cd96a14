/*
 * Describes one warning entry: measured value and date, titles, parameter id, an analysis result
 * and the parameter information used to build display text.
 */
package com.dranefen.doctor.android.entity;

/***
 * 预警信息详细item
 * 
 */
public class WarnDetailItem extends Entity {
	private String Name;// 预警项目
	private WarnAnalysisResult AnalysisResult;
	private float Value;// 实测值
	private long TDate;// 测量日期
	private String RecordName;// 预警标题
	private String ParamID; // 参数id
	private WarnningParamInformation ParamInformation; // 参数信息
	
	
	public WarnningParamInformation getParamInformation() {
		return ParamInformation;
	}
	
	/**
	 * 获取正常值范围
	 * @return
	 */
	public String getNormalData(){
		// Joins min, a tilde, max and the unit, e.g. min 3.5, max 5.5, unit mmol/L gives
		// 3.5~5.5mmol/L; ParamInformation and its RangeValue must be non-null or this throws
		// NullPointerException.
		String res = "";
		res = ParamInformation.getRangeValue().getMin() + "~" + ParamInformation.getRangeValue().getMax() + ParamInformation.getUnit();
		return res;
	}
	
	public WarnAnalysisResult getWarnAnalysisResult() {
		return AnalysisResult;
	}

	public float getValue() {
		return Value;
	}

	public String getName() {
		return Name;
	}

	public String getRecordName() {
		return RecordName;
	}
	
	public String getTime() {
		// TDate is multiplied by 1000 as seconds, then 28800000 ms (8 hours) is subtracted before
		// formatting, e.g. 36000 gives 36000000 - 28800000 = 7200000.
		return Time.getDateByTime(TDate * 1000 - 28800000);
	}
	
	public long getTDate() {
		return TDate;
	}

	/**
	 * 参数编码
	 * @return
	 */
	public String getParamID(){
		return ParamID;
	}
}
