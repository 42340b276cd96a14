/*
 * Holds a contact's profile for a friend list, ordered by the pinyin of USERNAME and identified by
 * USERID. Ordering and equality therefore use different fields: two items with the same name
 * pinyin compare as 0 yet are unequal when their ids differ, so a TreeSet keeps only one while a
 * HashSet keeps both. The count and diagnosis getters return display text instead of the stored
 * value.
 */
package com.dranefen.doctor.android.entity;

import com.dranefen.doctor.android.GetFirstLetter;

import java.io.Serializable;

public class FriendListItem extends Entity implements Comparable<FriendListItem>, Serializable {
	private static final long serialVersionUID = 1L;
	public String USERID;
	public String USERNAME;
	public String PIC;
	public String HOSPITAL;
	public String DEPARTMENT;
	public String PROTITLE;
	public String EMAIL;
	public String H_AREA;
	public String PROVINCE;
	public int AUTHSTATE;
	public String FIRSTLETTER;
	public String TEL;
	public String CLINICALDIAGNOSIS;
	/**
	 * Stored as an int, but getPATIENTSCOUNT returns text; the default 0 reads as "无患者".
	 */
	public int PATIENTSCOUNT = 0;
	public int PUBLICDISCOUNT = 0;
	public int CREATEDISCUSSCOUNT = 0;

	public FriendListItem() {

	}

	/**
	 * Sets only the four given fields; the rest stay null or 0, so the count getters report their
	 * zero text.
	 */
	public FriendListItem(String firletter, String username, String hos,
			String dep) {
		FIRSTLETTER = firletter;
		USERNAME = username;
		DEPARTMENT = dep;
		HOSPITAL = hos;
	}

	public String getPUBLICDISCOUNT() {
		// Zero gives "无讨论组"; any other value, negatives included, is joined to "个讨论组", e.g. 3
		// gives "3个讨论组".
		return PUBLICDISCOUNT == 0 ? "无讨论组" : PUBLICDISCOUNT + "个讨论组";
	}

	public void setPUBLICDISCOUNT(int pUBLICDISCOUNT) {
		PUBLICDISCOUNT = pUBLICDISCOUNT;
	}

	public String getCREATEDISCUSSCOUNT() {
		// Same rule as getPUBLICDISCOUNT, applied to CREATEDISCUSSCOUNT.
		return CREATEDISCUSSCOUNT == 0 ? "无讨论组" : CREATEDISCUSSCOUNT + "个讨论组";
	}

	public void setCREATEDISCUSSCOUNT(int cREATEDISCUSSCOUNT) {
		CREATEDISCUSSCOUNT = cREATEDISCUSSCOUNT;
	}

	public int getAUTHSTATE() {
		return AUTHSTATE;
	}

	public void setAUTHSTATE(int aUTHSTATE) {
		AUTHSTATE = aUTHSTATE;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
	}

	public String getH_AREA() {
		return H_AREA;
	}

	public void setH_AREA(String h_AREA) {
		H_AREA = h_AREA;
	}

	public String getPATIENTSCOUNT() {
		// Same pattern as the discussion counts: 0 gives "无患者", 12 gives "12例患者".
		return PATIENTSCOUNT == 0 ? "无患者" : PATIENTSCOUNT + "例患者";
	}

	public void setPATIENTSCOUNT(int pATIENTSCOUNT) {
		PATIENTSCOUNT = pATIENTSCOUNT;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public String getUserId() {
		return USERID;
	}

	public String getUserName() {
		return USERNAME;
	}

	public String getPic() {
		return PIC;
	}

	public String getFIRSTLETTER() {
		return FIRSTLETTER;
	}

	public void setFIRSTLETTER(String fIRSTLETTER) {
		FIRSTLETTER = fIRSTLETTER;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String uSERNAME) {
		USERNAME = uSERNAME;
	}

	public String getPIC() {
		return PIC;
	}

	public void setPIC(String pIC) {
		PIC = pIC;
	}

	public String getHOSPITAL() {
		return HOSPITAL;
	}

	public void setHOSPITAL(String hOSPITAL) {
		HOSPITAL = hOSPITAL;
	}

	public String getDEPARTMENT() {
		return DEPARTMENT;
	}

	public void setDEPARTMENT(String dEPARTMENT) {
		DEPARTMENT = dEPARTMENT;
	}

	public String getPROTITLE() {
		return PROTITLE;
	}

	public void setPROTITLE(String pROTITLE) {
		PROTITLE = pROTITLE;
	}

	public String getTEL() {
		return TEL;
	}

	public void setTEL(String tEL) {
		TEL = tEL;
	}

	public String getCLINICALDIAGNOSIS() {
		// Null and empty both fall back to "无病种"; whitespace-only text is returned unchanged.
		return CLINICALDIAGNOSIS == null || CLINICALDIAGNOSIS.length() == 0 ? "无病种" : CLINICALDIAGNOSIS;
	}

	public void setCLINICALDIAGNOSIS(String cLINICALDIAGNOSIS) {
		CLINICALDIAGNOSIS = cLINICALDIAGNOSIS;
	}

	public String getNamePinyin() {
		// Recomputed on each call, so every compareTo converts both names again.
		return GetFirstLetter.getPingYin(USERNAME);
	}

	@Override
	public int compareTo(FriendListItem another) {
		// Orders by String.compareTo on the pinyin strings, which compares UTF-16 code units
		// rather than using a locale collator.
		return this.getNamePinyin().compareTo(another.getNamePinyin());
	}

	/**
	 * Two items are equal when their USERID matches. The cast throws ClassCastException for other
	 * types, and a null USERID throws NullPointerException. hashCode follows USERID.
	 */
	@Override
	public boolean equals(Object o) {
		return this.getUSERID().equals(((FriendListItem) o).getUSERID());
	}

	@Override
	public int hashCode() {
		// A null USERID hashes to 0, and equal ids hash alike, keeping this consistent with
		// equals.
		return USERID == null ? 0 : USERID.hashCode();
	}
}
