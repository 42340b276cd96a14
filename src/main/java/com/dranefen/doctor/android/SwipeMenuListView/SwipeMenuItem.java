package com.dranefen.doctor.android.SwipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项: 背景、图标、宽度(像素)
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	/**
	 * Width in pixels; it sizes this item's view and adds to how far the row can slide.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	@SuppressWarnings("deprecation")
	public void setIcon(int resId) {
		// Loaded from the context's resources at call time, not when the menu is drawn.
		mIcon = mContext.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}
}
