/*
 * Wraps one SharedPreferences file, named "Kidney" unless a name is given, with typed setters and
 * getters. Each setter opens a fresh editor, writes one value (or every key of a JSONObject) and
 * commits synchronously. Getters return a fixed default for a missing key. Exceptions are printed
 * and swallowed, so a failed write is silent and a failed read returns the getter's initial value.
 */
package com.dranefen.doctor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 本地配置信息
 */
public class LocalCache {
	/**
	* 本地数据缓存简单操作
	 */
	private SharedPreferences mySharedPreferences;
	/**
	 * Overwritten by every setter, so it only ever holds the most recent editor.
	 */
	private SharedPreferences.Editor mEditor;
	private final String mDefaultName="Kidney";
	public LocalCache(Context context) {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file if another process changed
		// it.
		mySharedPreferences = context.getSharedPreferences(mDefaultName, Context.MODE_MULTI_PROCESS);
	}
	public LocalCache(Context context,String name) {
		mySharedPreferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 存储string
	 */
	public void setString(String key,String value){
		try {
			mEditor =mySharedPreferences.edit();
			mEditor.putString(key,value);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 存储boolean
	 */
	public void setBoolean(String key,boolean value){
		try {
			mEditor =mySharedPreferences.edit();
			mEditor.putBoolean(key,value);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 存储int
	 */
	public void setInt(String key,int value){
		try {
			mEditor =mySharedPreferences.edit();
			mEditor.putInt(key,value);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 存储long
	 */
	public void setLong(String key,long value){
		try {
			mEditor =mySharedPreferences.edit();
			mEditor.putLong(key, value);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 存储String数组（以Set形式存储）
	 */
	public void setLongArray(String key,String[] value){
		// Building the set sits outside the try, so a null array throws to the caller. Duplicates
		// collapse and order is lost, e.g. {"a","b","a"} is stored as {"a","b"}.
		Set<String> strSet = new HashSet<String>(Arrays.asList(value));
		try {
			mEditor =mySharedPreferences.edit();
			mEditor.putStringSet(key, strSet);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 存储float
	 */
	public void setFloat(String key,float value){
		try {
			mEditor =mySharedPreferences.edit();
			mEditor.putFloat(key,value);
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 存储Json，每个键值按字符串存储
	 */
	public void set(JSONObject data){
		// Every value is written as a string, so a JSON number 5 is stored as "5" and must be read
		// with getString. All keys go in one commit, and an exception before it writes none of
		// them.
		try {
			mEditor =mySharedPreferences.edit();
			Iterator<String> jsona = data.keys();
			while(jsona.hasNext()){
				String key = jsona.next();
				String value = data.getString(key);
				mEditor.putString(key, value);
			}
			mEditor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 读取String，默认值为空字符串
	 */
	public String getString(String key){
		// Returns "" for a missing key but null if the read throws, e.g. when the stored value is
		// not a String.
		String result = null;
		try {
			result = mySharedPreferences.getString(key, "");
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 读取boolean 并且提供默认-default值
	 */
	public boolean getBoolean(String key){
		boolean result=false;
		try {
			result = mySharedPreferences.getBoolean(key, false);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 读取int 并且提供默认-default值
	 */
	public int getInt(String key){
		int result=0;
		try {
			result = mySharedPreferences.getInt(key, 0);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 读取Long 并且提供默认-default值
	 */
	public long getLong(String key){
		long result=0;
		try {
			result = mySharedPreferences.getLong(key, 0);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 读取Float 并且提供默认-default值
	 */
	public float getFloat(String key){
		// Float.MIN_VALUE is the smallest positive float, about 1.4E-45, not a negative sentinel.
		float result=Float.MIN_VALUE;
		try {
			result = mySharedPreferences.getFloat(key, Float.MIN_VALUE);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * key for APPinfo
	 */
	public static final String KEY_APP_NAME = "appName";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_LOGIN_TIME = "login";
	public static final String KEY_LOGIN_ARRAY = "loginArray";
	public static final String KEY_LOGOUT_TIME = "logout";
	public static final String KEY_LOGOUT_MSG = "logout_msg";
	public static final String KEY_LOGOUT_AUTO = "logout_stat";
	public static final String KEY_ASK_MSG = "ask_msg";
	public static final String KEY_ALLOW_NOTICE="allowNotice";
	public static final String KEY_ALLOW_NOTICE_SOUND="allowNoticeSound";
	public static final String KEY_ALLOW_NEWS="allowNews";

}
