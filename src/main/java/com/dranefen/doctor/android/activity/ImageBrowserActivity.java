/*
 * Shows one or more images full screen in a ViewPager, with an "n/total" page label. init fills
 * mPaths and the start position from the intent, then the adapter builds one ImageView per path. A
 * path that exists as a local file is decoded through ImageCompres; any other path is handed to
 * ImageLoader. Page changes update the label, and tapping any image finishes the activity.
 */
package com.dranefen.doctor.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.util.ImageCompres;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图
 * extras: image_type = "image_album" 时 path 为本地图片路径列表(ArrayList<String>)、position 为先显示的一张;
 * image_type = "image_photo" 时 path 为一张图: 本地文件路径或服务器文件名
 * 点图片返回
 */
public class ImageBrowserActivity extends BaseActivity {

	private ViewPager mViewPager;
	private TextView mTvPage;
	/**
	 * Starts as an empty list so the single-image branch can add to it; in album mode it is
	 * replaced by the intent's list.
	 */
	private List<String> mPaths = new ArrayList<String>();
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_imagebrowser);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.imagebrowser_pager);
		mTvPage = (TextView) findViewById(R.id.imagebrowser_page);
	}

	@Override
	protected void initEvents() {
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	@Override
	protected void init() {
		if ("image_album".equals(getIntent().getStringExtra("image_type"))) {
			List<String> paths = getIntent().getStringArrayListExtra("path");
			if (paths != null) {
				mPaths = paths;
			}
			// Falls back to the first image when no "position" extra is given.
			mPosition = getIntent().getIntExtra("position", 0);
		} else {
			String path = getIntent().getStringExtra("path");
			if (path != null) {
				// A missing "path" leaves the list empty, so the pager has no pages and the label
				// reads "1/0" while hidden.
				mPaths.add(path);
			}
		}
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setCurrentItem(mPosition);
		// Sets the label for the start page directly instead of relying on the page listener.
		showPage(mPosition);
	}

	private void showPage(int position) {
		// The label is hidden when there is a single image; for the third of five images it reads
		// "3/5".
		mTvPage.setVisibility(mPaths.size() > 1 ? View.VISIBLE : View.GONE);
		mTvPage.setText((position + 1) + "/" + mPaths.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets its own ImageView, which shows the default picture until the real
			// image is set.
			ImageView imageView = new ImageView(mActivityContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageResource(R.drawable.default_pic);
			String path = mPaths.get(position);
			// A local file is decoded on the UI thread. A server file is requested at the screen
			// width by twice that height.
			if (new File(path).exists()) {
				imageView.setImageBitmap(ImageCompres.compressBitmap(path));
			} else {
				// 服务器上的图片,取大图,不做圆角
				new ImageLoader(mActivityContext, 0, 2).DisplayImage(path, imageView, false,
						mScreenWidth, mScreenWidth * 2);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The view is both added to the container and returned as the page key, which lets
			// isViewFromObject match pages by identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view when ViewPager drops that page, so only the pages the pager
			// keeps stay in the container.
			container.removeView((View) object);
		}
	}
}
