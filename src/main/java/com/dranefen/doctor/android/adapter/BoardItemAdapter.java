/*
 * Supplies board tiles to an adapter view. Each tile shows an icon, a title, an ID text, a news
 * badge and an optional message line. The list passed to the constructor is held as given and read
 * directly by getCount, getItem and getView, so its size and order set what is shown.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.BoardItem;
import com.dranefen.doctor.android.view.HandyTextView;

import java.util.List;

public class BoardItemAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy, so changes made to it appear on the next refresh of
	 * the adapter view.
	 */
	private List<BoardItem> boards;
	private LayoutInflater inflater;
	private int margin;

	public BoardItemAdapter(Context context, List<BoardItem> icons, int margin) {
		inflater = LayoutInflater.from(context);
		boards = icons;
		this.margin = margin;
	}

	@Override
	public int getCount() {
		return boards.size();
	}

	@Override
	public Object getItem(int position) {
		return boards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int height = (int) (parent.getHeight() / 2.5) - margin;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, height);
		if (convertView == null) {
			// Only a new tile looks up its child views. A recycled tile gets them back from the
			// tag.
			convertView = inflater.inflate(R.layout.item_board, parent, false);
			holder = new ViewHolder();
			holder.iv_boardIcon = (ImageView) convertView
					.findViewById(R.id.iv_menu_icon);
			holder.tv_boardTitle = (TextView) convertView
					.findViewById(R.id.tv_menu_title);
			holder.tv_boardMsg = (TextView) convertView
					.findViewById(R.id.tv_menu_msg);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_menu_id);
			holder.tv_menu_news = (HandyTextView) convertView
					.findViewById(R.id.tv_menu_news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BoardItem item = boards.get(position);
		// boardIconRes is used as a drawable resource ID.
		holder.iv_boardIcon.setImageResource(item.boardIconRes);
		holder.tv_boardTitle.setText(item.boardTitle);
		holder.tv_id.setText(item.boardId);
		holder.tv_menu_news.setText(item.boardNews);
		// Only "0" hides the badge. Any other value sets it back to VISIBLE, so a recycled tile that
		// once showed "0" shows its count again.
		if ("0".equals(item.boardNews)) {
			holder.tv_menu_news.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_menu_news.setVisibility(View.VISIBLE);
		}
		// An empty message removes the line with GONE so it takes no space, while the badge above
		// uses INVISIBLE and keeps its space. Both branches set visibility because tiles are
		// recycled.
		if (item.boardMsg.length() == 0) {
			holder.tv_boardMsg.setVisibility(View.GONE);
		} else {
			holder.tv_boardMsg.setVisibility(View.VISIBLE);
			holder.tv_boardMsg.setText(item.boardMsg);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_id;
		ImageView iv_boardIcon;
		TextView tv_boardTitle, tv_boardMsg;
		HandyTextView tv_menu_news;
	}

}
