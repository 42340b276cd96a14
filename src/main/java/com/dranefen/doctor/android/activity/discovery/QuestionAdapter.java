package com.dranefen.doctor.android.activity.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.AskQuestion;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.util.ImgLoader;
import com.dranefen.doctor.android.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows for AskQuestion items: time, masked asker, content, state and thumbnail images.
 */
public class QuestionAdapter extends BaseObjectListAdapter {

    @SuppressWarnings("unchecked")
    public QuestionAdapter(BaseApplication application, Context context,
                           List<? extends Entity> list) {
        super(application, context, list);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder;

        // New rows inflate the layout and cache their views in a ViewHolder; recycled rows reuse
        // the holder from the tag.
        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.listitem_question, parent,
                    false);

            viewHolder = new ViewHolder();

            viewHolder.mTvTime = (TextView) contentView
                    .findViewById(R.id.question_time);

            viewHolder.mTvFor = (TextView) contentView
                    .findViewById(R.id.question_for);

            viewHolder.mTvTittle = (TextView) contentView
                    .findViewById(R.id.question_tittle);

            viewHolder.mTvState = (TextView) contentView
                    .findViewById(R.id.question_state);

            viewHolder.mImgs = (XCFlowLayout) contentView.findViewById(R.id.question_imgs);

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        final AskQuestion item = (AskQuestion) getItem(position);

        if(item.getDID().equals("DOCABC")) {

        }

        //更新时间
        viewHolder.mTvTime.setText(item.getTDATE());

        //for
        String mInfo = item.getFOR_NAME().subSequence(0, 1) + "** " + item.getFOR_GENDER() + " " + item.getFOR_AGE() + "岁";
        // Shows only the first character of the name followed by "**", then gender and age.
        viewHolder.mTvFor.setText(mInfo);

        //内容
        viewHolder.mTvTittle.setText(item.getCONTENT());

        //状态
        viewHolder.mTvState.setText(
                item.getSTATE()==-1?
                "待解决":(item.getSTATE()==0?"解决中":"已解决"));

        // State -1 is pending, 0 is in progress, and any other value counts as solved. Text and
        // colour use the same mapping.
        if (item.getSTATE() == -1) {
            viewHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.question_unsolved));
        } else if (item.getSTATE() == 0) {
            viewHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.question_solving));
        } else {
            viewHolder.mTvState.setTextColor(mContext.getResources().getColor(R.color.question_solved));
        }

        //图片
        if(item.getHAS_IMAGE())
        {
            viewHolder.mImgs.setVisibility(View.VISIBLE);
            // Recycled rows still hold the previous item's thumbnails, so they are cleared before
            // rebuilding.
            viewHolder.mImgs.removeAllViews();
            final ArrayList<PhotoModel> imgs=item.getIMAGES();
            // Screen width minus 74 px, split into 6 square cells. For example, 1080 gives 1006 /
            // 6 = 167 px per side, plus 2 px margins on each side.
            int mClumnWidth=Case.getScreenWidth(mContext)-24-50;
            int mClumnSize=mClumnWidth/6;
            for(int i=0;i<imgs.size();i++) {
                // Each listener captures its own index so the preview opens at the tapped image.
                final int imgPos=i;
                ImageView ivImg=new ImageView(mContext);
                LinearLayout.LayoutParams lpParams=new LinearLayout.LayoutParams(mClumnSize,mClumnSize);
                lpParams.setMargins(2,2,2,2);
                ivImg.setLayoutParams(lpParams);
                ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.mImgs.addView(ivImg);
                ImgLoader.setImage(imgs.get(i).getOriginalPath(), ivImg, -1, mContext, 1);
                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("photos", imgs);
                        bundle.putInt("position", imgPos);
                        bundle.putString("USER_ID",mApplication.getCurrentUser().getUSERID());
                        bundle.putString("USER_PSW",mApplication.getCurrentUser().getPASSWORD());
                        bundle.putInt("PORT", 8080);
                        CommonUtils.launchActivity(mContext, PhotoPreviewActivity.class, bundle);
                    }
                });
            }
        } else {
            // Also cleared here so a hidden layout keeps no images from a recycled row.
            viewHolder.mImgs.setVisibility(View.GONE);
            viewHolder.mImgs.removeAllViews();
        }


        // Set on every bind so a recycled row opens its current item, not an earlier one.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity; the result comes back with request
                // code 1.
                Intent intent = new Intent(mContext, QuestionDetailActivity.class);
                intent.putExtra("question", item);
                ((Activity) mContext).startActivityForResult(intent, 1);
            }
        });
        return contentView;
    }

    private class ViewHolder {
        TextView mTvTime;
        TextView mTvFor;
        TextView mTvTittle;
        TextView mTvState;
        XCFlowLayout mImgs;
    }

}
