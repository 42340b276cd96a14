/*
 * Shows a list of photos as square grid tiles, each sized from the screen width, the column count
 * and a spacing dimension. When the last photo has no original path, that position is drawn as an
 * "add picture" layout wired to addPicListener. Every other position becomes a PhotoItemDelete
 * bound to its photo and to the shared click callback along with its position. The column count is
 * fixed in the constructor before setItemWidth runs, because the width is divided by it.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoItemDelete;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Check;

import java.util.List;

public class DeleteMulPhotoShowAdapter extends BaseAdapter {
	private int horizentalNum = 3;
	protected Context context;
	private List<PhotoModel> photos;
	private int itemWidth;
	private AbsListView.LayoutParams itemLayoutParams;
	private PhotoItemDelete.onItemClickListener mCallback;
	private View.OnClickListener addPicListener;

	private DeleteMulPhotoShowAdapter(Context context, List<PhotoModel> photos) {
		this.context = context;
		this.photos = photos;
	}

	public DeleteMulPhotoShowAdapter(Context context,
			List<PhotoModel> photos, int screenWidth, int horNum, PhotoItemDelete.onItemClickListener callback, View.OnClickListener addPicListener) {
		this(context, photos);
		this.mCallback = callback;
		this.addPicListener = addPicListener;
		// The list size is read only here, so a one-entry list gets one full-width column whatever
		// horNum says, and later changes to the list do not change the count.
		if (photos.size() == 1) {
			horizentalNum = 1;
		} else {
			horizentalNum = horNum;
		}
		setItemWidth(screenWidth);
	}

	public void setItemWidth(int screenWidth) {
		int horizentalSpace = context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing);
		// The spacing appears between columns only, so 3 columns on a 1080 px screen with 12 px
		// spacing give (1080 - 2*12) / 3 = 352 px squares; integer division drops any remainder.
		itemWidth = (screenWidth - (horizentalNum - 1) * horizentalSpace) / horizentalNum;
		itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 最后一项没有图片路径时显示“添加图片”按钮
		if (position == photos.size() - 1
				&& Check.isNull(photos.get(position).getOriginalPath())) {
			// A recycled view is reused only when it is a RelativeLayout; otherwise the add layout
			// is inflated fresh and given the square tile size.
			if (convertView == null || !(convertView instanceof RelativeLayout)) {
				RelativeLayout layoutAddPic = (RelativeLayout) LayoutInflater
						.from(context).inflate(R.layout.view_add_pic, null);
				layoutAddPic.setLayoutParams(itemLayoutParams);
				convertView = layoutAddPic;
			}
			convertView.setOnClickListener(addPicListener);
		} else {
			PhotoItemDelete item = null;
			if (convertView != null && convertView instanceof PhotoItemDelete) {
				item = (PhotoItemDelete) convertView;
			} else {
				item = new PhotoItemDelete(context);
				item.setLayoutParams(itemLayoutParams);
				convertView = item;
			}
			item.setImageDrawable(photos.get(position));
			// The position goes to the callback so that it can tell which photo was tapped.
			item.setOnClickListener(mCallback, position);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
