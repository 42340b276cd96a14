package com.dranefen.doctor.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 字符串数组与 List 的转换
 */
public class Json_List_trans {

	/**
	 * "[\"a\",\"b\"]" -> [a, b]；空串或无法解析时返回空列表
	 */
	public static List<String> Json2List(String json) {
		List<String> list = null;
		try {
			list = new Gson().fromJson(json, new TypeToken<List<String>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Gson gives null for empty input and a parse error throws; both end up as an empty list.
		if (list == null) {
			list = new ArrayList<String>();
		}
		return list;
	}
}
