/*
 * Renders a push message whose content is an article as a tappable card with a title, text, date
 * and optional thumbnail. onInitViews inflates the card and reads the article entity from the push
 * payload. onFillMessage uses that entity to load the thumbnail, and onClick passes it to
 * SystemHelpActivity, so onInitViews must run before both.
 */
package com.dranefen.doctor.android.activity.message;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.imageloader.ImageLoader;

/**
 * @describe描述: 这个是可以点击的MessageItem
 */

public class CanClickMessageItem extends MessageItem implements View.OnLongClickListener, View.OnClickListener {
	private ImageView imgThumb;
	private TextView txtTitle;
	private TextView txtContent;
	private TextView txtDate;
	private LinearLayout layoutReadAll;
	private Context context;
	/**
	 * Taken from the push payload in onInitViews; it is null until then.
	 */
	private ArticltCollection contentEntity;

	public CanClickMessageItem(Message msg, Context con) {
		super(msg, con);
		context = con;
	};

	@Override
	protected void onInitViews() {

		View view = mInflater.inflate(R.layout.message_canclick, null);
		mLayoutMessageContainer.addView(view);

		layoutReadAll = (LinearLayout) view.findViewById(R.id.layougReadAll);
		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		txtContent = (TextView) view.findViewById(R.id.txtContent);
		txtDate = (TextView) view.findViewById(R.id.txtDate);
		imgThumb = (ImageView) view.findViewById(R.id.imgThumb);

		contentEntity = mMsg.getmPushMsg().getData().getCONTENTENTITY();
		
		

		txtTitle.setText(contentEntity.getTITLE());
		txtContent.setText(contentEntity.getMCONTENT());
		String thumbUrl = contentEntity.getTHUMBURL();
		// The thumbnail view is made visible only for a non-empty URL; otherwise it keeps its
		// layout visibility.
		if (thumbUrl != null && !thumbUrl.isEmpty()) {
			imgThumb.setVisibility(View.VISIBLE);
		}
		mLayoutMessageContainer.setOnClickListener(this);
		mLayoutMessageContainer.setOnLongClickListener(this);
		mLayoutMessageContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records the raw screen position of each press in BaseApplication; returning
				// false leaves the event to the click and long-click handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					BaseApplication.getInstance().mX = event.getRawX();
					BaseApplication.getInstance().mY = event.getRawY();

					event.getX();
					event.getY();

				}
				return false;
			}
		});
		
		
		// The message's own date (its time is in seconds), in the same form as today's date.
		txtDate.setText(Time.dateToStr(Time.long2Date(mMsg.getTime()), Time.DATE_STR_CHN_YMD));
	}

	@Override
	protected void onFillMessage() {

		// Loads the thumbnail into imgThumb at 100 by 100.
		new ImageLoader(mContext, 100, 0).DisplayImage(contentEntity.getTHUMBURL(), imgThumb, false,100,100);

	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves a long press unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(context , SystemHelpActivity.class);
		i.putExtra("TYPE" , "ARTICLE");
		// The extra holds the article entity itself, not a URL string, and the opened screen is
		// told through "TYPE" that it is an ARTICLE.
		i.putExtra("URL" , contentEntity);
		context.startActivity(i);
	}

}
