/*
 * Holds one contact row: a user id, photo, name, phone, a state code and the pinyin-style initials
 * used for sorting. setPhone removes every space, so a null phone throws NullPointerException.
 * setAllFirstLetter also derives firstLetter from the first character, so "ZSF" gives "Z", and an
 * empty string throws. compareTo orders contacts lexicographically by allFirstLetter, so that
 * field must be set on both contacts before sorting.
 */
package com.dranefen.doctor.android.activity.community;

import com.dranefen.doctor.android.entity.Entity;

public class ContactInfo extends Entity implements Comparable<ContactInfo> {

	private String USERID = "";
	private String PIC = null;
	private String name = null;
	private String TEL = null;
	private String firstLetter = null;
	private String allFirstLetter = null;
	private int STATE = -1;

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		STATE = sTATE;
	}

	public String getPhoto() {
		return PIC;
	}

	public void setPhoto(String photo) {
		this.PIC = photo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return TEL;
	}

	public void setPhone(String phone) {
		this.TEL = phone.replace(" ", "");
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getAllFirstLetter() {
		return allFirstLetter;
	}

	public void setAllFirstLetter(String allFirstLetter) {
		this.allFirstLetter = allFirstLetter;
		this.setFirstLetter(allFirstLetter.substring(0, 1));
	}

	@Override
	public int compareTo(ContactInfo another) {
		return this.getAllFirstLetter().compareTo(another.getAllFirstLetter());
	}

}
