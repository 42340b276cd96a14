/*
 * Binds a list of AskQuestion entries to rows that show a masked asker line, a status label and
 * date sharing one color, and an optional grid of square thumbnails. getView reuses rows through a
 * ViewHolder kept in each view's tag, so every field it touches is set on both sides of each
 * condition. Tapping a thumbnail opens PhotoPreviewActivity with the whole image list and the
 * tapped index. Tapping the row starts QuestionDetailActivity for a result and, when the question
 * has a pending follow-up, lowers the per-user follow-up count kept in LocalCache.
 */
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
import com.dranefen.doctor.android.util.ImgLoader;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生答复提问 适配器
 */
public class ReplyQuestionListAdapter extends BaseObjectListAdapter
{

	private Context context;
	private BaseApplication baseApplication;
	/**
	 * getCount, getItem and getView all read this reference rather than anything held by the base
	 * class.
	 */
	private List<AskQuestion> dialogs;
	/**
	 * Number of thumbnails fitted across one row of the image grid.
	 */
	private int clumnCount = 6;
	/**
	 * Margin in pixels applied to every side of each thumbnail; it also enters the width
	 * calculation in getView.
	 */
	private int imgMargin = 2;
	/**
	 * Read once in the constructor; thumbnail size is derived from it on every bind.
	 */
	private int screenWidth;

	/**
	 * Caches the views found in a newly inflated row; it is stored as the row's tag so a recycled
	 * row skips the findViewById lookups.
	 */
	class ViewHolder
	{

		TextView mState; // 状态 未解决 解决中 已评价
		TextView mContent; // 问题内容
		XCFlowLayout mImgs; // 问题图片
		TextView mFor; // 提问人信息 代替
		TextView mDate; // 修改时间
		View lineTop; // 顶部分隔线
		View lineBottom;// 底部分割线
		LinearLayout mLayoutDetail; // 主布局
		View point; // 消息点
	}

	/**
	 * 初始化
	 */
	public ReplyQuestionListAdapter(Context context,
			BaseApplication applicationContext, List<AskQuestion> appList)
	{
		super(applicationContext, context, appList);
		this.context = context;
		baseApplication = applicationContext;
		dialogs = appList;
		screenWidth = Case.getScreenWidth(context);
	}

	@Override
	public int getCount()
	{
		return dialogs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dialogs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it does not stay with a question if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.listitem_replyquestion,
					null);
			holder = new ViewHolder();

