/*
 * Holds the full data of a forum post, including its author as a FriendListItem. Image URLs are
 * parsed from the IMGCOLLECT JSON text on each call to getImages, and getCDATE returns CREATE_TIME
 * minus 28800.
 */
package com.dranefen.doctor.android.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PostDetail extends Entity {
	
	private FriendListItem USERINFO;
	private int P_ID;
	private String TITLE;
	private String CONTENT;
	private String IMGCOLLECT;
	private long CREATE_TIME;
	private int SCAN_NUM;
	private int REPLY_NUM;
	private int PRAISES;
	private int HAS_IMAGE;
	private int B_ID;	
	public  int getPID() {
		return P_ID;
	}
	public String getTitle() {
		return TITLE;
	}
	public String getContent() {
		return CONTENT;
	}
	public long getCDATE() {
		// Subtracts a fixed 28800 from the stored value, e.g. 100000 returns 71200.
		return CREATE_TIME-28800;
	}
	public int getSCANNUM() {
		return SCAN_NUM;
	}
	public int getReplyNum() {
		return REPLY_NUM;
	}
	public int getPRAISES() {
		return PRAISES;
	}
	public boolean getHasImage() {
		return HAS_IMAGE == 1;
	}
	public List<String> getImages() {
		try {
			// IMGCOLLECT must be a JSON array of strings. A new list is built on every call.
			JSONArray js = new JSONArray(IMGCOLLECT);
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < js.length(); i++) {
				list.add(js.getString(i));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException; the trace is printed and callers get null rather
		// than an empty list.
		return null;
	}
	public FriendListItem getUserInfo() {
		return USERINFO;
	}	
}
