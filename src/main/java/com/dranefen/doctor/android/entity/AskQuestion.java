/*
 * Models one question thread as a serializable entity. It holds the asker's text, the person the
 * question is for, the assigned doctor's info, the state and rating, the images and the list of
 * replies. Most accessors pass values through unchanged, but several getters reshape them for
 * display: timestamps become month-day strings, HAS_IMAGE becomes a boolean, FOR_GENDER becomes a
 * Chinese label and the IMAGES JSON text becomes PhotoModel objects. compareTo lets a list of
 * questions be sorted by LAST_UPDATE_DATE.
 */
package com.dranefen.doctor.android.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.photoselector.model.PhotoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AskQuestion extends Entity implements Serializable,
		Comparable<AskQuestion> {

	/**
	 * TID and DID start as empty strings rather than null, so equals can be called on them until a
	 * setter stores null.
	 */
	private String TID = "";
	private String PID;
	private String CONTENT;
	private int HAS_IMAGE = 0;
	
	private String FOR_NAME;
	private String FOR_GENDER = "m";
	private int FOR_AGE;

	private String DID = "";
	/**
	 * STATE starts at -1 and EVALUATE_LEVEL at 1 until a setter replaces them.
	 */
	private int STATE = -1;
	private int EVALUATE_LEVEL = 1;
	private String EVALUATE_CONTENT;
	private long LAST_UPDATE_DATE = 0;

	private String IMAGES;
	private Long TDATE;

	private int HAS_NEW_ASK;
	private int HAS_NEW_REPLY;

	private long LAST_ASK_DATE = 0;
	private long LAST_REPLY_DATE = 0;

	/**
	 * Starts as a new FriendListItem, so getDOCTORINFO returns non-null until setDOCTORINFO stores
	 * null.
	 */
	private FriendListItem DOCTORINFO = new FriendListItem();

	public FriendListItem getDOCTORINFO() {
		return DOCTORINFO;
	}

	public void setDOCTORINFO(FriendListItem dOCTORINFO) {
		DOCTORINFO = dOCTORINFO;
	}

	public void setLAST_ASK_DATE(long lAST_ASK_DATE) {
		LAST_ASK_DATE = lAST_ASK_DATE;
	}

	public void setLAST_REPLY_DATE(long lAST_REPLY_DATE) {
		LAST_REPLY_DATE = lAST_REPLY_DATE;
	}

	public void setLAST_UPDATE_DATE(long lAST_UPDATE_DATE) {
		LAST_UPDATE_DATE = lAST_UPDATE_DATE;
	}

	/**
	 * Starts as an empty list. getREPLYCOLLECTION returns this same list, so adding to the result
	 * changes this question.
	 */
	private List<AskQuestionReply> REPLYCOLLECTION = new ArrayList<AskQuestionReply>();

	public List<AskQuestionReply> getREPLYCOLLECTION() {
		return REPLYCOLLECTION;
	}

	public void setREPLYCOLLECTION(List<AskQuestionReply> rEPLYCOLLECTION) {
		REPLYCOLLECTION = rEPLYCOLLECTION;
	}

	public String getLAST_UPDATE_DATE() {
		// Passes the raw field to the formatter as is, unlike getLAST_ASK_DATE, which multiplies
		// its field by 1000 first. The pattern yields month, day, hour and minute.
		return Time.longToStrNice(LAST_UPDATE_DATE, "MM月dd日 HH:mm");
	}

	public long getLAST_UPDATE_DATE_Long() {
		return LAST_UPDATE_DATE;
	}

	public void setLAST_UPDATE_DATE(Long lAST_UPDATE_DATE) {
		LAST_UPDATE_DATE = lAST_UPDATE_DATE;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String tID) {
		TID = tID;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getTDATE() {
		return Time.longToStrNice(TDATE, "MM月dd日 HH:mm");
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

	public boolean getHAS_IMAGE() {
		// Any non-zero flag counts as having images, so 1 and 2 both give true.
		return HAS_IMAGE != 0 ? true : false;
	}

	public void setHAS_IMAGE(int hAS_IMAGE) {
		HAS_IMAGE = hAS_IMAGE;
	}

	/**
	 * IMAGES holds a JSON array of strings, e.g. ["a.jpg","b.jpg"], which becomes two PhotoModel
	 * entries. If IMAGES is null or empty, Gson returns null and an empty list is returned.
	 */
	public ArrayList<PhotoModel> getIMAGES() {
		ArrayList<String> jarr = new Gson().fromJson(IMAGES,
				new TypeToken<List<String>>() {
				}.getType());
		ArrayList<PhotoModel> pms = new ArrayList<PhotoModel>();
		if (jarr == null) {
			return pms;
		}
		for (String string : jarr) {
			pms.add(new PhotoModel(string));
		}
		return pms;
	}

	public void setIMAGES(String iMAGES) {
		IMAGES = iMAGES;
	}

	public String getFOR_NAME() {
		return FOR_NAME;
	}

	public void setFOR_NAME(String fOR_NAME) {
		FOR_NAME = fOR_NAME;
	}

	public String getFOR_GENDER() {
		// Only the exact string "m" maps to 男. Any other stored code, such as "f" or "", maps to
		// 女.
		return FOR_GENDER.equals("m") ? "男" : "女";
	}

	public void setFOR_GENDER(String fOR_GENDER) {
		FOR_GENDER = fOR_GENDER;
	}

	public int getFOR_AGE() {
		return FOR_AGE;
	}

	public void setFOR_AGE(int fOR_AGE) {
		FOR_AGE = fOR_AGE;
	}

	public String getDID() {
		return DID;
	}

	public void setDID(String dID) {
		DID = dID;
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		STATE = sTATE;
	}

	public int getEVALUATE_LEVEL() {
		return EVALUATE_LEVEL;
	}

	public void setEVALUATE_LEVEL(int eVALUATE_LEVEL) {
		EVALUATE_LEVEL = eVALUATE_LEVEL;
	}

	public String getEVALUATE_CONTENT() {
		return EVALUATE_CONTENT;
	}

	public void setEVALUATE_CONTENT(String eVALUATE_CONTENT) {
		EVALUATE_CONTENT = eVALUATE_CONTENT;
	}

	public String getLAST_ASK_DATE() {
		// stored in seconds, formatted from milliseconds
		return Time.longToStr(LAST_ASK_DATE * 1000, "MM月dd日");
	}

	public void setLAST_ASK_DATE(Long lAST_ASK_DATE) {
		LAST_ASK_DATE = lAST_ASK_DATE;
	}

	/**
	 * Returns the raw value without formatting, boxed from a primitive field, so it is never null.
	 */
	public Long getLAST_REPLY_DATE() {
		return LAST_REPLY_DATE;
	}

	public void setLAST_REPLY_DATE(Long lAST_REPLY_DATE) {
		LAST_REPLY_DATE = lAST_REPLY_DATE;
	}

	public int getHAS_NEW_ASK() {
		return HAS_NEW_ASK;
	}

	public void setHAS_NEW_ASK(int hAS_NEW_ASK) {
		HAS_NEW_ASK = hAS_NEW_ASK;
	}

	public int getHAS_NEW_REPLY() {
		return HAS_NEW_REPLY;
	}

	public void setHAS_NEW_REPLY(int hAS_NEW_REPLY) {
		HAS_NEW_REPLY = hAS_NEW_REPLY;
	}

	@Override
	public int compareTo(AskQuestion another) {
		// newest update first
		Long lTime = getLAST_UPDATE_DATE_Long();
		Long rTime = another.getLAST_UPDATE_DATE_Long();
		// The arguments are swapped: with this at 100 and another at 200, Double.compare(200, 100)
		// returns 1, so this sorts after the newer item.
		return Double.compare(Double.valueOf(rTime), Double.valueOf(lTime));
	}
}
