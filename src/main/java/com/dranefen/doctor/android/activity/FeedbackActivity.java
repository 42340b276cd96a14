/*
 * Lets the user type feedback, submit it to the server, or open the feedback history from the
 * header button. The activity is its own TextWatcher, so any edit sets mIsChanged. Back then shows
 * a save-or-discard dialog while no submit is running. addFeedback sets mIsLoading during the
 * request so repeated taps do not send twice. Both flags are cleared when the reply arrives,
 * whether it succeeded or failed.
 */
package com.dranefen.doctor.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.me.SystemFeedbackHisActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher{
	
	BootstrapButton mBtnSave;
	BootstrapEditText mEdtContent;

	/**
	 * Set by onTextChanged and cleared after init and after each reply; onbackClick reads it to
	 * decide whether to ask before leaving.
	 */
	private boolean mIsChanged = false;
	/**
	 * True from onPreExecute until onPostExecute, and checked by both the save button and
	 * onbackClick.
	 */
	private boolean mIsLoading = false;
	private BaseDialog mBackDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		mBtnSave = (BootstrapButton) findViewById(R.id.feedback_btn_save);
		mEdtContent = (BootstrapEditText) findViewById(R.id.feedback_edt_content);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startActivity(SystemFeedbackHisActivity.class);
			}
		});
		
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Empty text is rejected with a toast before any request, and this check also
				// covers saves started from the back dialog.
				if (mEdtContent.getText().toString().length() <= 0) {
					MyToast.showCustomToast("请填写反馈意见");
				} else {
					if (!mIsLoading) {
						addFeedback();
					}
				}
			}
		});
		
		mEdtContent.addTextChangedListener(this);
	}
	
	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("意见反馈");
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setRightBtnText("历史");
		
		initBackDialog();
		
		// Cleared at the end of setup so that only later edits by the user count as changes.
		mIsChanged = false;
	}
	
	private void initBackDialog() {
		mBackDialog = BaseDialog.getDialog(this, "提示", "内容已经修改，是否保存?", "保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saving from the back dialog goes through the save button, with its empty check;
				// on success the activity finishes.
				mBtnSave.performClick();
			}
		}, "放弃", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * Copied from the text field on the UI thread in onPreExecute so that doInBackground never
	 * reads the view.
	 */
	private String mContent;
	private void addFeedback() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				showLoadingMask("正在提交...",true);
				mIsLoading = true;
				
				mContent = mEdtContent.getText().toString();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject jsonParams = new JSONObject();
				try {
					jsonParams.put("feedback", mContent);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().addFeedback(jsonParams);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				hideLoadingMask();
				
				// The change flag is cleared even on failure, so after a failed submit the back
				// button leaves without asking.
				mIsChanged = false;
				mIsLoading = false;
				
				// Status 0 shows the server's message and keeps the screen open; any other status
				// counts as success and closes the activity.
				if (result.status == 0) {
					MyToast.showCustomToast(result.msg);
				} else {
					MyToast.showCustomToast("保存成功");
					finish();
				}
			}
		});
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		mIsChanged = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	protected void onbackClick() {
		// While a submit is running, back skips the dialog and uses the base behaviour.
		if (mIsChanged && !mIsLoading) {
			mBackDialog.show();
		} else {
			super.onbackClick();
		}
	}
	
}
