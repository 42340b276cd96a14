/*
 * List adapter that shows one LiteratureHelpInfo per row, reusing row views through a ViewHolder
 * stored in each view's tag. Each row shows the request date, a state label and colour, the email
 * and the content. For a successful request, the reason line shows the completion date; for a
 * failed one, it shows the REMARK text; for a pending one, it is hidden.
 */
package com.dranefen.doctor.android.activity.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.Time;

import java.util.List;

/**
 * 文献求助历史
 * 
 */
class LiteratureHelpHisAdaptr extends BaseObjectListAdapter {

	public LiteratureHelpHisAdaptr(BaseApplication application,
			Context context, List<? extends Entity> datas) {
		super(application, context, datas);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			// Passing the parent with false gives the row the parent's layout parameters without
			// attaching it; the ListView adds the row itself.
			convertView = mInflater.inflate(R.layout.listitem_literaturehis, parent, false);
			holder = new ViewHolder();
			holder.mTvTime = (TextView) convertView.findViewById(R.id.lit_createtime);
			holder.mTvState = (TextView) convertView.findViewById(R.id.lit_state);
			holder.mTvEmail = (TextView) convertView.findViewById(R.id.lit_email);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.lit_content);
			holder.mTvReason = (TextView) convertView.findViewById(R.id.lit_reason);
			holder.mTvReasonName = (TextView) convertView.findViewById(R.id.lit_reason_name);
			holder.mReasonLayout = (LinearLayout) convertView.findViewById(R.id.lit_reason_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LiteratureHelpInfo item = (LiteratureHelpInfo) getItem(position);

		// Timestamps arrive in seconds and are converted to milliseconds; 1000L forces long
		// arithmetic, so a value such as 2,000,000,000 seconds does not overflow to a negative
		// int.
		holder.mTvTime.setText(Time.long2ShortStrYMD(item.getTDATE() * 1000L));
		// 0 求助中 2成功 3失败
		if(item.getSTATE() == 0){
			// Only states 0, 2 and 3 are handled; for any other value, a recycled row keeps the
			// previous row's state text, colour and reason visibility.
			holder.mTvState.setText("求助中");
			holder.mTvState.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.main_grayfont_color));
			// The reason line is hidden for pending requests, and the success and failure branches
			// make it visible again, which matters when rows are reused.
			holder.mReasonLayout.setVisibility(View.GONE);
		}else if(item.getSTATE() == 2){
			holder.mTvState.setText("求助成功");
			holder.mTvState.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.blue));
			holder.mReasonLayout.setVisibility(View.VISIBLE);
			// The completion time is also in seconds and is converted the same way as the request
			// date.
			holder.mTvReason.setText(Time.long2ShortStrYMD(item.getCOMPLETETIME() * 1000L));
			holder.mTvReason.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.blue));
			holder.mTvReasonName.setText("完成时间：");
			holder.mTvReasonName.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.blue));
		}else if(item.getSTATE() == 3){
			holder.mTvState.setText("求助失败");
			holder.mTvState.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.red));
			holder.mReasonLayout.setVisibility(View.VISIBLE);
			holder.mTvReason.setText(item.getREMARK());
			holder.mTvReason.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.red));
			holder.mTvReasonName.setText("失败原因：");
			holder.mTvReasonName.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.red));
		}

		holder.mTvEmail.setText(item.getEMAIL());
		holder.mTvContent.setText(item.getCONTENT());
		return convertView;
	}

	/**
	 * Cached in the row view's tag so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {	// 求助时间
		TextView mTvTime;
		// 求助状态
		TextView mTvState;
		// 邮箱
		TextView mTvEmail;
		// 求助内容
		TextView mTvContent;
		// 完成时间或失败原因
		TextView mTvReason;
		// 完成时间或失败原因标题
		TextView mTvReasonName;
		// 完成时间或失败原因布局
		LinearLayout mReasonLayout;
	}
}
