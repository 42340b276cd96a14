/*
 * Binds post entries to rows showing the title, a reply and praise count line, and the creation
 * date formatted as year-month-day.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.PostListItem;
import com.dranefen.doctor.android.util.DateUtils;

import java.util.List;

public class ArticleListAdapter extends BaseObjectListAdapter {

	public ArticleListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflating with the parent and false applies the row's layout params from the list
			// without attaching the row to it.
			convertView = mInflater.inflate(R.layout.listitem_article, parent,
					false);
			holder = new ViewHolder();
			holder.article_list_title = (TextView) convertView
					.findViewById(R.id.article_list_title);
			holder.article_list_info = (TextView) convertView
					.findViewById(R.id.article_list_info);
			holder.article_list_time = (TextView) convertView
					.findViewById(R.id.article_list_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PostListItem mArticle = (PostListItem) getItem(position);
		holder.article_list_title.setText(mArticle.getTitle());
		// For example, 3 replies and 5 praises give "3评 5赞".
		holder.article_list_info.setText(mArticle.getReplyNum() + "评 "
				+ mArticle.getPRAISES() + "赞");
		// CDATE is taken as seconds and multiplied into milliseconds, so 1 becomes 1000 ms. The
		// 1000L literal makes the product a long.
		holder.article_list_time.setText(DateUtils.getTimeStr(
				mArticle.getCDATE() * 1000L, "yyyy-MM-dd"));
		return convertView;
	}

	private class ViewHolder {
		TextView article_list_title;
		TextView article_list_info;
		TextView article_list_time;
	}

}
