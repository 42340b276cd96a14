/*
 * Collects an optional avatar and submits the doctor's registration, then chains further steps
 * through async tasks. doNext builds an envelope with the phone number and verification code and
 * nests the profile fields from the activity under "Data". After a successful registration, a
 * photo path saved by setUserPhoto sends the flow through uploadAvatar and then updateBasicInfo
 * (as the PIC field); without one, autoLogin runs directly. autoLogin logs in with a device id,
 * stores the parsed user in the application, a file and local cache, binds push, opens the main
 * tabs and closes the registration activity.
 */
package com.dranefen.doctor.android.activity.register;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册步骤：选择头像并提交注册信息
 * 
 */

public class StepPhoto extends RegisterStep implements View.OnClickListener {

	private ImageView mIvUserPhoto;
	private LinearLayout mLayoutSelectPhoto;
	private LinearLayout mLayoutTakePicture;
	private CheckBox mCheckBox;

	/**
	 * Shown in mIvUserPhoto; only a non-null bitmap passed to setUserPhoto is stored here.
	 */
	private Bitmap mUserPhoto;
	/**
	 * Path returned by ImageModel.takePicture, readable through getTakePicturePath.
	 */
	private String mTakePicturePath;

	/**
	 * Set only by setUserPhoto with a non-null bitmap; when non-null after registration, doNext
	 * takes the upload path instead of logging in at once.
	 */
	private String mImgPath=null;
	
	  /**
	   * Written by autoLogin with userId, appName and the per-user logout counter.
	   */
	  private LocalCache mLc=new LocalCache(BaseApplication
              .getInstance().getApplicationContext());

	public void setUserPhoto(Bitmap userPhoto, String path) {
		if (userPhoto != null) {
			mUserPhoto = userPhoto;
			mIvUserPhoto.setImageBitmap(mUserPhoto);
			mImgPath=path;
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
			mIvUserPhoto.setImageResource(R.drawable.touxiang_1);
		}
	}

	public String getTakePicturePath() {
		return mTakePicturePath;
	}

	public StepPhoto(RegisterActivity context, View contentRootView) {
		super(context, contentRootView);
	}

	@Override
	public void initViews() {

		mIvUserPhoto = (ImageView) findViewById(R.id.reg_photo_iv_userphoto);
		mLayoutSelectPhoto = (LinearLayout) findViewById(R.id.reg_photo_layout_selectphoto);
		mLayoutTakePicture = (LinearLayout) findViewById(R.id.reg_photo_layout_takepicture);

		mCheckBox = (CheckBox) findViewById(R.id.reg_doctor_tpaccount);

	}

	@Override
	public void initEvents() {

		mLayoutSelectPhoto.setOnClickListener(this);
		mLayoutTakePicture.setOnClickListener(this);

	}

	@Override
	public boolean validate() {
		// The photo is optional, so this step never blocks on validation.
		return true;
	}

	@Override
	public void doNext() {
		
		// Prevents a second submission while the task runs; only the registration-failure branch
		// and the avatar-upload failure branch turn it back on.
		mActivity.mBtnNext.setEnabled(false);
		
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				mActivity.startProgressDialog("正在注册...");
			}

