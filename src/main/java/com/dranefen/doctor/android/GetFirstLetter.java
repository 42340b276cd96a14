package com.dranefen.doctor.android;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音(用系统 ICU 的 Han-Latin 转换),用于按拼音排序、检索和字母索引
 */
public class GetFirstLetter {

	/**
	 * Created on the first HAN character and then reused; every use goes through the synchronized
	 * toPinyin.
	 */
	private static Transliterator sTransliterator;

	/**
	 * 一个汉字的拼音(小写,不带声调),非汉字原样返回
	 */
	private static synchronized String toPinyin(char c) {
		if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
			return String.valueOf(c);
		}
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		// trim drops any spacing the transliteration adds around the syllable.
		return sTransliterator.transliterate(String.valueOf(c)).trim();
	}

	/**
	 * 全拼,如 "张三" 得 "zhangsan"; null 得空串
	 */
	public static String getPingYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				sb.append(toPinyin(str.charAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * 拼音缩写(各字拼音首字母,大写),如 "张三" 得 "ZS"
	 */
	public static String getPYSX(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				String py = toPinyin(str.charAt(i));
				// Empty results are skipped so charAt(0) cannot fail.
				if (py.length() > 0) {
					sb.append(py.charAt(0));
				}
			}
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 索引字母: 首字拼音的首字母(大写),不是字母时为 "#"
	 */
	public static String getPinYinHeadChar(String str) {
		String py = getPingYin(str);
		if (py.length() > 0) {
			char c = Character.toUpperCase(py.charAt(0));
			// Digits, symbols and empty input all give "#"; for example, "3D" gives "#".
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
