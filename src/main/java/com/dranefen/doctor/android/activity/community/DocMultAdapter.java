/*
 * Renders friend rows with optional alphabet headers and a checkbox, and keeps the selection in
 * application-wide collections instead of in the adapter. mType picks the collection: 0 uses
 * mAddDoctors, 1 uses the id list mDiscussMembers together with mDiscussMembers_Info, and 2 uses
 * the list stored under key "1" in mShareMap plus the add-members activity's counter. Every row
 * click flips the checkbox, adds or removes the item in the chosen collection, and calls
 * notifyDataSetChanged, so each getView rebuilds the check state from that shared data. Header
 * placement compares each row's first letter with the previous row's, so the list must already be
 * grouped by that letter.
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
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.FriendListItem;

import java.util.ArrayList;
import java.util.List;

public class DocMultAdapter extends BaseImageListAdapter {

	private int selectedPosition = -1;
	/**
	 * When false, no alphabet header or divider is shown, whatever the letters are.
	 */
	private boolean mAlphaVisible = true;

	public DocMultAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	public DocMultAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas, int type) {
		super(application, context, datas, type);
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
			holder.mTvAlpha = (TextView) convertView
					.findViewById(R.id.friend_item_alpha);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.friend_item_select);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.friend_item_name);
			holder.mTvHos = (TextView) convertView
					.findViewById(R.id.friend_item_hos);
			holder.mTvDep = (TextView) convertView
					.findViewById(R.id.friend_item_dep);
			holder.mTvPtCount = (TextView) convertView
					.findViewById(R.id.friend_item_count);
			holder.mTvDiscussCount = (TextView) convertView
					.findViewById(R.id.friend_item_discuss_count);
			holder.mIVPic = (ImageView) convertView
					.findViewById(R.id.friend_item_avatar);
			// The checkbox ignores taps itself; only the row's click listener toggles it, so the
			// checkbox and the shared collection change together.
			holder.mCheckBox.setClickable(false);
			holder.divider = convertView.findViewById(R.id.devide1);
			holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.selector_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Forced visible on every bind, because recycled views are reused.
		holder.selectLayout.setVisibility(View.VISIBLE);
		
		String savedFilePath = people.getPIC();
		holder.mIVPic.setImageResource(R.drawable.touxiang_1);
		mImageLoader.DisplayImage(savedFilePath, holder.mIVPic, false, 100, 100);
		holder.mTvName.setText(people.getUSERNAME());
		holder.mTvHos.setText(people.getHOSPITAL());
		holder.mTvDep.setText(people.getDEPARTMENT());
		holder.mTvPtCount.setText(people.getPATIENTSCOUNT());
		holder.mTvDiscussCount.setText(people.getPUBLICDISCOUNT());

		// A header appears at the first row of each letter group. With a previous letter of "A"
		// and a current letter of "B", header "B" is shown; two "B" rows in a row hide the second
		// one's header. Row 0 is compared with a single space, so it shows its header unless its
		// own letter is a space.
		String currentStr = ((FriendListItem) mDatas.get(position))
				.getFIRSTLETTER();
		String previewStr;
		if ((position - 1) >= 0)
			previewStr = ((FriendListItem) mDatas.get(position - 1))
					.getFIRSTLETTER();
		else
			previewStr = " ";
		if (mAlphaVisible) {
			if (!previewStr.equals(currentStr)) {
				holder.mTvAlpha.setVisibility(View.VISIBLE);
				holder.mTvAlpha.setText(currentStr);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.mTvAlpha.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}
		} else {
			holder.mTvAlpha.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}

		// In mode 0 the headers and dividers are hidden after the block above, so mAlphaVisible
		// has no effect here.
		if (mType == 0) {

			// The first letter is recomputed from the name and stored on the item. The header
			// check above already read the old value, so a changed letter only shows on a later
			// redraw.
			people.setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(people
					.getUSERNAME()));
			holder.mTvAlpha.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);

			// contains uses FriendListItem equality. Existing friends and the current user get the
			// unselectable drawable and a disabled row, and a disabled view does not pass clicks
			// to its listener.
			if (BaseApplication.getInstance().mFriends.contains(people)
					|| BaseApplication.getInstance().mCurrentUser.getUSERID()
							.equals(people.getUSERID())) {
				holder.mCheckBox.setButtonDrawable(BaseApplication
						.getInstance().getResources()
						.getDrawable(R.drawable.item_unselectable));
				convertView.setEnabled(false);
			} else {
				holder.mCheckBox.setButtonDrawable(BaseApplication
						.getInstance().getResources()
						.getDrawable(R.drawable.bg_checkbox_button));
				convertView.setEnabled(true);
			}

			// Selected rows get a green background; unselected rows reset it, so a recycled view
			// does not keep the green.
			if (BaseApplication.getInstance().mAddDoctors.contains(people)) {
				holder.mCheckBox.setChecked(true);
				convertView.setBackgroundColor(BaseApplication.getInstance()
						.getResources().getColor(R.color.green));
			} else {
				holder.mCheckBox.setChecked(false);
				convertView.setBackgroundColor(BaseApplication.getInstance()
						.getResources().getColor(android.R.color.transparent));
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder tempHoder = (ViewHolder) v.getTag();
					CheckBox checkBox = tempHoder.mCheckBox;
					// The checkbox is flipped first, and its new state then decides between add
					// and remove.
					checkBox.setChecked(!checkBox.isChecked());

					if (checkBox.isChecked())
						BaseApplication.getInstance().mAddDoctors.add(people);
					else
						BaseApplication.getInstance().mAddDoctors
								.remove(people);
					// The redraw makes every visible row re-read mAddDoctors, so the checkbox and
					// background update together.
					notifyDataSetChanged();

				}
			});
		} else if (mType == 1) {

			people.setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(people
					.getUSERNAME()));

			// In discussion mode, members already in mDiscussMembersDone and the current user
			// cannot be toggled.
			if (BaseApplication.getInstance().mDiscussMembersDone
					.contains(people.getUSERID())
					|| BaseApplication.getInstance().mCurrentUser.getUSERID()
							.equals(people.getUSERID())) {
				holder.mCheckBox.setButtonDrawable(BaseApplication
						.getInstance().getResources()
						.getDrawable(R.drawable.item_unselectable));
				convertView.setEnabled(false);
			} else {
				holder.mCheckBox.setButtonDrawable(BaseApplication
						.getInstance().getResources()
						.getDrawable(R.drawable.bg_checkbox_button));
				convertView.setEnabled(true);
			}

			if (BaseApplication.getInstance().mDiscussMembers.contains(people
					.getUSERID())) {
				holder.mCheckBox.setChecked(true);
			} else {
				holder.mCheckBox.setChecked(false);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ViewHolder tempHoder = (ViewHolder) v.getTag();
					CheckBox checkBox = tempHoder.mCheckBox;
					checkBox.setChecked(!checkBox.isChecked());

					if (checkBox.isChecked()) {
						// Ids are inserted at the front while the full items are appended at the
						// end, so the two lists are kept in opposite orders.
						BaseApplication.getInstance().mDiscussMembers.add(0,
								people.getUSERID());
						BaseApplication.getInstance().mDiscussMembers_Info
								.add(people);
					} else {
						BaseApplication.getInstance().mDiscussMembers
								.remove(people.getUSERID());
						BaseApplication.getInstance().mDiscussMembers_Info
								.remove(people);
					}
					notifyDataSetChanged();
				}
			});
		} else if (mType == 2) {
			// 分享

			people.setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(people
					.getUSERNAME()));

			// When no list exists under "1", the empty list here is only used to draw unchecked
			// boxes; it is not stored.
			List<FriendListItem> tempList = (List<FriendListItem>) BaseApplication.getInstance().mShareMap
					.get("1");
			if (tempList == null)
				tempList = new ArrayList<FriendListItem>();

			if (tempList.contains(people)) {
				holder.mCheckBox.setChecked(true);
			} else {
				holder.mCheckBox.setChecked(false);
			}
			holder.mCheckBox.setVisibility(View.VISIBLE);
			convertView.setEnabled(true);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ViewHolder tempHoder = (ViewHolder) v.getTag();
					CheckBox checkBox = tempHoder.mCheckBox;
					checkBox.setChecked(!checkBox.isChecked());

					if (checkBox.isChecked()) {
						// The list is fetched again at click time and put back under "1", so the
						// first selection creates the map entry.
						List<FriendListItem> tempList = (List<FriendListItem>) BaseApplication
								.getInstance().mShareMap.get("1");
						if (tempList == null)
							tempList = new ArrayList<FriendListItem>();
						tempList.add(people);
						BaseApplication.getInstance().mShareMap.put("1",
								tempList);
						// The activity's counter moves by one in step with each add or remove,
						// then setRightCount is called so the activity can show the new count.
						BaseApplication.getInstance().mAddMembersActivity.count++;
						BaseApplication.getInstance().mAddMembersActivity
								.setRightCount();
					} else {
						List<FriendListItem> tempList = (List<FriendListItem>) BaseApplication
								.getInstance().mShareMap.get("1");
						if (tempList == null)
							tempList = new ArrayList<FriendListItem>();
						tempList.remove(people);
						BaseApplication.getInstance().mShareMap.put("1",
								tempList);
						BaseApplication.getInstance().mAddMembersActivity.count--;
						BaseApplication.getInstance().mAddMembersActivity
								.setRightCount();
					}
					notifyDataSetChanged();
				}
			});
		}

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

	/**
	 * Takes effect the next time rows are bound; callers need a data-set change for visible rows
	 * to update.
	 */
	public void setAlphaVisible(boolean b) {
		this.mAlphaVisible = b;
	}
}
