package com.dranefen.doctor.android;

import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.entity.Symptoms;
import com.dranefen.doctor.android.entity.WarnDetailItem;

import java.util.Comparator;

/**
 * 按日期排序:
 * new ComparatorDumpItem(true/false) 检验记录(CheckModel)按 TDATE 升序/降序;
 * new ComparatorDumpItem(TYPE_SYMPTOMS) 症状、new ComparatorDumpItem(TYPE_WARN) 预警,按日期从新到旧
 */
public class ComparatorDumpItem implements Comparator<Object> {

	private static final int TYPE_CHECK = 0;
	private static final int TYPE_SYMPTOMS = 10000;
	private static final int TYPE_WARN = 10001;

	private int mType;
	private boolean mIsAsc;

	public ComparatorDumpItem(boolean isAsc) {
		mType = TYPE_CHECK;
		mIsAsc = isAsc;
	}

	/**
	 * Any type other than TYPE_SYMPTOMS or TYPE_WARN falls back to CheckModel dates; this form
	 * always sorts newest first.
	 */
	public ComparatorDumpItem(int type) {
		mType = type;
		mIsAsc = false;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		long l;
		long r;
		// Elements must be of the class that matches mType, or the cast throws ClassCastException.
		switch (mType) {
		case TYPE_SYMPTOMS:
			l = date(((Symptoms) lhs).getTDATE());
			r = date(((Symptoms) rhs).getTDATE());
			break;
		case TYPE_WARN:
			l = ((WarnDetailItem) lhs).getTDate();
			r = ((WarnDetailItem) rhs).getTDate();
			break;
		default:
			l = date(((CheckModel) lhs).getTDATE());
			r = date(((CheckModel) rhs).getTDATE());
			break;
		}
		// Compared explicitly rather than subtracted, since the difference of two longs does not
		// fit an int.
		int result = l < r ? -1 : (l == r ? 0 : 1);
		return mIsAsc ? result : -result;
	}

	private static long date(Long time) {
		// A missing date counts as 0, so such items end up last when sorting newest first.
		return time == null ? 0 : time;
	}
}
