/*
 * Binds each ArticltCollection in the list to a row showing its title, its heat followed by "人气",
 * and a thumbnail. Child views are cached in a ViewHolder stored in the row's tag. Both text
 * colours and the image are set on every bind, because recycled rows still hold the values of the
 * article they showed before.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Entity;

import java.util.List;

public class DiscoveryArticalAdapter extends BaseImageListAdapter {
	public DiscoveryArticalAdapter(BaseApplication application,
                                   Context context, List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ArticltCollection artical = (ArticltCollection) getItem(position);
		 ViewHolder holder;
		 // A new row is inflated only when there is nothing to recycle; its holder is stored in
		 // the tag so that later binds can skip the findViewById calls.
		 if (convertView == null){
	            convertView = mInflater.inflate(R.layout.listitem_discovery_artical, null);
	            holder = new ViewHolder();
	            holder.mTVContent = (TextView) convertView.findViewById(R.id.discovery_artical_title);
				holder.mTVHot = (TextView) convertView.findViewById(R.id.discovery_artical_hot);
				holder.mIVPic = (ImageView) convertView.findViewById(R.id.discovery_artical_pic);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
		 holder.mTVContent.setText(artical.getTITLE());
		 // intValue drops any fraction, so a heat of 12.7 would show as "12人气".
		 holder.mTVHot.setText(artical.getHEAT().intValue()+"人气");

		 // Both branches set the colour, because a recycled row would otherwise keep the read
		 // colour of its previous article.
		 if (artical.isISREAD()){
			 holder.mTVContent.setTextColor(mContext.getResources().getColor(R.color.has_read_artical));
			 holder.mTVHot.setTextColor(mContext.getResources().getColor(R.color.has_read_artical));
		 }else {
			 holder.mTVContent.setTextColor(mContext.getResources().getColor(R.color.font_normal));
			 holder.mTVHot.setTextColor(mContext.getResources().getColor(R.color.font_normal));
		 }
		 
		 String savedFilePath = artical.getTHUMBURL();//缩略图地址
		 // The placeholder is set first, so a recycled row does not show the previous article's
		 // picture while the new thumbnail loads.
		 holder.mIVPic.setImageResource(R.drawable.default_pic);
		 mImageLoader.DisplayImage(savedFilePath,holder.mIVPic,false,100,100);

		 return convertView;
	}
	@Override
	public Object getItem(int position) {
		// This override only passes the call on to the base adapter.
		return super.getItem(position);
	}

	class ViewHolder {
		TextView mTVContent;
		TextView mTVHot;
		ImageView mIVPic;
	}

}
