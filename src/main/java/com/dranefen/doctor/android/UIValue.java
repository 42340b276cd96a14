/*
 * Holds one value with a changed flag that SetValue raises and ClearChangeState lowers after the
 * caller has handled the change.
 */
package com.dranefen.doctor.android;

/**
 * 类描述:UI界面的值点击，改变，刷新。
 */
public class UIValue<T> {
	private T mValueT;
	private Boolean mValueChanged = false;

	/**
	 * 得到值
	 */
	public T GetValue() {
		return mValueT;
	}

	/**
	 * 设置值
	 * 
	 * @param valueT
	 */
	public void SetValue(T valueT) {
		// While the stored value is null, every call counts as a change, even one that sets null
		// again.
		if (mValueT == null || !mValueT.equals(valueT)) {
			mValueT = valueT;
			mValueChanged = true;
		}
	}

	/**
	 * 清除变更状态
	 */
	public void ClearChangeState() {
		mValueChanged = false;
	}

	/**
	 * 确定值是否为变更值
	 * 
	 * @return true改变，false未改变
	 */
	public Boolean GetChangedState() {
		return mValueChanged;
	}

}
