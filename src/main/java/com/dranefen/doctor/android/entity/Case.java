/*
 * Static helpers used across the app. They cover Gson-based JSON field lookup and conversion of a
 * JSON array into objects of a named class, quote stripping, list copying and screen width. They
 * also keep a per-user local record of read articles and run ContentResolver queries that map a
 * picked Uri to a file path and read phone contacts. JSON parse failures are rethrown as
 * IOException, so callers handle one checked type.
 */
package com.dranefen.doctor.android.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.activity.community.ContactInfo;
import com.dranefen.doctor.android.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * JSON、反射建表、屏幕与手机内容的杂项工具
 */
public class Case {

	/**
	 * 取 JSON 对象中一个字段的值: 字符串/数字原样,对象/数组为其 JSON 文本,没有或为 null 时为空串
	 */
	public static String getValueByField(String json, String field) throws IOException {
		JsonObject obj;
		try {
			// getAsJsonObject throws IllegalStateException when the text is valid JSON but not an
			// object, e.g. an array, so both exceptions are wrapped.
			obj = new JsonParser().parse(json).getAsJsonObject();
		} catch (JsonParseException e) {
			throw new IOException(e);
		} catch (IllegalStateException e) {
			throw new IOException(e);
		}
		JsonElement value = obj.get(field);
		if (value == null || value.isJsonNull()) {
			return "";
		}
		// Primitives give their raw text, so {"a":5} yields 5 and {"a":"x"} yields x without
		// quotes, while {"a":[1]} yields [1].
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/**
	 * 把 JSON 数组按类名转成对象列表
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonArray(String json, String className) throws IOException,
			ClassNotFoundException {
		// The class is looked up before the empty check, so an unknown class name throws
		// ClassNotFoundException even for empty JSON.
		Class<?> cls = Class.forName(className);
		List<T> list = new ArrayList<T>();
		// Null, empty or whitespace-only JSON returns an empty list and is not treated as an
		// error.
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		JsonArray array;
		try {
			array = new JsonParser().parse(json).getAsJsonArray();
		} catch (JsonParseException e) {
			throw new IOException(e);
		} catch (IllegalStateException e) {
			throw new IOException(e);
		}
		Gson gson = new Gson();
		for (JsonElement element : array) {
			// Each element is bound to the named class. The cast is unchecked, so a mismatch with
			// T only shows up when callers use the items.
			list.add((T) gson.fromJson(element, cls));
		}
		return list;
	}

	/**
	 * 去掉 JSON 字符串外面的引号
	 */
	public static String jsonStr2Str(String str) {
		// The length check of at least 2 keeps a lone quote character from being taken as both
		// ends. A value with surrounding quotes such as "abc" becomes abc, and anything else is
		// returned unchanged, including null.
		if (str != null && str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);
		}
		return str;
	}

	public static <T> List<T> cloneList(List<T> list) {
		// Shallow copy: a new list with the same element references, so later adds and removes do
		// not touch the source.
		return new ArrayList<T>(list);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 按本地的已读记录(当前用户的 "_readartical" 文件,存文章 CID)标出已读文章;
	 * 列表中已标为已读的文章也记入该记录
	 */
	public static void setReadArticleBg(List<ArticltCollection> list) {
		if (list == null) {
			return;
		}
		Context context = BaseApplication.getInstance();
		// The read record is kept per user in a file named from the current user's id.
		String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_readartical";
		Set<String> readCids = new HashSet<String>();
		String json = FileUtils.readTxtFile(context, fileName);
		if (json != null) {
			try {
				List<String> saved = new Gson().fromJson(json, new TypeToken<List<String>>() {
				}.getType());
				if (saved != null) {
					readCids.addAll(saved);
				}
			} catch (JsonParseException e) {
				// An unreadable record is logged and treated as empty, so the merge below still
				// runs and may overwrite the file.
				e.printStackTrace();
			}
		}
		// The set size before merging is kept so the file is rewritten only when new CIDs were
		// added.
		int count = readCids.size();
		for (ArticltCollection article : list) {
			// Merge runs both ways: articles already marked read add their CID to the set, and
			// unmarked articles whose CID is in the set are marked read.
			if (article.isISREAD()) {
				readCids.add(article.getCID());
			} else if (readCids.contains(article.getCID())) {
				article.setISREAD(true);
			}
		}
		// Example: 3 stored CIDs plus one newly read article gives 4, so the file is rewritten. If
		// nothing new was read the size stays at 3 and nothing is written.
		if (readCids.size() != count) {
			FileUtils.writeTxtFile(context, fileName, new Gson().toJson(readCids));
		}
	}

	/**
	 * 由选取文件返回的 Uri 得到 [文件路径, 文件名]
	 */
	public static List<String> getImageAbsolutePath(Context context, Uri uri) {
		List<String> result = new ArrayList<String>();
		String path = null;
		// file Uris carry the path directly. Other Uris are resolved through the MediaStore DATA
		// column, and path stays null when the query gives no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				// The cursor is closed once the single lookup is done.
				cursor.close();
			}
		}
		result.add(path);
		// The list always holds two entries, path then name. When no path was found both are null.
		result.add(path == null ? null : new File(path).getName());
		return result;
	}

	/**
	 * 读手机通讯录(姓名、号码)
	 */
	public static List<ContactInfo> getPhoneContacts(Context context) {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				// Rows without a number are skipped; the name may still be null.
				if (number == null) {
					continue;
				}
				ContactInfo info = new ContactInfo();
				info.setName(cursor.getString(0));
				info.setPhone(number);
				contacts.add(info);
			}
			// The cursor is closed once every row has been read.
			cursor.close();
		}
		return contacts;
	}
}
