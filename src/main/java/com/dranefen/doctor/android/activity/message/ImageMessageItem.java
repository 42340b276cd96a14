/*
 * Renders an image chat message inside the content container that MessageItem provides.
 * onInitViews inflates the image layout into that container and keeps its ImageView. onFillMessage
 * first shows a placeholder. For sent messages it then decodes a local file under PATH_FILE named
 * by the message content; for received messages it passes the content string to an ImageLoader,
 * which loads it at 200 by 200.
 */
package com.dranefen.doctor.android.activity.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.util.PhotoUtils;

/**
 * 图片消息：发送的图片从本地 PATH_FILE 读取，收到的图片按服务器文件名加载
 */
public class ImageMessageItem extends MessageItem {

	private ImageView mIvImage;

	public ImageMessageItem(Message msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_image, null);
		mLayoutMessageContainer.addView(view);
		mIvImage = (ImageView) view.findViewById(R.id.message_iv_msgimage);
	}

	@Override
	protected void onFillMessage() {
		// The placeholder goes in first, so it stays visible when the local decode returns null or
		// while the loader is still fetching.
		mIvImage.setImageResource(R.drawable.default_pic);
		if (mMsg.getMessageType() == Message.MESSAGE_TYPE.SEND) {
			// 发送时图片以 UUID 名保存在 PATH_FILE 下，消息内容即该文件名
			Bitmap bitmap = PhotoUtils.getBitmapFromFile(BaseApplication.getInstance().PATH_FILE + mMsg.getContent());
			// A null bitmap means the file is missing or unreadable, and the row keeps the
			// placeholder.
			if (bitmap != null) {
				mIvImage.setImageBitmap(bitmap);
			}
		} else {
			// Received messages carry the server-side name in their content, so that string is the
			// loader's key rather than a local path.
			new ImageLoader(mContext, 100, 2).DisplayImage(mMsg.getContent(), mIvImage, false, 200, 200);
		}
	}
}
