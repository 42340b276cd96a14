/*
 * Carries three urine albumin results as a CheckModel; values are boxed Number, so each stays null
 * until set, and getALBUMIN/setALBUMIN read and write the field U_ALBUMIN.
 */
package com.dranefen.doctor.android.entity;

import java.io.Serializable;

public class Upe extends CheckModel implements Serializable
{
	private Number SMP;// 秒尿白蛋白
	private Number U_ALBUMIN;// 尿微量白蛋白
	private Number BMP;// 昼尿白

	public Number getSMP() {
		return SMP;
	}

	public void setSMP(Number SMP) {
		this.SMP = SMP;
	}

	public Number getALBUMIN() {
		return U_ALBUMIN;
	}

	public void setALBUMIN(Number ALBUMIN) {
		this.U_ALBUMIN = ALBUMIN;
	}

	public Number getBMP() {
		return BMP;
	}

	public void setBMP(Number BMP) {
		this.BMP = BMP;
	}
}
