/*
 * Adds the two dsDNA readings noted beside the fields to CheckModel; as Number values either can
 * hold an integer or a decimal and stays null when absent.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Dsdna extends CheckModel implements Serializable {
	private Number DSDNAIIF; // 抗双链DNA抗IIF法(%)
	private Number DSDNAELISA; // 抗双链DNA抗ELISA法(U/ML)

	public Number getDSDNAIIF() {
		return DSDNAIIF;
	}

	public void setDSDNAIIF(Number dSDNAIIF) {
		DSDNAIIF = dSDNAIIF;
	}

	public Number getDSDNAELISA() {
		return DSDNAELISA;
	}

	public void setDSDNAELISA(Number dSDNAELISA) {
		DSDNAELISA = dSDNAELISA;
	}

}
