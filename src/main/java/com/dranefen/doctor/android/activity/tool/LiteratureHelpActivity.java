/*
 * Form screen for submitting a literature-help request with an email address and request content;
 * the email is prefilled from the current user. The save button validates both fields and posts
 * them through addDocumentHelp, an async task that closes the screen when the server reports
 * success. Pressing back after the content has been edited opens a dialog offering save, which
 * runs the same validation, or discard. The flags mIsChanged and mIsLoading are shared by the text
 * watcher, the submit task and the back handling. The header's right button opens the request
 * history screen.
 */
package com.dranefen.doctor.android.activity.tool;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import org.json.JSONException;
import org.json.JSONObject;

public class LiteratureHelpActivity extends BaseActivity implements TextWatcher{


	private BootstrapButton mOKButton;
	private BootstrapEditText mEdtemail;
	private BootstrapEditText mEdtContent;

	/* 内容 */
	private String mContent;
	private String mEmail;
	
	// 返回时的保存提示
	private BaseDialog mBackDialog;

	/**
	 * Set only by the text watcher on the content field, so edits to the email field alone never
	 * trigger the unsaved-changes prompt.
	 */
	private boolean mIsChanged = false;

	// 请求网络中
	private boolean mIsLoading = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, matching the history screen, so it is in place
		// before the base class initializes.
		setContentView(R.layout.activity_documenthelp);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mEdtemail=(BootstrapEditText) findViewById(R.id.dochelp_email_content);
		mEdtContent=(BootstrapEditText) findViewById(R.id.dochelp_edt_content);

		mLayoutHeader.setRightBtnText("历史");
		mOKButton = (BootstrapButton) this.findViewById(R.id.help_btn_save);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Ignores taps while a submission is in flight, so one request cannot be posted
				// twice.
				if (mIsLoading)
					return;

				mContent =mEdtContent.getText().toString();
				mEmail = mEdtemail.getText().toString().trim();
				// Whitespace-only content is rejected, but the text that is sent is not trimmed;
				// only the email is trimmed.
				if (mContent.trim().length()<=0) {
					MyToast.showCustomToast("请填写求助内容！");
				} else {
					// The checks run in order: content, then matchEmail, then a hint about a
					// missing '@'. For example, "abc.com" gets the '@' hint, while an address that
					// contains '@' but fails matchEmail gets the format error.
					if(matchEmail(mEmail)){
						addDocumentHelp();
					}else if(mEmail.indexOf("@") == -1){
						MyToast.showCustomToast("请输入英文@符号");
					}else{
						MyToast.showCustomToast("邮箱格式不正确");
					}
				}

			}

		});

		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LiteratureHelpHisActivity.class);
			}
		});


		// Moves the hint into the view's tag while the field has focus and restores it on blur;
		// this works because focus is gained before it is lost, so the tag holds the hint when it
		// is read back.
		mEdtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				BootstrapEditText editText = (BootstrapEditText) v;

				if(!hasFocus){
					editText.setHint(editText.getTag().toString());
				}else {
					String str = editText.getHint().toString();
					editText.setTag(str);
					editText.setHint("");
				}
			}
		});

		mEdtContent.addTextChangedListener(this);
	}

	@Override
	protected void init() {
		super.init();

		mLayoutHeader.setHeaderTitle("文献求助");
		mLayoutHeader.setBackArrow();

		mEdtemail.setText(BaseApplication.getInstance().mCurrentUser.getEMAIL());
		initBackDialog();

		// Cleared after setup so the prefilled form counts as unchanged.
		mIsChanged = false;
	}

	private void initBackDialog() {
		mBackDialog = BaseDialog.getDialog(this, "提示", "内容已经修改，是否保存?", "保存",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Repeats the save button's validation; only input that passes it reaches
						// addDocumentHelp, which finishes the screen on success.
						mContent = mEdtContent.getText().toString();
						mEmail = mEdtemail.getText().toString().trim();
						if (mContent.trim().length()<=0) {
							MyToast.showCustomToast("请填写求助内容！");
						}else if(matchEmail(mEmail)){
							addDocumentHelp();
						}else if(mEmail.indexOf("@") == -1){
							MyToast.showCustomToast("请输入英文@符号");
						}else{
							MyToast.showCustomToast("邮箱格式不正确");
						}
					}
				}, "放弃", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Discarding closes the screen without sending anything.
						finish();
					}
				});
	}

	private void addDocumentHelp(){

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在提交...");
				// Set on the main thread before the background work starts, so the save button and
				// back handling see it immediately.
				mIsLoading = true;
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg = null;
				JSONObject data = new JSONObject();
				JSONObject dataSendJson = new JSONObject();
				try {
					// Reads the fields captured on the main thread when the user tapped save or
					// chose save in the dialog.
					data.put("EMAIL", mEmail);
					data.put("CONTENT", mContent);

					dataSendJson.put("DATA", data);
				} catch (JSONException e) {
					e.printStackTrace();
					msg = new Msg();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}

				msg = new ApiModel().AddOrUpdateLiteratureHelp(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();

				// Both flags are cleared on success and on failure, so after a failed post, back
				// leaves without prompting even though the text is unchanged.
				mIsChanged = false;
				mIsLoading = false;

				// Only status 0 counts as failure and shows the returned message; any other status
				// is treated as success and closes the screen.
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mIsChanged = true;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}


	@Override
	protected void onbackClick() {
		// The prompt appears only for edited content with no request in flight; during a
		// submission, back goes straight to the base handler.
		if(mIsChanged && !mIsLoading){
			mBackDialog.show();
		}else{
			super.onbackClick();
		}
	}
	@Override
	public void onBackPressed() {
		// Routes the hardware back key through the same unsaved-changes check as the header arrow.
		onbackClick();
	}
}
