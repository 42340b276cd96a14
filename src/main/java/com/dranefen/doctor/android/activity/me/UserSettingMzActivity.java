/*
 * Lets the user pick clinic time slots with fourteen checkboxes and saves them as a
 * fourteen-character string of "1" and "0". initViews collects the boxes into mCheckboxList in a
 * fixed order, and both loadData and getMzTimeStr rely on that order: loadData parses the current
 * user's CLINIC value into the boxes, and getMzTimeStr builds the string back from them. Any check
 * change sets mIsChanged. The header save button or the back dialog runs updateAdvInfo, which
 * posts the string in the background and, on success, updates the in-memory user, rewrites its
 * cached file and closes the screen. mIsLoading blocks a second save from the header button while
 * one runs.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingMzActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox mCB_1_0;
	private CheckBox mCB_1_1;
	private CheckBox mCB_2_0;
	private CheckBox mCB_2_1;
	private CheckBox mCB_3_0;
	private CheckBox mCB_3_1;
	private CheckBox mCB_4_0;
	private CheckBox mCB_4_1;
	private CheckBox mCB_5_0;
	private CheckBox mCB_5_1;
	private CheckBox mCB_6_0;
	private CheckBox mCB_6_1;
	private CheckBox mCB_7_0;
	private CheckBox mCB_7_1;
	/**
	 * The order of this list is the character order of the CLINIC string: index 0 is mCB_1_0,
	 * index 1 is mCB_1_1, and so on up to index 13, which is mCB_7_1.
	 */
	private List<CheckBox> mCheckboxList = new ArrayList<CheckBox>();

	private BaseDialog mBackDialog;

	/**
	 * Set by any checkbox change and cleared after the initial load and after a successful save;
	 * it decides whether back asks to save.
	 */
	private boolean mIsChanged = false;
	/**
	 * True from onPreExecute until onPostExecute of a save.
	 */
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usersetting_mz);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mCB_1_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_1_0);
		mCB_1_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_1_1);
		mCB_2_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_2_0);
		mCB_2_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_2_1);
		mCB_3_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_3_0);
		mCB_3_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_3_1);
		mCB_4_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_4_0);
		mCB_4_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_4_1);
		mCB_5_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_5_0);
		mCB_5_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_5_1);
		mCB_6_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_6_0);
		mCB_6_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_6_1);
		mCB_7_0 = (CheckBox) this.findViewById(R.id.mz_checkbox_7_0);
		mCB_7_1 = (CheckBox) this.findViewById(R.id.mz_checkbox_7_1);
		
		// Clearing first keeps the list at exactly fourteen entries if the views are initialised
		// again.
		mCheckboxList.clear();
		mCheckboxList.add(mCB_1_0);
		mCheckboxList.add(mCB_1_1);
		mCheckboxList.add(mCB_2_0);
		mCheckboxList.add(mCB_2_1);
		mCheckboxList.add(mCB_3_0);
		mCheckboxList.add(mCB_3_1);
		mCheckboxList.add(mCB_4_0);
		mCheckboxList.add(mCB_4_1);
		mCheckboxList.add(mCB_5_0);
		mCheckboxList.add(mCB_5_1);
		mCheckboxList.add(mCB_6_0);
		mCheckboxList.add(mCB_6_1);
		mCheckboxList.add(mCB_7_0);
		mCheckboxList.add(mCB_7_1);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a save is in flight, so the same string is not posted twice.
				if (!mIsLoading) {
					updateAdvInfo();
				}
			}
		});
		
		for(CheckBox cb : mCheckboxList)
		{
			cb.setOnCheckedChangeListener(this);
		}
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("设置门诊时间");
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setRightBtnText("保存");

		loadData();

		initBackDialog();

		// The setChecked calls in loadData may fire onCheckedChanged, so the flag is reset here to
		// count only the user's own edits.
		mIsChanged = false;
	}

	private void loadData() {
		String mztime = BaseApplication.getInstance().mCurrentUser.getCLINIC();
		
		// Any value that is not exactly fourteen characters long, null included, is ignored, and
		// the boxes keep their layout state.
		if(mztime != null && mztime.length() == 14)
		{
			for(int i = 1; i <= 14;i++)
			{
				// Character i-1 maps to list entry i-1; for "10000000000001" only mCB_1_0 and
				// mCB_7_1 end up checked.
				String hasClinic = mztime.substring(i-1,i);
				mCheckboxList.get(i-1).setChecked(hasClinic.equals("1"));
			}
		}

	}

	private String getMzTimeStr() {
		// Built in list order, so fourteen boxes give fourteen characters; with only the first two
		// checked the result is "11000000000000".
		String result = "";
		for(CheckBox cb : mCheckboxList)
		{
			result += (cb.isChecked()?"1":"0");
		}
		return result;
	}

	private void updateAdvInfo() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在提交...", true);
				mIsLoading = true;
			}

			@Override
			protected Msg doInBackground(Void... params) {
				// A status of 0 means failure, both here and in the server result; onPostExecute
				// reads it on the UI thread.
				Msg outcome = new Msg();
				JSONObject data = new JSONObject();
				String mzTime = getMzTimeStr();
				try {
					data.put("CLINIC", mzTime);
				} catch (JSONException e) {
					e.printStackTrace();
					outcome.status = 0;
					outcome.msg = "数据读取错误";
					return outcome;
				}

				outcome = new ApiModel().updateAdvInfo(data);

				// The in-memory user and the cached file are updated only when the server reports
				// success.
				if (outcome.status != 0) {
					BaseApplication.getInstance().mCurrentUser.setCLINIC(mzTime);
					Gson gs = new Gson();
					// The cache file is named by the user id and holds the whole user serialised
					// by Gson, so it now carries the new CLINIC value.
					FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
				}

				return outcome;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				// The changed flag is cleared only when the save succeeded, so a later back press
				// after a failure still asks.
				mIsLoading = false;
				// On failure the screen stays open and the server's message is shown.
				if (result.status == 0) {
					MyToast.showCustomToast(result.msg);
				} else {
					mIsChanged = false;
					finish();
				}
			}
		});
	}

	private void initBackDialog() {
		mBackDialog = BaseDialog.getDialog(this, "提示", "内容已经修改，是否保存?", "保存", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Save reuses the header button's path, so the activity closes only if the save
				// succeeds.
				updateAdvInfo();
			}
		}, "放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discard closes the screen without saving, and the edits are lost.
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mIsChanged = true;
	}

	@Override
	protected void onbackClick() {
		// While a save runs, back skips the prompt and goes straight to the default behaviour.
		if (mIsChanged && !mIsLoading) {
			mBackDialog.show();
		} else {
			super.onbackClick();
		}
	}

}
