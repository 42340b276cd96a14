/*
 * Fills the sending row in the same way as the receiving one, but inflates the send message
 * layout. The base class's initViews calls onInitViews, which sets the text and date and, if the
 * message has images, lays out square thumbnails. Each thumbnail opens a photo preview at its
 * index.
 */
package com.dranefen.doctor.android.activity.discovery.askmsg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.AskQuestionReply;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.util.ImgLoader;
import com.dranefen.doctor.android.view.XCFlowLayout;

import java.util.ArrayList;

public class AskQuestionMsgSend extends AskQuestionMsgItem {

	private TextView mContent;
	private TextView mDate;
	private XCFlowLayout mImgs;

	private BaseApplication baseApplication;
	private Context context;

	public AskQuestionMsgSend(AskQuestionReply msg,
			BaseApplication baseApplication, Context context) {
		// The width passed up comes from baseApplication.mWidth. The thumbnail loop measures the
		// screen separately.
		super(msg, context, baseApplication.mWidth);
		this.baseApplication = baseApplication;
		this.context = context;
	}

	@Override
	protected void onInitViews() {
		// The layout is inflated detached and added into the container that the base class found.
		View view = mInflater.inflate(R.layout.message_ask_question_send, null);
		mLayoutMessageContainer.addView(view);
		mContent = (TextView) view.findViewById(R.id.la_content);
		mImgs = (XCFlowLayout) view.findViewById(R.id.layout_imgs);
		mDate = (TextView) view.findViewById(R.id.la_date);

		mContent.setText(mMsg.getCONTENT());
		mDate.setText(Time.longToStrNice(mMsg.getTDATE(), "MM月dd日 HH:mm"));

		if (mMsg.getHAS_IMAGE()) {
			mImgs.setVisibility(View.VISIBLE);
			// Removing old children first keeps repeated setup from doubling the thumbnails.
			mImgs.removeAllViews();
			final ArrayList<PhotoModel> imgs = mMsg.getIMAGES();
			int leftAndRightPadding = 12 * 2;
			int layoutWidth = Case.getScreenWidth(context)
					- leftAndRightPadding - 50;
			int clumnSize = layoutWidth / 6;
			for (int i = 0; i < imgs.size(); i++) {
				// Each listener captures its own index through this final copy.
				final int imgPos = i;
				ImageView ivImg = new ImageView(context);
				LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(
						clumnSize, clumnSize);
				
				lpParams.setMargins(2, 2, 2, 2);
				ivImg.setLayoutParams(lpParams);
				ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImgs.addView(ivImg);
				ImgLoader.setImage(imgs.get(i).getOriginalPath(), ivImg, -1,
						context, 1);
				ivImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The preview receives the full list plus the tapped index, the current
						// user's id and password, and a port.
						Bundle bundle = new Bundle();
						bundle.putSerializable("photos", imgs);
						bundle.putInt("position", imgPos);
						bundle.putString("USER_ID", baseApplication
								.getCurrentUser().getUSERID());
						bundle.putString("USER_PSW", baseApplication
								.getCurrentUser().getPASSWORD());

						bundle.putInt("PORT", 8080);
						CommonUtils.launchActivity(context,
								PhotoPreviewActivity.class, bundle);
					}
				});
			}
		} else {
			// With no images the area is collapsed and emptied.
			mImgs.setVisibility(View.GONE);
			mImgs.removeAllViews();
		}
	}

	/**
	 * Intentionally empty, because binding already happened in onInitViews.
	 */
	@Override
	protected void onFillMessage() {
	}

}
