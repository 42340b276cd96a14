/*
 * Shows the signed-in doctor's profile tab: the avatar, name, title and verification badge, plus
 * rows that open other screens. It also covers pull-to-refresh, avatar replacement, WeChat link
 * sharing and logout. All data is read from and written back to the shared
 * BaseApplication.mCurrentUser, and changed profiles are saved to a file named after the user id.
 * Avatar changes run as a chain: a picture is picked, the file is uploaded, the profile is
 * updated, then the new image is cached and shown. Share content is fetched on its own in the
 * background and read only when a share target is tapped.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.AboutActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.maintabs.TabItemActivity;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;
import com.dranefen.doctor.android.dialog.ShareDialog;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.entity.WechatShareContent;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.rabbitmqlib.push.SYGMessageService;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的.
 *
 */
public class UserCenterActivity extends TabItemActivity implements View.OnClickListener, IWXAPIEventHandler, PlatformActionListener, OnItemClickListener {

	private ImageView mUserAvatarView;
	private ImageView mUserCode;
	private RelativeLayout mUserInfoLayout;
	private RelativeLayout mUserPageLayout;
	private RelativeLayout mUserJiaHaoLayout;
	private RelativeLayout mUserSettingLayout;
	private RelativeLayout mUserAboutLayout;
	private RelativeLayout mUserMedicalRecordLayout;
	private RelativeLayout mShareWXLayout;
	/**
	 * Used only by loadData to draw the current user's PIC into the avatar view.
	 */
	private ImageLoader mImageLoader = new ImageLoader(mActivityContext, 1, 1);
	private Bitmap mUserAvatarBitmap;
	private TextView mTvUserInfo;
	private TextView mTvUserName;
	private BootstrapButton mUserLogoutBtn;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private ScrollView mScrollView;
	private ShareDialog mShareDialog;
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Set only when the camera option is chosen, then handed to ImageModel.getPicture in
	 * onActivityResult so it can find the captured file.
	 */
	private String mTakePicturePath;
	private RelativeLayout mUserJifenLayout;
	private RelativeLayout mUserSystemInfoLayout;
	/**
	 * Password captured when a refresh starts; getCurrentUserInfo writes it back onto the user
	 * object it builds from the server reply.
	 */
	private String mPWD;
	/**
	 * Kept so onItemClick can tell, by identity, that a click came from the logout dialog.
	 */
	private AlertView mAlertViewLogOut;


	/**
	 * Starts as a default-constructed instance and is replaced only when getShareInfo succeeds;
	 * the share dialog reads whatever is here at tap time.
	 */
	private WechatShareContent mShareContent = new WechatShareContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usercenter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

		mScrollView = (ScrollView) findViewById(R.id.scrollrefresh);

		mUserAvatarView = (ImageView) findViewById(R.id.user_avatar);
		mUserCode = (ImageView) findViewById(R.id.user_code);

		mUserInfoLayout = (RelativeLayout) findViewById(R.id.user_info_layout);
		mUserPageLayout = (RelativeLayout) findViewById(R.id.user_page_layout);
		mUserJiaHaoLayout = (RelativeLayout) findViewById(R.id.user_jiahao_layout);
		mUserSettingLayout = (RelativeLayout) findViewById(R.id.user_setting_layout);
		mUserJifenLayout = (RelativeLayout) findViewById(R.id.user_jifen_layout);
		mUserAboutLayout = (RelativeLayout) findViewById(R.id.user_about_layout);
		mShareWXLayout = (RelativeLayout) findViewById(R.id.user_share_layout);
		mUserMedicalRecordLayout = (RelativeLayout) findViewById(R.id.user_medicalrecord_layout);
		mUserSystemInfoLayout = (RelativeLayout) findViewById(R.id.user_xttz_layout);

		mTvUserInfo = (TextView) findViewById(R.id.user_info);
		mTvUserName = (TextView) findViewById(R.id.user_name);
		mUserLogoutBtn = (BootstrapButton) findViewById(R.id.user_logout_btn);

	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mUserAvatarView.setOnClickListener(this);
		mUserCode.setOnClickListener(this);

