/*
 * Plain serializable holder for one drug's id, name, description, link, unit and remark, all as
 * text that stays null until its setter runs.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming
 * fields changes it and makes older serialized copies unreadable.
 */
public class DrugInfo implements Serializable {
	private String DRUGID;
	private String DRUGNAME;
	private String DRUGDESC;
	private String DRUGURL;
	private String DRUGUNIT;
	private String REMARK;

	public String getDRUGID() {
		return DRUGID;
	}

	public void setDRUGID(String dRUGID) {
		DRUGID = dRUGID;
	}

	public String getDRUGNAME() {
		return DRUGNAME;
	}

	public void setDRUGNAME(String dRUGNAME) {
		DRUGNAME = dRUGNAME;
	}

	public String getDRUGDESC() {
		return DRUGDESC;
	}

	public void setDRUGDESC(String dRUGDESC) {
		DRUGDESC = dRUGDESC;
	}

	public String getDRUGURL() {
		return DRUGURL;
	}

	public void setDRUGURL(String dRUGURL) {
		DRUGURL = dRUGURL;
	}

	public String getDRUGUNIT() {
		return DRUGUNIT;
	}

	public void setDRUGUNIT(String dRUGUNIT) {
		DRUGUNIT = dRUGUNIT;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}
}
