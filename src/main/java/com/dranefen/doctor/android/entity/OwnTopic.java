/*
 * Serializable topic entry with tags, a title and an abstract, all public and starting as empty
 * strings rather than null.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 自我修养．肾知识实体类
 * 
 */
public class OwnTopic extends Entity implements Serializable {
	// 主题关键字
	public String TAGS = "";
	// 主题标题
	public String TITLE = "";
	// 主题摘要
	public String ABSTRACT = "";

	public String getTAGS() {
		return TAGS;
	}

	public void setTAGS(String tAGS) {
		TAGS = tAGS;
	}

	/**
	 * getTitle and setTitle read and write the TITLE field, and setABSTRACT receives its value
	 * through a parameter named content.
	 */
	public String getTitle() {
		return TITLE;
	}

	public void setTitle(String title) {
		TITLE = title;
	}

	public String getABSTRACT() {
		return ABSTRACT;
	}

	public void setABSTRACT(String content) {
		ABSTRACT = content;
	}

}