			@Override
			protected Msg doInBackground(Void... arg0) {

				Msg msg = new Msg();

				JSONObject data = new JSONObject();
				// Outer request body with TEL and VCODE; the profile object below is attached
				// under the "Data" key.
				JSONObject dataSend = new JSONObject();
				try {
					dataSend.put("TEL", mActivity.getPhoneNumber());
					dataSend.put("VCODE", mActivity.getVCode());

					data.put("TEL", mActivity.getPhoneNumber()); 
					data.put("USERNAME", mActivity.getName()); 
					data.put("PASSWORD", mActivity.getPassword());
					data.put("USERROLE", "1");
					data.put("GENDER", mActivity.getGender()); 
					data.put("EMAIL", mActivity.getEmail());
					// 1 when the checkbox is ticked, 0 otherwise.
					data.put("ISGENERATETP", mCheckBox.isChecked() ? 1 : 0);

					data.put("HOSPITAL", mActivity.getHospital()); 
					data.put("DEPARTMENT", mActivity.getDept()); 
					data.put("PROTITLE", mActivity.getLevel());

					// Every new registration sends these four flags as 1 and AUTHSTATE as -1.
					data.put("ALLOWADDRESS", 1);
					data.put("ALLOWNEWPATIENT", 1);
					data.put("ALLOWTELCONSULT", 1);
					data.put("ALLOWTEXTCONSULT", 1);
					data.put("AUTHSTATE", -1);
					dataSend.put("Data", data);

				} catch (JSONException e1) {
					// Returning status 0 sends onPostExecute to the failure branch, which shows
					// this text and re-enables the button.
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
// 医生注册
				msg = new ApiModel().regNewUser(dataSend);
				// Status 0 keeps the server's error text in msg for the toast; any other status
				// counts as success here and stores the phone number and password on the current
				// user.
				if (msg.status == 0) {
					// msg为注册失败时的错误信息
				} else {
					// 注册成功
					BaseApplication.getInstance().mCurrentUser
							.setUSERID(mActivity.getPhoneNumber());
					BaseApplication.getInstance().mCurrentUser
							.setPASSWORD(mActivity.getPassword());
					JSONObject data1 = new JSONObject();
					try {

						data1.put("HOSPITAL", mActivity.getHospital());
						data1.put("DEPARTMENT", mActivity.getDept());
						data1.put("PROTITLE", mActivity.getLevel());

						data1.put("ALLOWADDRESS", 1);
						data1.put("ALLOWNEWPATIENT", 1);
						data1.put("ALLOWTELCONSULT", 1);
						data1.put("ALLOWTEXTCONSULT", 1);
						data1.put("AUTHSTATE", -1);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				mActivity.stopProgressDialog();

				// With a photo path, the success toast and login wait until the upload chain
				// finishes.
				if (result.status == 1) {

					if(mImgPath!=null){
						uploadAvatar(mImgPath);
					}else{
					mActivity.showCustomToast("恭喜您，注册成功！");
					
					autoLogin();
					}	
				}else{
					mActivity
							.showCustomToast("注册失败:" + result.msg);
					mActivity.mBtnNext.setEnabled(true);
				}
			}

		});

	}

