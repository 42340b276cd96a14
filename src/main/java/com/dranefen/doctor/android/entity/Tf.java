package com.dranefen.doctor.android.entity;

import java.io.Serializable;

/**
 * 甲状腺功能
 * 
 * @ClassName: Tf
 * @Package com.dranefen.doctor.android.entity
 */
public class Tf extends CheckModel implements Serializable {
	/**
	 * TT3
	 */
	private Number TT3;
	/**
	 * TT4
	 */
	private Number TT4;
	/**
	 * FT3
	 */
	private Number FT3;
	/**
	 * F4
	 */
	private Number F4;
	/**
	 * TSH
	 */
	private Number TSH;

	/**
	 * @return the tT3
	 */
	public Number getTT3() {
		return TT3;
	}

	/**
	 * @param tT3
	 *            the tT3 to set
	 */
	public void setTT3(Number tT3) {
		TT3 = tT3;
	}

	/**
	 * @return the tT4
	 */
	public Number getTT4() {
		return TT4;
	}

	/**
	 * @param tT4
	 *            the tT4 to set
	 */
	public void setTT4(Number tT4) {
		TT4 = tT4;
	}

	/**
	 * @return the fT3
	 */
	public Number getFT3() {
		return FT3;
	}

	/**
	 * @param fT3
	 *            the fT3 to set
	 */
	public void setFT3(Number fT3) {
		FT3 = fT3;
	}

	/**
	 * @return the f4
	 */
	public Number getF4() {
		return F4;
	}

	/**
	 * @param f4
	 *            the f4 to set
	 */
	public void setF4(Number f4) {
		F4 = f4;
	}

	/**
	 * @return the tSH
	 */
	public Number getTSH() {
		return TSH;
	}

	/**
	 * @param tSH
	 *            the tSH to set
	 */
	public void setTSH(Number tSH) {
		TSH = tSH;
	}
}
