/*
 * Adapter that turns each TableFieldInfo into one row showing the field name, display label, hint
 * and value. Column widths depend on the field type: type 2 hides the hint column, and other types
 * split the row into three equal columns. Values are flagged red when a type 0 number falls
 * outside its range, or when a type 1 code has no entry in CheckUtils.listItem01; valid type 1
 * codes are shown as their listItem01 text.
 */
package com.dranefen.doctor.android.labcheck;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck_new.TableFieldInfo;

import java.util.List;

public class ViewRecordAdapter extends BaseAdapter {
	private List<TableFieldInfo> bindDataList;
	private BaseApplication baseApplication;
	private Context context;

	public ViewRecordAdapter(List<TableFieldInfo> dataList, BaseApplication ba, Context co) {
		this.bindDataList = dataList;
		this.baseApplication = ba;
		this.context = co;
	}

	@Override
	public int getCount() {
		return bindDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return bindDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// A new row view is inflated on every call; converView is not reused.
		View view = LayoutInflater.from(baseApplication).inflate(R.layout.activity_view_record_item, null);
		TextView txtFieldName = (TextView) view.findViewById(R.id.txtFieldName);
		TextView txtDisplay = (TextView) view.findViewById(R.id.txtDisplay);
		TextView txtHint = (TextView) view.findViewById(R.id.txtHint);
		LinearLayout mCheckNameLayout = (LinearLayout) view.findViewById(R.id.check_name_layout);
		LinearLayout mCheckValueLayout = (LinearLayout) view.findViewById(R.id.check_value_layout);
		LinearLayout mCheckHintLayout = (LinearLayout) view.findViewById(R.id.check_hint_layout);
		TextView txtValue = (TextView) view.findViewById(R.id.txtValue);
		TableFieldInfo map = bindDataList.get(position);
		int type = map.getFieldType();
		txtFieldName.setText(map.getFieldName());
		txtDisplay.setText(map.getDisplay());
		if (type != 2) {
			// One LayoutParams with weight 1 is shared by all three columns, giving them equal
			// width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lp.gravity = Gravity.CENTER;
			lp.rightMargin = 5;
			lp.leftMargin = 5;
			mCheckNameLayout.setLayoutParams(lp);
			mCheckValueLayout.setLayoutParams(lp);
			mCheckHintLayout.setLayoutParams(lp);
			// A hint that is exactly "~" is replaced by the type's label from
			// CheckUtils.fieldType.
			if (map.getHint().equals("~"))
				txtHint.setText(CheckUtils.fieldType[type]);
			else
				txtHint.setText(map.getHint());
		} else {
			// Type 2 rows drop the hint column and give the name twice the width of the value.
			mCheckHintLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2);
			lp.gravity = Gravity.CENTER;
			lp.rightMargin = 5;
			lp.leftMargin = 5;
			mCheckNameLayout.setLayoutParams(lp);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lp2.gravity = Gravity.CENTER;
			lp2.rightMargin = 5;
			lp2.leftMargin = 5;
			mCheckValueLayout.setLayoutParams(lp2);
			mCheckValueLayout.setFocusable(true);
			mCheckValueLayout.setFocusableInTouchMode(true);
		}

		String value = map.getFieldValue();
		// Missing bounds default to 0 and Double.MAX_VALUE. For example, with min 3.5 and max 5.5,
		// "6.1" turns red and "4.0" stays plain.
		Double min = map.getMin() == null ? 0 : map.getMin();
		Double max = map.getMax() == null ? Double.MAX_VALUE : map.getMax();
		if (type == 0) {
			// An empty value becomes -1 and skips the check, so a stored value of exactly -1 is
			// also left unflagged.
			Double dbValue = value.isEmpty() ? -1 : Double.parseDouble(value); // 如果没有值，给其初始化是为了后面给用户提示
			if (dbValue != -1 && (dbValue < min || dbValue > max)) {
				txtValue.setTextColor(Color.RED);// 标红异常数据
			}
		} else if (type == 1) {
			// The type 1 value is parsed as a double and truncated to an index, e.g. "2.0" gives
			// 2. An index past the end of listItem01 keeps the raw text and turns it red.
			Integer intValue = value.isEmpty() ? -1 : (int) Double.parseDouble(value);
			if (intValue != -1) {
				if (intValue >= CheckUtils.listItem01.length)
					txtValue.setTextColor(Color.RED);// 标红异常数据
				else
					value = CheckUtils.listItem01[intValue];
			}
		}
		txtValue.setText(value);
		return view;
	}

}
