/*
 * Binds each pending registration to a row that shows an avatar, a display name and the
 * registration date. The avatar first gets a gender placeholder, and then the inherited image
 * loader is given the user's picture path for the same view. The name comes from the shared
 * follow-up patient list in BaseApplication when a patient there has the same user ID. Otherwise
 * it comes from the registration's own user info.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.AddRegistionInfoListItem;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.view.CircleImageView;

import java.util.List;

/**
 * 添加进行挂号的消息列表适配器
 * 
 */
public class AddRegListAdapter extends BaseImageListAdapter {

	public AddRegListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The row is inflated without a parent. Each later bind reuses the holder stored in
			// the view's tag instead of calling findViewById again.
			convertView = mInflater.inflate(R.layout.listitem_addreg, null);
			holder = new ViewHolder();
			holder.mCivPic = (CircleImageView) convertView.findViewById(R.id.pic);
			holder.mTvName = (TextView) convertView.findViewById(R.id.name);
			holder.mTvInfo = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddRegistionInfoListItem addreg = (AddRegistionInfoListItem) getItem(position);
		String savedFilePath = addreg.getUSERINFO().getPIC();
		// Only the exact value "m" picks the male placeholder, and every other value, an empty
		// string included, picks the female one.
		if (addreg.getUSERINFO().getGENDER().equals("m")) {
			holder.mCivPic.setImageResource(R.drawable.touxiang_m);
		} else {
			holder.mCivPic.setImageResource(R.drawable.touxiang_f);
		}
		mImageLoader.DisplayImage(savedFilePath, holder.mCivPic, false,100,100);
		String str = null;
		String uid = addreg.getUSERINFO().getUSERID();
		List<PatientListItem> uData = BaseApplication.getInstance().mSuiFang;
		// The list is scanned in order and the loop breaks on the first patient with the same
		// USERID, so later duplicates are never used.
		for (int i = 0; i < BaseApplication.getInstance().mSuiFang.size(); i++) {
			if (uData.get(i).getUSERID().equals(uid)) {
				// Both names present gives "name(nickname)", for example USERNAME "Zhang" and
				// NICKNAMEFORDOC "Z" give "Zhang(Z)". If only one is present, that one is used
				// alone, and if neither is, the raw user ID is shown.
				if (IsNotNull(uData.get(i).getNICKNAMEFORDOC())
						&& IsNotNull(uData.get(i).getUSERNAME())) {
					str = uData.get(i).getUSERNAME() + "("
							+ uData.get(i).getNICKNAMEFORDOC() + ")";
				} else if (IsNotNull(uData.get(i).getNICKNAMEFORDOC())) {
					str = uData.get(i).getNICKNAMEFORDOC();
				} else if (IsNotNull(uData.get(i).getUSERNAME())) {
					str = uData.get(i).getUSERNAME();
				} else {
					str = addreg.getUSERINFO().getUSERID();
				}
				holder.mTvName.setText(str);
				break;
			}

		}
		
		// str stays null only when no follow-up patient matched.
		if (str == null) {
			holder.mTvName.setText(addreg.getUSERINFO().getUSERNAME());
		}
		holder.mTvInfo.setText(addreg.getTDATE());
		return convertView;
	}

	class ViewHolder {
		CircleImageView mCivPic;
		TextView mTvName;
		TextView mTvInfo;
	}
	/**
	 * This is true only for a non-null string with at least one non-whitespace character, so "  "
	 * counts as empty.
	 */
	public boolean IsNotNull(String str) {
		return (str != null && str.trim().length() != 0);
	}

}
