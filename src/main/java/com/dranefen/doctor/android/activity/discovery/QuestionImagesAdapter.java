/*
 * Adapts a list of image path strings to a grid, inflating one image cell per entry and loading
 * its picture by path; setItemWidth works out a square cell size for four columns from a given
 * screen width.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranefen.doctor.android.BaseArrayListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.ImgLoader;

import java.util.List;

public class QuestionImagesAdapter extends BaseArrayListAdapter {

	private LinearLayout.LayoutParams itemLayoutParams;
	private int horizentalNum = 4;
	private int itemWidth;
	
	public QuestionImagesAdapter(Context context, List<String> list, int screenWidth) {
		super(context, list);
		setItemWidth(screenWidth);
	}
	
	/**
	 * Column width is the screen width minus three gaps, divided by four; e.g. 1000 px with 8 px
	 * spacing gives (1000 - 24) / 4 = 244 px. It can be called again to recompute after a width
	 * change.
	 */
	public void setItemWidth(int screenWidth){
		int horizentalSpace = mContext.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
		itemWidth = (screenWidth - (horizentalNum - 1)*horizentalSpace)/horizentalNum;
		itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		itemLayoutParams.setMargins(2, 2, 2, 2);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells reuse the ViewHolder stored in their tag, so the view lookup runs once
		// per inflated cell.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_quesstion_imgs,
					null);
			holder = new ViewHolder();
			holder.mIvImage = (ImageView)convertView.findViewById(R.id.question_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each list entry must be a String path for this cast to succeed.
		final String savedFilePath = (String)mDatas.get(position);
		ImgLoader.setImage(savedFilePath, holder.mIvImage, -1, mContext, 0);
		return convertView;
	}

	class ViewHolder {
		ImageView mIvImage;
	}
}
