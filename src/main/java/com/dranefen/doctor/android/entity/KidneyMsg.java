/*
 * Holds one feed item: a title, an optional image name, paragraph content, an id and a CID, plus
 * Boolean flags for showing the title, image and content, for clicking, and for collecting. It is
 * Serializable, and compareTo sorts items by their time value with the newest first.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 肾友圈返回实体类
 * 
 */
public class KidneyMsg extends Entity implements Serializable,
		Comparable<KidneyMsg> {
	/**
	 * A new item shows its title and content, has no image, is not clickable and can be collected;
	 * content starts as an empty string rather than null.
	 */
	private String imageName;
	private String title;
	// 段落
	private String content = "";
	// 放回图片和主题的条目
	private Boolean hasTitle=true;
	private Boolean hasImage = false;
	// 放回段落的条目
	private Boolean showContent = true;
//	是否点击跳转点击
	private Boolean isClick = false;
//	判断是否能被收藏
	private Boolean isCanBeColleted = true;
	
//	文章的CID
	private String CID;
	
	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public Boolean getIsCanBeColleted() {
		return isCanBeColleted;
	}

	public void setIsCanBeColleted(Boolean isCanBeColleted) {
		this.isCanBeColleted = isCanBeColleted;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Boolean getHasTitle() {
		return hasTitle;
	}

	public void setHasTitle(Boolean hasTitle) {
		this.hasTitle = hasTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String id;

	public Boolean getIsClick() {
		return isClick;
	}

	public void setIsClick(Boolean isClick) {
		this.isClick = isClick;
	}

	public Boolean getShowContent() {
		return showContent;
	}

	public void setShowContent(Boolean showContent) {
		this.showContent = showContent;
	}

	public Boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(Boolean hasImage) {
		this.hasImage = hasImage;
	}

	private Long time;

	public long getTime() {
		return time;
	}

	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Compares the other item's time against this one's, which reverses the natural order so
	 * larger times come first. For example, with times 200 and 100, the item at 200 sorts before
	 * the item at 100. getTime unboxes the Long field, so each item needs setTime before sorting.
	 */
	@Override
	public int compareTo(KidneyMsg another) {
		// 根据时间来排序
		return Long.valueOf(another.getTime()).compareTo(
				Long.valueOf(this.getTime()));
	}

}
