/*
 * Binds pushed messages to rows showing a time and, each depending on its own flag, a title, an
 * image, content text and an action link with a divider line. Tapping the action link copies the
 * message's fields into an ArticltCollection. It then opens SystemHelpActivity with TYPE "ARTICLE"
 * and that object as "URL". Each optional part is switched between VISIBLE and GONE on every bind
 * because rows are recycled.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.KidneyMsg;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.imageloader.ImageLoader;

import java.util.List;

public class KidneyMsgAdapter extends BaseImageListAdapter {

	public KidneyMsgAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses the holder from its tag. A new row is inflated without a parent
		// and its views are cached.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.activity_kidney_msg_item,
					null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.txtTime);
			holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.image = (ImageView) convertView.findViewById(R.id.txtImage);
			holder.content = (TextView) convertView
					.findViewById(R.id.txtContent);
			holder.line = convertView.findViewById(R.id.vLine);
			holder.doClick = (TextView) convertView.findViewById(R.id.txtClick);
			convertView.setTag(holder);
		}
		KidneyMsg appInfo = (KidneyMsg) getItem(position);
		// A null item skips all binding, and the view is returned as it is.
		if (appInfo != null) {
			// The message time is in seconds and is converted to milliseconds for
			// Time.formatShortDate.
			holder.time
					.setText(Time.formatShortDate(appInfo.getTime() * 1000L));
			if (appInfo.getHasTitle()) {
				holder.title.setText(appInfo.getTitle());
				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.title.setVisibility(View.GONE);
			}
			if (appInfo.getHasImage()) {
				holder.image.setVisibility(View.VISIBLE);
				// These rows build a new ImageLoader with these arguments on each bind instead of
				// using the inherited mImageLoader.
				ImageLoader imageLoader = new ImageLoader(mContext, 10,0);
				imageLoader.DisplayImage(appInfo.getImageName(), holder.image,
						false,100,100);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			// Content is shown only when getShowContent() is true and the text is non-empty. Both
			// other cases hide it.
			if (appInfo.getShowContent()) {
				if (appInfo.getContent().length() != 0) {
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(appInfo.getContent());
				} else {
					holder.content.setVisibility(View.GONE);
				}
			} else {
				holder.content.setVisibility(View.GONE);
			}
			if (appInfo.getIsClick()) {
				holder.line.setVisibility(View.VISIBLE);
				holder.doClick.setVisibility(View.VISIBLE);
				// The action link is shown together with its divider line; it opens the article
				// whose URL the push stored in id.
				final KidneyMsg msg = appInfo;
				holder.doClick.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The message fields map one to one onto the article, and the message's id
						// becomes the article URL.
						ArticltCollection article = new ArticltCollection();
						article.setCID(msg.getCID());
						article.setTITLE(msg.getTitle());
						article.setMCONTENT(msg.getContent());
						article.setTHUMBURL(msg.getImageName());
						article.setURL(msg.getId());
						article.setCANBECOLLECTED(msg.getIsCanBeColleted());
						Intent intent = new Intent(mContext, SystemHelpActivity.class);
						intent.putExtra("TYPE", "ARTICLE");
						// The whole article travels under the key "URL", so ArticltCollection has
						// to be Serializable or Parcelable for putExtra to accept it.
						intent.putExtra("URL", article);
						mContext.startActivity(intent);
					}
				});
			} else {
				// Rows that are not clickable hide both the divider and the link. A listener left
				// from an earlier bind stays attached but cannot be tapped while the link is GONE.
				holder.line.setVisibility(View.GONE);
				holder.doClick.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView title;
		TextView content;
		ImageView image;
		View line;
		TextView doClick;
	}
}