			holder.mFor = (TextView)convertView.findViewById(R.id.la_for);
			holder.mDate = (TextView)convertView.findViewById(R.id.la_date);
			holder.mContent = (TextView)convertView.findViewById(R.id.la_content);
			holder.mImgs = (XCFlowLayout)convertView.findViewById(R.id.question_imgs);
			holder.mLayoutDetail = (LinearLayout)convertView.findViewById(R.id.layout_details);
			holder.mState = (TextView) convertView.findViewById(R.id.la_state);
			holder.lineTop = (View) convertView.findViewById(R.id.view_line_top);
			holder.lineBottom = (View) convertView
					.findViewById(R.id.view_line_bottom);
			holder.point = convertView.findViewById(R.id.view_point);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, and the row is returned as it was inflated or last
		// bound.
		final AskQuestion appInfo = dialogs.get(position);
		if (appInfo != null)
		{
			// Keeps only the first character of the name, e.g. name "张三", gender "男", age 30 gives
			// "张** 男 30岁 "; an empty FOR_NAME makes substring throw.
			holder.mFor.setText(new StringBuilder(String.valueOf(appInfo
					.getFOR_NAME().substring(0, 1))).append("**")
					.append(" ").append(appInfo.getFOR_GENDER()).append(" ")
					.append(appInfo.getFOR_AGE()).append("岁 ").toString());
			holder.mContent.setText(appInfo.getCONTENT());
			String strState;
			int iColor;
			// Both branches give the same mapping: -1 and any unknown value read as unsolved, 0 as
			// solving, and 1 and 2 share the no-comment color with different labels.
			if (appInfo.getDID().equals(baseApplication.getCurrentUser().getUSERID()))
			{
				switch (appInfo.getSTATE())
				{
					case -1: // 未解决
						strState = "未解决";
						iColor = context.getResources().getColor(R.color.question_unsolved);
						break;
					case 0: // 解决中
						strState = "解决中";
						iColor = context.getResources().getColor(R.color.question_solving);
						break;
					case 1:// 未评价
						strState = "未评价";
						iColor = context.getResources().getColor(R.color.question_nocomment);
						break;
					case 2:// 已评价
						strState = "已评价";
						iColor = context.getResources().getColor(R.color.question_nocomment);
						break;
					default:
						strState = "未解决";
						iColor = context.getResources().getColor(R.color.question_unsolved);
						break;
				}
			} else
			{
				switch (appInfo.getSTATE())
				{
					case -1: // 未解决
						strState = "未解决";
						iColor = context.getResources().getColor(R.color.question_unsolved);
						break;
					case 0: // 解决中
						strState = "解决中";
						iColor = context.getResources().getColor(R.color.question_solving);
						break;
					case 1:// 未评价
						strState = "未评价";
						iColor = context.getResources().getColor(R.color.question_nocomment);
						break;
					case 2:// 已评价
						strState = "已评价";
						iColor = context.getResources().getColor(R.color.question_nocomment);
						break;
					default:
						strState = "未解决";
						iColor = context.getResources().getColor(R.color.question_unsolved);
						break;
				}
			}
			// A pending follow-up overrides whatever label and color the state produced; the dot
			// background is set in both cases because the row may be recycled.
			if (appInfo.getHAS_NEW_ASK() > 0)
			
			{
				strState = "有追问";
				iColor = context.getResources().getColor(R.color.red);
				holder.point.setBackground(baseApplication.getResources().getDrawable(R.drawable.point_unread));
			} else
			{
				holder.point.setBackground(baseApplication.getResources().getDrawable(R.drawable.point_gray));
			}
			holder.mState.setText(strState);
			holder.mDate.setText(appInfo.getLAST_UPDATE_DATE());
			holder.mState.setTextColor(iColor);
			holder.mDate.setTextColor(iColor);
			// Dividers are hidden above the first row and below the last, and set visible
			// otherwise so a recycled edge row does not keep them hidden.
			if (position == 0)
				holder.lineTop.setVisibility(View.INVISIBLE);
			else
				holder.lineTop.setVisibility(View.VISIBLE);
			if (position == (dialogs.size() - 1))
			{
				holder.lineBottom.setVisibility(View.INVISIBLE);
			} else
			{
				holder.lineBottom.setVisibility(View.VISIBLE);
			}
			if (appInfo.getHAS_IMAGE())
			{
				holder.mImgs.setVisibility(View.VISIBLE);
				// Clearing first stops a recycled row from piling new thumbnails onto the ones
				// from its earlier question.
				holder.mImgs.removeAllViews();
				final ArrayList<PhotoModel> imgs = appInfo.getIMAGES();

				// Worked example with a 1080 px screen: 1080 - 6*2*2 - 50 = 1006, so each
				// thumbnail is 1006 / 6 = 167 px square, or 171 px with its margins.
				int layoutWidth = screenWidth - clumnCount * imgMargin * 2 - 50;
				int clumnSize = layoutWidth / clumnCount;
				for (int i = 0; i < imgs.size(); i++)
				{
					// Copies the loop index into a final local so each click listener keeps its
					// own position.
					final int imgPos = i;
					ImageView ivImg = new ImageView(context);
					LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(
							clumnSize, clumnSize);
					lpParams.setMargins(imgMargin, imgMargin, imgMargin,
							imgMargin);
					ivImg.setLayoutParams(lpParams);
					ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

					holder.mImgs.addView(ivImg);
					ImgLoader.setImage(imgs.get(i).getOriginalPath(), ivImg,
							-1, context, 1);
					ivImg.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Bundle bundle = new Bundle();
							bundle.putSerializable("photos", imgs);
							// 传递大图集合，以及当前第一张图片的位置
							bundle.putInt("position", imgPos);
							// The current user's id and password and a port go into the bundle for
							// the preview screen.
							bundle.putString("USER_ID", baseApplication.getCurrentUser().getUSERID());
							bundle.putString("USER_PSW", baseApplication.getCurrentUser().getPASSWORD());
							bundle.putInt("PORT", 8080);
							CommonUtils.launchActivity(context,
									PhotoPreviewActivity.class, bundle);
						}
					});
				}
			} else
			{
				holder.mImgs.setVisibility(View.GONE);
				holder.mImgs.removeAllViews();
			}
			holder.mLayoutDetail.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, QuestionDetailActivity.class);
					intent.putExtra("question", appInfo);
					((Activity) context).startActivityForResult(intent, 2);
					// The counter key is the user id followed by "ask_msg", e.g. user "u1" uses
					// "u1ask_msg", and each qualifying tap subtracts one.
					if (appInfo.getHAS_NEW_ASK() > 0)
					{
						LocalCache mLc = new LocalCache(BaseApplication
							.getInstance().getApplicationContext());
						int askMsgCount = mLc.getInt(BaseApplication.getInstance().mCurrentUser
							.getUSERID() + "ask_msg");
						mLc.setInt(BaseApplication.getInstance().mCurrentUser
							.getUSERID() + "ask_msg", askMsgCount - 1);
					}
				}
			});
		}
		return convertView;

	}
}