		mUserInfoLayout.setOnClickListener(this);
		mUserPageLayout.setOnClickListener(this);
		mUserJiaHaoLayout.setOnClickListener(this);
		mUserSettingLayout.setOnClickListener(this);

		mUserAboutLayout.setOnClickListener(this);
		mUserMedicalRecordLayout.setOnClickListener(this);
		mShareWXLayout.setOnClickListener(this);
		mUserJifenLayout.setOnClickListener(this);
		mUserSystemInfoLayout.setOnClickListener(this);

		mUserLogoutBtn.setOnClickListener(this);

		// AUTHSTATE 0 and 1 only show a toast; any other value opens the verification screen.
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mApplication.mCurrentUser.getAUTHSTATE() == 0) {
					MyToast.showCustomToast("认证中，请耐心等待，可以联系客服");
				} else if (mApplication.mCurrentUser.getAUTHSTATE() == 1) {
					MyToast.showCustomToast("已认证成功");
				} else {
					startActivity(UserAuthenticateActivity.class);
				}
			}
		});

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets a pull start the refresh only when the scroll view cannot scroll further
				// up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Saved before the request because getCurrentUserInfo replaces the whole user
				// object. Both requests run at once, but only the user-info reply ends the refresh
				// animation.
				mPWD = mApplication.mCurrentUser.getPASSWORD();
				getCurrentUserInfo();
				getShareInfo();
			}
		});

	}

	@Override
	protected void init() {
		super.init();

		mLayoutHeader.setHeaderTitle("个人中心");
		// Same state-to-label mapping as refreshUI: 0 green, 1 white, anything else red.
		if (mApplication.mCurrentUser.getAUTHSTATE() == 0) {
			mLayoutHeader.setRightBtnText("认证中");
			mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.green));
		} else if (mApplication.mCurrentUser.getAUTHSTATE() == 1) {
			mLayoutHeader.setRightBtnText("已认证");
			mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.white));
		} else {
			mLayoutHeader.setRightBtnText("未认证");
			mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.red));
		}
		loadData();
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Rereads the avatar, name and title from mCurrentUser, so edits made on other screens
		// appear when the user comes back.
		loadData();

	}
	
	/**
	 * Rebuilds the header badge from AUTHSTATE; called from onResume and after a successful
	 * refresh, so the badge follows the latest user object.
	 */
	private void refreshUI()
	{
		if (mApplication.mCurrentUser.getAUTHSTATE() == 0) {
			mLayoutHeader.setRightBtnText("认证中");
			mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.green));
		} else if (mApplication.mCurrentUser.getAUTHSTATE() == 1) {
			mLayoutHeader.setRightBtnText("已认证");
			mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.white));
		} else {
			mLayoutHeader.setRightBtnText("未认证");
			mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.red));
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		refreshUI();
	}

	private void loadData() {

		// Starts the share-content request, then fills the views at once from the cached user
		// without waiting for it.
		getShareInfo();
		mImageLoader.DisplayImage(BaseApplication.getInstance().mCurrentUser.getPIC(), mUserAvatarView, false, 128, 128);
		mTvUserInfo.setText(BaseApplication.getInstance().mCurrentUser.getPROTITLE());
		mTvUserName.setText(BaseApplication.getInstance().mCurrentUser.getUSERNAME());

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.user_logout_btn:
			alertShowLogOut();
			break;
		case R.id.user_avatar:
			// The chooser is built on first use and reused; position 0 picks from the gallery, any
			// other position opens the camera.
			if (mSimpleListDialog == null) {
				mSimpleListDialog = new SimpleListDialog(mActivityContext);
				mSimpleListDialog.setTitle("修改头像");
				mSimpleListDialog.setTitleLineVisibility(View.GONE);
				String[] mFroms = mApplication.getResources().getStringArray(R.array.pic_from);
				mSimpleListDialog.setAdapter(new SimpleListAdapter(mActivityContext, mFroms));
				mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.OnSimpleListItemClickListener() {

					@Override
					public void onItemClick(int position) {
						// 相册
						if (position == 0) {
							ImageModel.selectPhoto(UserCenterActivity.this);
						} else {
							// 相机
							mTakePicturePath = ImageModel.takePicture(UserCenterActivity.this);
						}
					}
				});
			}
			mSimpleListDialog.show();
			break;
		case R.id.user_code:

			Intent intent2 = new Intent(mActivityContext, UserCodeActivity.class);
			// The user id goes to UserCodeActivity under the "usercode" extra.
			intent2.putExtra("usercode", BaseApplication.getInstance().mCurrentUser.getUSERID());
			startActivity(intent2);

			break;

		case R.id.user_page_layout:
			startActivity(UserPageActivity.class);
			break;

		case R.id.user_setting_layout:
			startActivity(UserInfoActivity.class);
			break;

		case R.id.user_jiahao_layout:
			startActivity(MyCollection.class);
			break;

		case R.id.user_medicalrecord_layout:
			startActivity(UserMedicalRecordActivity.class);
			break;

		case R.id.user_share_layout:

			// ShareSDK is initialised on every tap, before the dialog is created or shown.
			ShareSDK.initSDK(this);
			if (mShareDialog == null) {
				mShareDialog = new ShareDialog(mActivityContext);
				mShareDialog.setCanceledOnTouchOutside(false);
				mShareDialog.setTitle("分享链接到");
				// Maps the tapped platform to a style for shareWeChat: chat 0, moments 1,
				// favorites 2; any other flag does nothing.
				mShareDialog.setOnShareItemClickListener(new ShareDialog.OnShareItemClickListener() {

					@Override
					public void onItemClick(View v, String flag) {
						if (flag.equals(Wechat.NAME)) {
							shareWeChat(mActivityContext, mShareContent.getTITLE(), mShareContent.getCONTENT(), mShareContent.getIMAGEURL(), mShareContent.getURL(), 0);
						} else if (flag.equals(WechatMoments.NAME)) {
							shareWeChat(mActivityContext, mShareContent.getTITLE(), mShareContent.getCONTENT(), mShareContent.getIMAGEURL(), mShareContent.getURL(), 1);
						} else if (flag.equals(WechatFavorite.NAME)) {
							shareWeChat(mActivityContext, mShareContent.getTITLE(), mShareContent.getCONTENT(), mShareContent.getIMAGEURL(), mShareContent.getURL(), 2);
						}

					}

				});
			}
			mShareDialog.show();

			break;
		case R.id.user_xttz_layout:
			startActivity(SystemInfoActivity.class);
			break;
		case R.id.user_jifen_layout:
			startActivity(MyScore.class);
			break;
		case R.id.user_about_layout:
			startActivity(AboutActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * The upload starts at once; the avatar view changes only after both the upload and the
	 * profile update succeed.
	 */
	private void setUserAvatar(String originPath) {
		uploadAvatar(originPath);
	}

	/**
	 * Builds the avatar bitmap from the picked file and stores it under the server-side file name.
	 * If the bitmap cannot be created, nothing is saved and the view keeps its old image.
	 */
	private void showAddCacheUserAvatar(String originPath, String newFileName) {
		Bitmap bitmap = ImageModel.CreateAvatar(originPath);
		if (null != bitmap) {
			// 本地保存头像
			ImageModel.saveBitmapToSD(bitmap, newFileName);

			mUserAvatarBitmap = bitmap;
			mUserAvatarView.setImageBitmap(mUserAvatarBitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// getPicture works out the file from the request and result codes; a null path means there
		// is nothing to upload.
		String path = ImageModel.getPicture(UserCenterActivity.this, mTakePicturePath, true, requestCode, resultCode, data);

		if (path != null) {
			setUserAvatar(path);
		}

	}

	/**
	 * The upload reply's msg is a JSON array of stored file names, and only the first is used. For
	 * example, msg ["a.jpg"] gives fileName "a.jpg", which then leads to updateBasicInfo("PIC",
	 * "a.jpg", originPath).
	 */
	private void uploadAvatar(final String originPath) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			String fileName = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("上传头像...");
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				List<String> data = new ArrayList<String>();
				try {
					data.add(originPath);
				} catch (Exception e) {
					e.printStackTrace();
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
				stopProgressDialog();
				// A failed upload closes the progress dialog and ends without a message.
				if (result.status == 0) {
					return;
				}
				// 上传成功
				JSONArray fileNames = null;
				try {
					// A msg that is not a JSON array also ends quietly.
					fileNames = new JSONArray(result.msg);
					if (null == fileNames)
						return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				try {
					// An empty array throws here, which shows the upload-failed toast.
					fileName = fileNames.getString(0);
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.showInfo("头像上传失败", UserCenterActivity.this.mActivityContext);
					return;
				}
				// 更新用户资料头像
				updateBasicInfo("PIC", fileName, originPath);
			}
		});
	}

	/**
	 * Sends a one-field JSON object such as {"PIC": "a.jpg"} to the server. On success it updates
	 * the in-memory user, saves it, and shows the new avatar; on failure it shows the server's
	 * message.
	 */
	private void updateBasicInfo(final String name, final String value, final String originPath) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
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
				if (result.status == 0) {
					MyToast.showError(result.msg, UserCenterActivity.this.mActivityContext);
				} else {
					// 删除旧照片，添加新照片缓存并更新本地用户资料
					ImageModel.delFile(BaseApplication.getInstance().mCurrentUser.getPIC());
					BaseApplication.getInstance().mCurrentUser.update(name, value);

					Gson gs = new Gson();
					// Saves the updated user as JSON in the file named after USERID, the same file
					// getCurrentUserInfo writes and logout deletes.
					FileUtils.writeTxtFile(UserCenterActivity.this.mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));

					showAddCacheUserAvatar(originPath, value);
					MyToast.showSuccess(result.msg, "上传头像成功", UserCenterActivity.this.mActivityContext);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All key events, including back, are passed to the parent activity.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp arg0) {
	}

	/**
	 * Fetches the user profile for pull-to-refresh. The spinner is stopped first, so it ends
	 * whether the request succeeds or fails.
	 */
	private void getCurrentUserInfo() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				msg = new ApiModel().GetCurrentUserInfo(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				mPtrFrameLayout.refreshComplete();

				if (result.status == 1) {
					Type type = new TypeToken<CurrentUser>() {
					}.getType();
					// Replaces the whole shared user object with the parsed reply. The password
					// captured at refresh start is put back before the user is saved to file.
					BaseApplication.getInstance().mCurrentUser = new Gson().fromJson(result.msg, type);
					BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPWD);
					FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), new Gson().toJson(BaseApplication.getInstance().mCurrentUser));
					
					refreshUI();
					
				} else {
					MyToast.showCustomErrorToast(result.msg);
				}
			}
		});
	}

	// 0微信，1朋友圈，2收藏
	private void shareWeChat(Context context, String title, String text, String imageUrl, String url, int style) {
		Platform.ShareParams wechat = new Platform.ShareParams();
		wechat.setTitle(title);
		wechat.setText(text);
		wechat.setImageUrl(imageUrl);
		wechat.setUrl(url);
		wechat.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixin = null;

		switch (style) {
		case 0:
			weixin = ShareSDK.getPlatform(this, Wechat.NAME);
			break;
		case 1:
			weixin = ShareSDK.getPlatform(this, WechatMoments.NAME);

			break;
		case 2:
			weixin = ShareSDK.getPlatform(this, WechatFavorite.NAME);

			break;

		default:
			break;
		}
		// Each platform is shared only if its client is valid; otherwise a not-installed toast is
		// shown. The outcome comes back through onComplete, onCancel or onError on this activity.
		if (weixin.getName().equals(Wechat.NAME) && !weixin.isClientValid()) {
			MyToast.showCustomToast("您未安装微信客户端");
		} else if (weixin.getName().equals(WechatMoments.NAME) && !weixin.isClientValid()) {
			MyToast.showCustomToast("您未安装微信客户端");
		} else if (weixin.getName().equals(WechatFavorite.NAME) && !weixin.isClientValid()) {
			MyToast.showCustomToast("您未安装微信客户端");
		} else {
			weixin.setPlatformActionListener(this);
			weixin.share(wechat);
		}

	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// 取消分享
		MyToast.showCustomToast("取消分享");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// 分享成功
		MyToast.showCustomToast("分享成功");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable t) {
		// 分享失败
		MyToast.showCustomToast("没有微信安装客户端????");
		// Sorts failures by the exception's simple class name: the three missing-client or
		// unsupported names give the not-installed toast, and anything else gives a generic
		// failure toast.
		String expName = t.getClass().getSimpleName();
		if ("WechatClientNotExistException".equals(expName) || "WechatTimelineNotSupportedException".equals(expName) || "WechatFavoriteNotSupportedException".equals(expName)) {
			MyToast.showCustomToast("没有微信安装客户端");
		} else {
			MyToast.showCustomToast("分享失败");
		}
	}

	/**
	 * Unlike the other requests, this one is not queued through putAsyncTask and runs on an
	 * executor made for the call. Only a status of 1 replaces mShareContent; otherwise the earlier
	 * content stays.
	 */
	private void getShareInfo() {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				msg = new ApiModel().GetWechatShareContent(data);

				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					Type type = new TypeToken<WechatShareContent>() {
					}.getType();
					mShareContent = new Gson().fromJson(result.msg, type);
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public void alertShowLogOut() {

		// One confirm button plus a cancel label; this activity receives the clicks through
		// onItemClick.
		mAlertViewLogOut = new AlertView("系统提示", "确定退出？", "取消", new String[] { "确定" }, null, mActivityContext, AlertView.Style.Alert, this).setCancelable(true);
		mAlertViewLogOut.show();
	}

	@Override
	public void onItemClick(Object o, int position) {

		// Only position 0, the single confirm button, logs out; -1 and any other position do
		// nothing.
		if (o == mAlertViewLogOut) {
			if (position != -1) {
				if (position == 0) {
					// Logout turns off push, deletes the saved profile file, clears the stored
					// userId and the logout_stat entry, and clears notices. It then swaps in a
					// fresh user, opens login on a cleared task, stops the message service and
					// signs off analytics.
					PushManager.getInstance().turnOffPush(mActivityContext);
					
					// 删除缓存
					FileUtils.delFile(BaseApplication.getInstance().PATH_FILE + BaseApplication.getInstance().mCurrentUser.getUSERID());
					LocalCache localCache = new LocalCache(getApplicationContext());
					localCache.setString("userId", "");
					// The key is built from the old user's id, so this must run before
					// mCurrentUser is replaced below.
					localCache.setInt(mApplication.mCurrentUser.getUSERID() + "logout_stat", 0);
					BaseApplication.getInstance().ClearNotice();
					// The phone number is read before the swap and is the only field carried onto
					// the new empty user.
					String tel = BaseApplication.getInstance().mCurrentUser.getTEL();
					BaseApplication.getInstance().mCurrentUser = new CurrentUser();
					BaseApplication.getInstance().mCurrentUser.setTEL(tel);
					Intent logout = new Intent(mActivityContext, LoginActivity.class);
					// NEW_TASK together with CLEAR_TASK removes every activity in the current
					// task, so back cannot return to the signed-in screens.
					logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(logout);
					
					mActivityContext.stopService(new Intent(this, SYGMessageService.class));
					MobclickAgent.onProfileSignOff();
				}
			}
		}
	}

}
