/*
 * ViewPager adapter for a fixed set of three guide images. Each page is created as a
 * center-cropped ImageView and added to the container, then removed again when the pager destroys
 * it.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranefen.doctor.android.R;

/**
 * 引导页图片适配器
 */
public class UserGuideAdapter extends PagerAdapter {

	private static final int[] GUIDE_PICS = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private Context mContext;

	public UserGuideAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return GUIDE_PICS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the ImageView itself, so identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new ImageView is built for each page instance, and no view is cached between calls.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(GUIDE_PICS[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view here matches the addView in instantiateItem, so each page leaves the
		// container once.
		container.removeView((View) object);
	}
}
