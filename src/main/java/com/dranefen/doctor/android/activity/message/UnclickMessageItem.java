/*
 * Renders an article-style card taken from the push data's content entity, showing a title, body
 * text and an optional thumbnail. onInitViews reads the entity, binds the texts and enables the
 * thumbnail only when it has a URL. onFillMessage loads the image, and tapping the thumbnail opens
 * it full screen in the image browser.
 */
package com.dranefen.doctor.android.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.imageloader.ImageLoader;

public class UnclickMessageItem extends MessageItem implements View.OnLongClickListener, View.OnClickListener
{
	private ImageView imgThumb;
	private TextView txtTitle;
	private TextView txtContent;
    private Context context;
	private ArticltCollection contentEntity;

	public UnclickMessageItem(Message msg, Context con)
	{
		super(msg, con);
        context = con;
	}

	protected void onInitViews()
	{
		View viewMessage = mInflater.inflate(R.layout.message_unclick, null);
        mLayoutMessageContainer.addView(viewMessage);
		
		txtTitle = (TextView) viewMessage.findViewById(R.id.txtTitle);
		txtContent = (TextView) viewMessage.findViewById(R.id.txtContent);
		imgThumb = (ImageView) viewMessage.findViewById(R.id.imgThumb);

		// Requires a push payload with a content entity. The field set here is also read by
		// onFillMessage and onClick, so both depend on onInitViews having run first.
		contentEntity = mMsg.getmPushMsg().getData().getCONTENTENTITY();
		txtTitle.setText(contentEntity.getTITLE());
		txtContent.setText(contentEntity.getMCONTENT());
        String thumbUrl = contentEntity.getTHUMBURL();
        // A null or empty URL leaves the thumbnail's visibility as the layout sets it and attaches
        // no listeners, so onClick cannot fire.
        if(thumbUrl != null && !thumbUrl.isEmpty()){
            imgThumb.setVisibility(View.VISIBLE);
			imgThumb.setOnClickListener(this);
			imgThumb.setOnLongClickListener(this);
        }
	}

	protected void onFillMessage()
	{
        // Called without checking the URL, so it also runs when the thumbnail was never made
        // visible.
        new ImageLoader(mContext, 100, 0).DisplayImage(contentEntity.getTHUMBURL(),  imgThumb, false, 100, 100);
	}

	@Override
	public void onClick(View v) {
		// Passes the thumbnail URL as the path to view; the cast below requires mContext to be an
		// Activity.
		Intent intent = new Intent(mContext, ImageBrowserActivity.class);
        intent.putExtra("image_type", "image_photo");
        intent.putExtra("path", contentEntity.getTHUMBURL());
        // The item is hosted in a chat screen: patient, doctor or group chat.
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.zoom_enter, 0);
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

}
