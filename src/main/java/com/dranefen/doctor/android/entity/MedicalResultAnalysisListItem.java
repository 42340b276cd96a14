/*
 * Groups a title with a list of MedicalResultAnalysisContent entries. Both have getters only, and
 * DATA stays null until it is filled.
 */
package com.dranefen.doctor.android.entity;

import java.util.List;

/**
 * <article> <br/>
 * 功能、目的、用法等的描述：检验建议信息总实体类 <br/>
 * 思路等的描述：检验建议信息总实体类  <br/>
 * </article>
 */
public class MedicalResultAnalysisListItem extends Entity {

	private String TITLE;

	private List<MedicalResultAnalysisContent> DATA;

	public String getTITLE() {
		return TITLE;
	}

	public List<MedicalResultAnalysisContent> getDATA() {
		return DATA;
	}
}
