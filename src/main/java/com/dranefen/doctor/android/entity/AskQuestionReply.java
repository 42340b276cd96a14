/*
 * Holds one reply in a question thread: its RID and TID, TDATE, CONTENT, TYPE, image flag and
 * images. It also carries isFirst and isLast flags, both false by default.
 */
package com.dranefen.doctor.android.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.photoselector.model.PhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AskQuestionReply extends Entity implements Serializable {
	private Boolean isFirst = false;
	public Boolean getIsFirst() {
		return isFirst;
	}


	public void setIsFirst(Boolean isFirst) {
		this.isFirst = isFirst;
	}


	public Boolean getIsLast() {
		return isLast;
	}


	public void setIsLast(Boolean isLast) {
		this.isLast = isLast;
	}


	private Boolean isLast=false;
	private String RID;
	private Long TDATE;
	private String CONTENT;
	private String TID;
	private int TYPE;
	private int HAS_IMAGE;
	private String IMAGES;

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		RID = rID;
	}

	public Long getTDATE() {
		return TDATE;
	}

	public void setTDATE(Long tDATE) {
		TDATE = tDATE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}

	/**
	 * Any non-zero HAS_IMAGE reads as true.
	 */
	public boolean getHAS_IMAGE() {
		return HAS_IMAGE != 0;
	}

	public void setHAS_IMAGE(int hAS_IMAGE) {
		HAS_IMAGE = hAS_IMAGE;
	}


	/**
	 * Parses IMAGES as a JSON array of strings and wraps each entry in a PhotoModel in array
	 * order, so ["x.png","y.png"] gives two models.
	 */
	public ArrayList<PhotoModel> getIMAGES() {
		ArrayList<String> jarr = new Gson().fromJson(IMAGES,new TypeToken<List<String>>(){}.getType());
		ArrayList<PhotoModel> pms=new ArrayList<PhotoModel>();
		 for (String string : jarr)
		 {
			 pms.add(new PhotoModel(string)) ;
		 }
		 return  pms;
	}

	public void setIMAGES(String iMAGES) {
		IMAGES = iMAGES;
	}
	
}
