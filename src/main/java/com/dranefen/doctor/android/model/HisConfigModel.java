/*
 * Looks up HisConfig entries parsed with Gson from the local HisConfig.json file read by
 * FileUtils.getJson. Every lookup reads and parses the file again and stores the result in
 * mConfigList. A lookup returns null when the file is missing or cannot be parsed, and an empty
 * result when nothing matches.
 */
package com.dranefen.doctor.android.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dranefen.doctor.android.entity.HisConfig;
import com.dranefen.doctor.android.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HisConfigModel {
	Context mContext;
	List<HisConfig> mConfigList = null;
	
	public HisConfigModel(Context aContext) {
		this.mContext = aContext;
	}
	
	public List<HisConfig> getHisConfig() {
		// Stays null if Gson throws a syntax exception, so callers get null just as for a missing
		// file.
		List<HisConfig> list = null;;
		
		String jsonStr = FileUtils.getJson(mContext, "HisConfig.json");
		
		if(jsonStr == null) {
			return null;
		}
		// An anonymous TypeToken subclass keeps the generic List<HisConfig> type that Gson needs.
		Type listType = new TypeToken<List<HisConfig>>() {}.getType();
		try {
			list = new Gson().fromJson(jsonStr, listType);
		}
		catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns an empty list when no record name matches, but null when there is no data.
	 */
	public List<HisConfig> getHisConfigByRecordName(String recordName) {
		// 获取本地数据
		mConfigList = getHisConfig();
		
		// 没有数据时返回null，需要在页面做判断
		if(mConfigList == null) {
			return null;
		}
		
		List<HisConfig> curList = new ArrayList<HisConfig>();
		for(HisConfig config : mConfigList) {
			// Exact, case-sensitive match on the record name.
			if(config.getRecordName().equals(recordName)) {
				curList.add(config);
			}
		}
		return curList;
	}
	
	public String getDisplayNameByField(String field) {
		// 获取本地数据
		mConfigList = getHisConfig();
		
		// 没有数据时返回null，需要在页面做判断
		if(mConfigList == null) {
			return null;
		}
		for(HisConfig config : mConfigList) {
			if(config.getFieldName().equals(field)) {
				return config.getDisplay();
			}
		}
		
		return "";
	}
	
	public String getUnitByField(String field) {
		// 获取本地数据
		mConfigList = getHisConfig();
		
		// 没有数据时返回null，需要在页面做判断
		if(mConfigList == null) {
			return null;
		}
		for(HisConfig config : mConfigList) {
			if(config.getFieldName().equals(field)) {
				return config.getUnit();
			}
		}
		
		return "";
	}
	
	/**
	 * Matches on the display name, not the field name, and concatenates without spaces: min 3.5,
	 * max 5.5 and unit "mmol/L" give "3.5~5.5mmol/L".
	 */
	public String getMaxMinByField(String field) {
		// 获取本地数据
		mConfigList = getHisConfig();
				
		// 没有数据时返回null，需要在页面做判断
		if(mConfigList == null) {
			return null;
		}
		for(HisConfig config : mConfigList) {
			if(config.getDisplay().equals(field)) {
				return config.getMin() + "~" + config.getMax() + config.getUnit();
			}
		}
		
		return "";
	}
}
