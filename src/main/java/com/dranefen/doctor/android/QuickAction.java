package com.dranefen.doctor.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 小的弹出框, 在锚点 View 的某个位置显示一排 ActionItem (图表上点的数值)
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		// Any value other than VERTICAL lays the items out horizontally.
		mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		mTrack.setBackgroundColor(0xCC333333);
		mWindow = new PopupWindow(mTrack, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background is set so that touches outside the popup dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setPadding(16, 8, 16, 8);
		item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		// The view and the item are appended together, so index pos means the same entry in both.
		mTrack.addView(item);
		actionItems.add(action);
	}

	// 修改第 pos 项的标题
	public void setItemTitle(String title, int pos) {
		// pos must be an index of an item already added, or get throws.
		actionItems.get(pos).setTitle(title);
		((TextView) mTrack.getChildAt(pos)).setText(title);
	}

	// 在 anchor 内 (x, y) 处显示
	public void show(View anchor, int x, int y) {
		if (mWindow.isShowing()) {
			// showAtLocation does nothing while the popup is showing, so it is dismissed first to
			// move it.
			mWindow.dismiss();
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// x and y are offsets from the anchor's top-left; for example, an anchor at (100, 300)
		// with x=20 and y=-40 shows at (120, 260).
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
	}
}
