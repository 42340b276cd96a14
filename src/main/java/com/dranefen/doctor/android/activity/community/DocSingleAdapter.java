/*
 * Renders friend rows with alphabet headers for choosing exactly one doctor. The choice is held as
 * the only element of the application-wide mAddDocForHZ list. Each bind checks the row whose
 * USERID equals that element's, and a click replaces the list's contents with the clicked item and
 * redraws, so the previous choice is unchecked on the next bind.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.FriendListItem;

import java.util.List;

public class DocSingleAdapter extends BaseImageListAdapter {

	private int selectedPosition = -1;

	public DocSingleAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FriendListItem people = (FriendListItem) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
	        convertView = mInflater.inflate(R.layout.listitem_friend, null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.friend_item_select);
			holder.mTvAlpha = (TextView) convertView
					.findViewById(R.id.friend_item_alpha);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.friend_item_name);
			holder.mTvHos = (TextView) convertView
					.findViewById(R.id.friend_item_hos);
			holder.mTvDep = (TextView) convertView
					.findViewById(R.id.friend_item_dep);
			holder.mIVPic = (ImageView) convertView
					.findViewById(R.id.friend_item_avatar);
			holder.mTvPtCount = (TextView) convertView
					.findViewById(R.id.friend_item_count);
			holder.mTvDiscussCount = (TextView) convertView
					.findViewById(R.id.friend_item_discuss_count);
			// The checkbox does not take taps itself; the row listener changes the selection and
			// the redraw sets the check marks.
			holder.mCheckBox.setClickable(false);
			holder.divider = convertView.findViewById(R.id.devide1);
			holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.selector_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.selectLayout.setVisibility(View.VISIBLE);
		String savedFilePath = people.getPIC();
		holder.mIVPic.setImageResource(R.drawable.touxiang_1);
		mImageLoader.DisplayImage(savedFilePath, holder.mIVPic, false, 100, 100);
		holder.mTvName.setText(people.getUSERNAME());
		holder.mTvHos.setText(people.getHOSPITAL());
		holder.mTvDep.setText(people.getDEPARTMENT());
		holder.mTvPtCount.setText(people.getPATIENTSCOUNT());
		holder.mTvDiscussCount.setText(people.getPUBLICDISCOUNT());
		holder.mCheckBox.setVisibility(View.VISIBLE);

		// A header shows where the first letter differs from the previous row's, and row 0 is
		// compared with a single space; the list must be grouped by letter for each header to
		// appear once.
		String currentStr = ((FriendListItem) mDatas.get(position))
				.getFIRSTLETTER();
		String previewStr;
		if ((position - 1) >= 0)
			previewStr = ((FriendListItem) mDatas.get(position - 1))
					.getFIRSTLETTER();
		else
			previewStr = " ";

		if (!previewStr.equals(currentStr)) {
			holder.mTvAlpha.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.mTvAlpha.setText(currentStr);
		} else {
			holder.mTvAlpha.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		
		// An empty list leaves every row unchecked. If the stored doctor has USERID "7", only the
		// row with id "7" is checked.
		if(BaseApplication.getInstance().mAddDocForHZ.size() > 0)
		{
			if(BaseApplication.getInstance().mAddDocForHZ.get(0).getUSERID().equals(people.getUSERID()))
				holder.mCheckBox.setChecked(true);
			else
				holder.mCheckBox.setChecked(false);
		}
		else
		{
			holder.mCheckBox.setChecked(false);
		}		

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder tempHoder = (ViewHolder) v.getTag();
				CheckBox checkBox = tempHoder.mCheckBox;
				// Either branch clears the list and adds this row, so clicking the row that is
				// already chosen keeps it chosen, and the list never holds more than one item.
				if(checkBox.isChecked())
				{
					BaseApplication.getInstance().mAddDocForHZ.clear();
					BaseApplication.getInstance().mAddDocForHZ.add(people);
				}
				else
				{
					BaseApplication.getInstance().mAddDocForHZ.clear();
					BaseApplication.getInstance().mAddDocForHZ.add(people);
				}
				// Redrawing makes every visible row compare itself with the new single entry.
				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView mTvAlpha;
		CheckBox mCheckBox;
		TextView mTvName;
		TextView mTvHos;
		TextView mTvDep;
		TextView mTvPtCount;
		TextView mTvDiscussCount;
		View divider;
		ImageView mIVPic;
		RelativeLayout selectLayout;
	}
}
