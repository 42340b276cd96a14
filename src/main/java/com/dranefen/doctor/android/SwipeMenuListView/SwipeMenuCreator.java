/*
 * Callback interface whose one method receives a SwipeMenu to fill in.
 */
package com.dranefen.doctor.android.SwipeMenuListView;

/**
 * 创建SwipeMenu的回调
 * @ClassName SwipeMenuCreator
 * 
 */
public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
