/*
 * Read-only holder for a share's title, body text, image URL and link URL; no setters are
 * declared.
 */
package com.dranefen.doctor.android.entity;

/** 微信分享内容 **/
public class WechatShareContent {
	private String TITLE;
	private String CONTENT;
	private String IMAGEURL;
	private String URL;

	public String getTITLE() {
		return TITLE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public String getIMAGEURL() {
		return IMAGEURL;
	}

	public String getURL() {
		return URL;
	}
}