	@Override
	public boolean isChange() {
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.reg_photo_layout_selectphoto:
			ImageModel.selectPhoto(mActivity);
			break;

		case R.id.reg_photo_layout_takepicture:
			mTakePicturePath = ImageModel.takePicture(mActivity);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uploads the single file at originPath. On success, result.msg is parsed as a JSON array and
	 * its first element is taken as the stored file name.
	 */
	private void uploadAvatar(final String originPath) {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			String fileName=null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mActivity.showLoadingMask("正在上传头像...",true);
			}

			@Override
			protected Msg doInBackground(Void... arg0) {

				Msg msg = new Msg();

				List<String> data = new ArrayList<String>();
				try {
					
					data.add(originPath);

				} catch (Exception e1) {
					e1.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}

				msg = new ApiModel().uploadImages(data);

				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				mActivity.hideLoadingMask();
				// A failed upload closes the activity; the account already exists at this point.
				if (result.status == 0) {
					mActivity.showCustomToast("头像上传失败");
					mActivity.finish();
					mActivity.mBtnNext.setEnabled(true);
				} else {
					JSONArray fileNames;
					try {
						// If the response is not a JSON array, the chain stops here with no toast
						// and no login.
						fileNames = new JSONArray(result.msg);

						if (fileNames == null)
							return;
						
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					
						try {
							// For a response such as ["a.jpg"], fileName becomes "a.jpg"; an empty
							// array throws and closes the activity.
							fileName=fileNames.getString(0);
						} catch (JSONException e) {
							
							e.printStackTrace();
							showCustomToast("头像上传失败");
							mActivity.finish();
							return;
						}
						// Saves the uploaded file name as the user's PIC field; this task's
						// onPostExecute then shows the final toast or starts the login.
						updateBasicInfo("PIC", fileName,originPath);					
					
				}

			}

		});
	}
	
	/**
	 * 更新信息
	 * 
	 * @param name
	 *            更改的字段名
	 * @param value
	 *            更改的字段值
	 */
	private void updateBasicInfo(final String name, final String value,final String originPath) {

		// Sends a one-field object {name: value} to ApiModel.updateBasicInfo.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				try {

					data.put(name, value);

				} catch (JSONException e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().updateBasicInfo(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {

				super.onPostExecute(result);		
				BaseApplication.getInstance().mCurrentUser.setUSERID("");
				// On success, autoLogin's onPreExecute sets the user id and password on the
				// current user again before the login request.
				if (result.status == 0) {
					showCustomToast("头像上传失败");
					mActivity.finish();
				} else {
					showCustomToast("恭喜您，注册成功！");
					autoLogin();
				}
			}
		});

	}
	
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		
			
		// Runs on the UI thread, so the current user holds the phone number and password before
		// doInBackground sends the login request.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				BaseApplication.getInstance().mCurrentUser.setUSERID(mActivity.getPhoneNumber());
				BaseApplication.getInstance().mCurrentUser.setPASSWORD(mActivity.getPassword());
			}

			@Override
			protected Msg doInBackground(Void... params) {
				new Msg();
				
				JSONObject data=new JSONObject();
				
				try {
					// The request body carries only role, client id and device type; the
					// credentials come from the current user set in onPreExecute.
					data.put("USERROLE", 1);			
					// The client id comes from BaseApplication.tryGetMAC.
					data.put("CLIENTID", BaseApplication
							.getInstance().tryGetMAC(mContext));
					data.put("DEVICETYPE", 0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				return new ApiModel().login(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				if (result.status == 1) {
					CurrentUser currentUser = null;
					Gson gson = new Gson();
					try {
						Type type = new TypeToken<CurrentUser>() {
						}.getType();
						// result.msg holds the user as JSON; a parse exception ends the task with
						// no toast.
						currentUser = gson.fromJson(result.msg, type);
					} catch (Exception e) {
						e.printStackTrace();
						result.status = 0;
						result.msg = "登录失败:数据解析出错";
						return;
					}

					if (currentUser != null) {
						// The parsed object replaces the application user, and the typed password
						// is put back so that the copy persisted next includes it.
						BaseApplication.getInstance().mCurrentUser = currentUser;
						
						// 持久化当前用户信息							
						BaseApplication.getInstance().mCurrentUser.setPASSWORD(mActivity.getPassword());
						// Saves the user as JSON in a text file named by the user id.
						FileUtils.writeTxtFile(mContext, currentUser.getUSERID(),
								new Gson().toJson(BaseApplication.getInstance().mCurrentUser));

						// Turns push on and binds this device to the user id as its alias.
						PushManager.getInstance().turnOnPush(mContext);
						PushManager.getInstance().bindAlias(mContext,
								BaseApplication.getInstance().mCurrentUser
										.getUSERID());

						PackageManager pm = mActivity.getPackageManager();
						String appName = mActivity.getApplicationInfo()
								.loadLabel(pm).toString();
						mLc.setString("userId",
								BaseApplication.getInstance().mCurrentUser
										.getUSERID());
						mLc.setString("appName", appName);

						Intent intent = new Intent(mContext,
								MainTabActivity.class);
						mContext.startActivity(intent);
						
						//登出信息
						int value = mLc.getInt(BaseApplication
								.getInstance().mCurrentUser.getUSERID()
								+ "logout_stat");
						// Adds ISSAMEDEVICE to the count stored under userId+"logout_stat" and
						// saves it under userId+"logout_msg"; for example, 2 plus 1 stores 3.
						value += BaseApplication.getInstance().mCurrentUser
								.getISSAMEDEVICE();
						//保存登出信息
						mLc.setInt(BaseApplication.getInstance().mCurrentUser
								.getUSERID() + "logout_msg", value);
						
						//医生个人病历 存放目录:{PATH_BASE}{userid}medrec/				
						BaseApplication.getInstance().PATH_MEDREC=BaseApplication.getInstance().PATH_BASE+BaseApplication
								.getInstance().mCurrentUser.getUSERID()+
								"medrec"+File.separator;
					    // Closes the registration activity after the main tabs have started.
					    mActivity.finish();



					} else {
						result.status = 0;
						result.msg = "登录失败:数据解析出错";
					}

				} else {
					// On login failure the error is shown, and the Next button stays disabled.
					MyToast.showError(result.msg,mContext);
				}

			}

		});
	}

}
