/*
 * Single process-wide Application that other classes reach through getInstance, holding the
 * signed-in user, storage paths, lists and counters shared between screens, references to open
 * screens and a stack of live activities. onCreate fills the lab-check slots, then builds the
 * paths, then reads the saved login, in that order because the saved user's record path is built
 * from PATH_BASE. The get*FromNet style loaders run network and JSON parsing on a fresh thread
 * pool and swap the parsed list into its field on the main thread, leaving the old list unchanged
 * on failure. The remaining helpers edit the shared lists in place or forward an article to
 * several chats and append it to the stored chat history.
 */
package com.dranefen.doctor.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.activity.community.AddFriendFragment;
import com.dranefen.doctor.android.activity.community.AddMembersActivity;
import com.dranefen.doctor.android.activity.community.CommunityActivity;
import com.dranefen.doctor.android.activity.community.CommunityMainActivity;
import com.dranefen.doctor.android.activity.community.DoctorDetailActivity;
import com.dranefen.doctor.android.activity.community.DoctorInfoActivity;
import com.dranefen.doctor.android.activity.community.MyAllDoctorsActivity;
import com.dranefen.doctor.android.activity.community.MyDiscussionGroupActivity;
import com.dranefen.doctor.android.activity.community.MyInviteMessageActivity;
import com.dranefen.doctor.android.activity.community.MyReceiveInviteFragment;
import com.dranefen.doctor.android.activity.community.MySendInviteFragment;
import com.dranefen.doctor.android.activity.discovery.AskFragment;
import com.dranefen.doctor.android.activity.discovery.DiscoveryMainActivity;
import com.dranefen.doctor.android.activity.discovery.QuestionActivity;
import com.dranefen.doctor.android.activity.discovery.ReplyFragment;
import com.dranefen.doctor.android.activity.discovery.TransmitArticalActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.message.ChatActivity;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.activity.patient.KidneyMsgActivity;
import com.dranefen.doctor.android.activity.patient.PatientAllFragment;
import com.dranefen.doctor.android.activity.patient.PatientChatListFragment;
import com.dranefen.doctor.android.activity.patient.PatientListForDownloadActivity;
import com.dranefen.doctor.android.entity.Area;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.AskQuestion;
import com.dranefen.doctor.android.entity.BloodPressure;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.DrugInfo;
import com.dranefen.doctor.android.entity.DrugListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.KidneyMsg;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.OwnTopic;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck_new.BPDrawFragment;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ChatSettingController;
import com.dranefen.doctor.android.model.LocalConfigModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Executors;

/**
 * 全局Application：登录用户、存储路径、各界面共享的数据、打开中的界面引用和Activity栈
 */
public class BaseApplication extends Application {

	/**
	 * Assigned in the constructor, so getInstance works from field initializers of any class
	 * created after the application.
	 */
	private static BaseApplication mInstance;

	/**
	 * 启动时的登录状态
	 */
	public enum AppLoginStatus {
		FIRST_USE, // 首次使用，显示引导页
		SAVED_LOGIN, // 已保存用户信息，自动登录
		UNSAVED_LOGIN // 未保存用户信息，进入登录页
	}

	// ---------------------------用户信息---------------------------
	public CurrentUser mCurrentUser = new CurrentUser();
	/**
	 * Stays FIRST_USE until initLoginStatus decides otherwise in onCreate.
	 */
	public AppLoginStatus mAppLoginStatus = AppLoginStatus.FIRST_USE;
	public String CLIENTID = "";// 个推clientid
	public String mCodeString = "";// 短信验证码
	/**
	 * The notification id that ClearNotice cancels.
	 */
	public int mMessageNotificationId = 1;// 消息通知栏id
	public int LISTVIEW_MAX_ITEM = 20;// 聊天记录每页条数
	public int mWidth;// 屏幕宽度
	public float mX;// 长按位置
	public float mY;

	// ---------------------------存储路径---------------------------
	public String PATH_BASE;// 根目录
	public String PATH_FILE;// 文件、图片
	public String PATH_TEMP;// 拍照临时目录
	public String PATH_FILE_RECEIVE;// 接收的文件
	public String PATH_MEDREC;// 病历

	// ---------------------------共享数据---------------------------
	public List<FriendListItem> mFriends = new ArrayList<FriendListItem>();// 合作医生
	public List<PatientListItem> mSuiFang = new ArrayList<PatientListItem>();// 随访患者
	public List<PushMsg> mFollows = new ArrayList<PushMsg>();// 随访申请
	public List<PushMsg> mySendList = new ArrayList<PushMsg>();// 我发出的邀请
	public List<DiscussGroup> mGroupsInfo = new ArrayList<DiscussGroup>();// 讨论组信息
	public List<DiscussGroupListItem> mGroupListItems = new ArrayList<DiscussGroupListItem>();
	public List<FriendListItem> mAddDoctors = new ArrayList<FriendListItem>();
	public List<FriendListItem> mAddDocForHZ = new ArrayList<FriendListItem>();// 会诊选择的医生
	public List<FriendListItem> mActiveDocs = new ArrayList<FriendListItem>();// 活跃医生
	public List<FriendListItem> mDiscussMembers_Info = new ArrayList<FriendListItem>();
	public List<PatientListItem> mAddPatient = new ArrayList<PatientListItem>();
	public List<PatientListItem> mPatientDiscussedItems = new ArrayList<PatientListItem>();
	public List<String> mDiscussMembers = new ArrayList<String>();
	public List<String> mDiscussMembersDone = new ArrayList<String>();
	public List<String> mJHCL = new ArrayList<String>();// 已处理的加号申请
	public List<Area> mAreas = new ArrayList<Area>();
	public String mArea = "";// 选择的地区
	public Map<String, List<String>> mHospital = new HashMap<String, List<String>>();// 省份->医院
	public Map<String, Map<String, List<String>>> mProv_Area_HosForSearchMap = new HashMap<String, Map<String, List<String>>>();
	public Map<String, List<FriendListItem>> mGroupMemberInfo = new HashMap<String, List<FriendListItem>>();
	public Map<String, List<Message>> mDiscussMsgRecord = new HashMap<String, List<Message>>();
	public Map<String, Object> mShareMap = new HashMap<String, Object>();// "0"讨论组 "1"医生
	public Map<String, String> mFileMap = new HashMap<String, String>();// 服务器文件->本地文件
	public Map<String, Boolean> mDownLoadMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> mYQSFMap = new HashMap<String, Boolean>();
	public List<KidneyMsg> mKidneyMsg_Infos = new ArrayList<KidneyMsg>();
	public List<ArticltCollection> mArticltCollections = new ArrayList<ArticltCollection>();
	public ArticltCollection mArticalCurrent;
	public AskQuestion mQuestionCurrent;
	public OwnTopic mOwnTopic = new OwnTopic();
	public String mPatientIdForCheck;
	/**
	 * One slot per name in CheckUtils.checkEngName; onCreate puts an empty CheckModel list in
	 * each, so slots are null only before then.
	 */
	public Object[] checkObjs = new Object[CheckUtils.checkEngName.length];// 各项检查记录
	public List<BloodPressure> bpList = new ArrayList<BloodPressure>();
	public List<DrugListItem> drugUseList = new ArrayList<DrugListItem>();
	public List<DrugInfo> drugDataList = new ArrayList<DrugInfo>();

	// ---------------------------计数与标记---------------------------
	public int mNewSFCount;
	public int mNewTZCount;
	public int mDuiHuaNoticeCount;
	public int mQuanZiNoticeCount;
	public int mInviteNoticeCount;
	public int mGroupNoticeCount;
	public int mDiscussGroupNbr;
	public int mFriendsNbr;
	public boolean QuitGroup;
	public boolean isNewJoin;
	public boolean isNewDiscuss;
	public boolean isEditable;
	public boolean JHFlag;
	public boolean needRefreshForFriends;
	public boolean needRefreshForGroups;
	/**
	 * Start as paused, meaning no chat screen is showing yet.
	 */
	public boolean mIsChatingActivityPaused = true;
	public boolean mIsChatingForDocActivityPaused = true;
	public boolean mIsChatingForGroupActivityPaused = true;
	public String mChatingUserId;
	public String mChatingDocId;
	public String mChatTID;
	private boolean ISDOWNLOAD = false;

	// ---------------------------打开中的界面(关闭时为null)---------------------------
	public BaseActivity mBaseActivity;
	public LoginActivity mLoginActivity;
	public MainTabActivity mMainTabActivity;
	public CommunityMainActivity mCommunityMainActivity;
	public CommunityActivity mCommunityActivity;
	public MyDiscussionGroupActivity mMyDiscussionGroupActivity;
	public DoctorInfoActivity mDoctorInfoActivity;
	public DoctorDetailActivity mDoctorDetailActivity;
	public MyAllDoctorsActivity mMyAllDoctorsActivity;
	public AddMembersActivity mAddMembersActivity;
	public TransmitArticalActivity mTransmitArticalActivity;
	public MyInviteMessageActivity mInviteMessageActivity;
	public MyReceiveInviteFragment mMyReceiveInviteFragment;
	public MySendInviteFragment mMySendInviteFragment;
	public AddFriendFragment mAddFriendFragment;
	public ChatActivity mChatActivity;
	public ChatForDocActivity mChatForDocActivity;
	public ChatForGroupActivity mChatForGroupActivity;
	public PatientChatListFragment mPatientChatListFragment;
	public PatientAllFragment mPatientAllFragment;
	public PatientListForDownloadActivity mPatientListForDownloadActivity;
	public KidneyMsgActivity mKidneyMsgActivity;
	public DiscoveryMainActivity mDiscoveryMainActivity;
	public QuestionActivity mQuestionActivity;
	public ReplyFragment mReplyFragment;
	public AskFragment mAskFragment;
	public BPDrawFragment mBPDrawFragment;

	/**
	 * Activities in creation order; the last element is treated as the current screen.
	 */
	private Stack<Activity> mActivityStack = new Stack<Activity>();
	private ChatSettingController mChatSettingController = new ChatSettingController();

	public BaseApplication() {
		// 构造时即可取得实例，早于任何静态初始化
		mInstance = this;
	}

	public static BaseApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWidth = getResources().getDisplayMetrics().widthPixels;
		// Fills every slot before any screen can read checkObjs.
		for (int i = 0; i < checkObjs.length; i++) {
			checkObjs[i] = new ArrayList<CheckModel>();
		}
		initPath();
		initLoginStatus();
	}

	/**
	 * 存储路径：文本与图片放在应用私有目录，其他放在外部存储的应用目录
	 */
	private void initPath() {
		// External app storage can be unavailable, and then the base falls back to the internal
		// files directory.
		File base = getExternalFilesDir(null);
		if (base == null) {
			base = getFilesDir();
		}
		PATH_BASE = base.getAbsolutePath() + File.separator;
		// Always the internal files directory, whatever PATH_BASE became.
		PATH_FILE = getFilesDir().getAbsolutePath() + File.separator;
		PATH_TEMP = PATH_BASE + "temp" + File.separator;
		PATH_FILE_RECEIVE = PATH_BASE + "receive" + File.separator;
		PATH_MEDREC = PATH_BASE + "medrec" + File.separator;
		// Only temp and receive are created here; the record directory is not.
		new File(PATH_TEMP).mkdirs();
		new File(PATH_FILE_RECEIVE).mkdirs();
	}

	/**
	 * 从本地保存的信息判断登录状态：从未登录过为首次使用；保存了用户id且用户文件可读则载入用户(含密码)
	 */
	private void initLoginStatus() {
		LocalCache lc = new LocalCache(this);
		String userId = lc.getString(LocalConfigModel.KEY_USER_ID);
		// An empty app-name key means nothing was ever saved, which counts as first use whatever
		// user id is stored.
		if (TextUtils.isEmpty(lc.getString(LocalConfigModel.KEY_APP_NAME))) {
			mAppLoginStatus = AppLoginStatus.FIRST_USE;
			return;
		}
		// From here the default is the login page, and it only moves to SAVED_LOGIN if every later
		// step succeeds.
		mAppLoginStatus = AppLoginStatus.UNSAVED_LOGIN;
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		// The user file is named by the user id; a missing or unreadable file keeps UNSAVED_LOGIN.
		String json = FileUtils.readTxtFile(this, userId);
		if (json == null) {
			return;
		}
		CurrentUser user = null;
		try {
			// Bad JSON is logged and leaves user null, which also keeps UNSAVED_LOGIN.
			user = new Gson().fromJson(json, CurrentUser.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A user without a saved password is not auto-logged-in and mCurrentUser stays the empty
		// default.
		if (user != null && !TextUtils.isEmpty(user.getPASSWORD())) {
			mCurrentUser = user;
			// The record path gets the user id with no separator before "medrec": user "42" gives
			// PATH_BASE + "42medrec/".
			PATH_MEDREC = PATH_BASE + user.getUSERID() + "medrec" + File.separator;
			mAppLoginStatus = AppLoginStatus.SAVED_LOGIN;
		}
	}

	public CurrentUser getCurrentUser() {
		return mCurrentUser;
	}

	public String getUserID() {
		return mCurrentUser.getUSERID();
	}

	public ChatSettingController getChatSettingModel() {
		return mChatSettingController;
	}

	public boolean getISDOWNLOAD() {
		return ISDOWNLOAD;
	}

	public void setISDOWNLOAD(boolean isDownload) {
		ISDOWNLOAD = isDownload;
	}

	/**
	 * 本机Wi-Fi MAC地址(去掉冒号、大写)，取不到时为空字符串
	 */
	public String tryGetMAC(Context context) {
		// A missing Wi-Fi service or connection info returns "" rather than throwing.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
			// Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
			return info.getMacAddress().replaceAll(":", "").trim().toUpperCase();
		}
		return "";
	}

	/**
	 * 清除消息提醒：计数归零并取消通知栏消息
	 */
	public void ClearNotice() {
		// Resets the six badge counters; the group and friend totals and the flags are left as
		// they are.
		mNewSFCount = 0;
		mNewTZCount = 0;
		mDuiHuaNoticeCount = 0;
		mQuanZiNoticeCount = 0;
		mInviteNoticeCount = 0;
		mGroupNoticeCount = 0;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the single message notification is cancelled.
		nm.cancel(mMessageNotificationId);
	}

	// ---------------------------Activity栈---------------------------
	public void addActivity(Activity activity) {
		// BaseActivity calls this from onCreate, so the stack holds every live BaseActivity in
		// creation order.
		mActivityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityStack.remove(activity);
	}

	/**
	 * 当前(最后打开的)界面
	 */
	public Activity currentActivity() {
		// An empty stack gives null, which BaseActivity.onDestroy turns into a null mBaseActivity.
		if (mActivityStack.isEmpty()) {
			return null;
		}
		return mActivityStack.lastElement();
	}

	/**
	 * Drops the activity from the stack before finishing it; its own onDestroy removing it again
	 * does nothing.
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			mActivityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Compares exact classes, so a subclass instance does not count as the given class.
	 */
	public boolean isActivityExists(Class<?> cls) {
		for (Activity activity : mActivityStack) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------数据操作---------------------------

	/**
	 * 从服务器获取合作医生列表，存入mFriends
	 */
	public void getFriend() {
		// Runs on a new cached pool; a non-1 status or a parse error yields null, which keeps the
		// current mFriends.
		new AsyncTask<Void, Void, List<FriendListItem>>() {
			@Override
			protected List<FriendListItem> doInBackground(Void... params) {
				Msg msg = new ApiModel().getDocFriends(new HashMap<String, String>());
				if (msg.status != 1) {
					return null;
				}
				Type type = new TypeToken<List<FriendListItem>>() {
				}.getType();
				try {
					List<FriendListItem> list = new Gson().fromJson(msg.msg, type);
					if (list != null) {
						for (FriendListItem item : list) {
							// Each item gets its pinyin head letter before Collections.sort orders
							// the list by FriendListItem's natural ordering.
							item.setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(item.getUserName()));
						}
						Collections.sort(list);
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<FriendListItem> result) {
				// Runs on the main thread and replaces the list reference, so adapters still
				// holding the old list keep showing it.
				if (result != null) {
					mFriends = result;
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 从服务器获取随访患者列表，存入mSuiFang
	 */
	public void getSFFromNet() {
		// Same flow as getFriend, for the follow-up patient list.
		new AsyncTask<Void, Void, List<PatientListItem>>() {
			@Override
			protected List<PatientListItem> doInBackground(Void... params) {
				Msg msg = new ApiModel().getPatients(new HashMap<String, String>());
				if (msg.status != 1) {
					return null;
				}
				Type type = new TypeToken<List<PatientListItem>>() {
				}.getType();
				try {
					List<PatientListItem> list = new Gson().fromJson(msg.msg, type);
					if (list != null) {
						for (PatientListItem item : list) {
							item.setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(item.getUSERNAME()));
						}
						Collections.sort(list);
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<PatientListItem> result) {
				if (result != null) {
					// The previous mSuiFang object is dropped, not edited, when new data arrives.
					mSuiFang = result;
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 从服务器重新获取讨论组信息，存入mGroupsInfo并写入缓存文件
	 */
	public void getGroupInfo() {
		new AsyncTask<Void, Void, List<DiscussGroup>>() {
			@Override
			protected List<DiscussGroup> doInBackground(Void... params) {
				// Unlike the two loaders above, the groups are kept in server order, not sorted.
				Msg msg = new ApiModel().GetDiscussGroup(new HashMap<String, String>());
				if (msg.status != 1) {
					return null;
				}
				Type type = new TypeToken<List<DiscussGroup>>() {
				}.getType();
				try {
					return new Gson().fromJson(msg.msg, type);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<DiscussGroup> result) {
				if (result != null) {
					mGroupsInfo = result;
					// The group count follows the new list size.
					mDiscussGroupNbr = result.size();
					// The cache file is named "<userId>-GroupInfo".
					FileUtils.writeTxtFile(BaseApplication.this, mCurrentUser.getUSERID() + "-" + "GroupInfo",
							new Gson().toJson(result));
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 新的随访申请：同一患者之前的申请被替换，新申请放在最前
	 */
	public void addSF(List<PushMsg> list, PushMsg msg) {
		// Walking backwards lets removals happen without skipping items: with [A from 1, B from 2,
		// C from 1] and a new message from 1, both A and C go and the result is [new, B].
		for (int i = list.size() - 1; i >= 0; i--) {
			if (msg.getData().getFROM().equals(list.get(i).getData().getFROM())) {
				list.remove(i);
			}
		}
		list.add(0, msg);
	}

	/**
	 * 解除随访后从随访患者中移除
	 */
	public void delSF(String uid) {
		// Removes every entry with this user id, not just the first.
		for (int i = mSuiFang.size() - 1; i >= 0; i--) {
			if (uid.equals(mSuiFang.get(i).getUSERID())) {
				mSuiFang.remove(i);
			}
		}
	}

	/**
	 * 解除合作关系后从合作医生中移除
	 */
	public void delFriend(String uid) {
		// Removes every entry with this user id, not just the first.
		for (int i = mFriends.size() - 1; i >= 0; i--) {
			if (uid.equals(mFriends.get(i).getUSERID())) {
				mFriends.remove(i);
			}
		}
	}

	/**
	 * 我发出的邀请：对同一医生的邀请只保留最新一条，放在最前
	 */
	public void addMySendInvite(List<PushMsg> list, PushMsg msg) {
		// Matches on the recipient (MTO), while the receive variant matches on the sender.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (msg.getData().getMTO().equals(list.get(i).getData().getMTO())) {
				list.remove(i);
			}
		}
		list.add(0, msg);
	}

	/**
	 * 我收到的邀请：同一医生的邀请只保留最新一条，放在最前
	 */
	public void addMyReceiveInvite(List<PushMsg> list, PushMsg msg) {
		// Matches on the sender (FROM), like addSF.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (msg.getData().getFROM().equals(list.get(i).getData().getFROM())) {
				list.remove(i);
			}
		}
		list.add(0, msg);
	}

	/**
	 * 转发文章给选中的医生；最后一位由打开的聊天界面发送
	 */
	public void transmitArticalForDoc(Message msg, List<FriendListItem> list) {
		// Stops one short of the end, so a one-item list sends nothing here and an empty list is
		// skipped.
		for (int i = 0; i < list.size() - 1; i++) {
			transmitArtical(msg, list.get(i).getUSERID(), 2);
		}
	}

	/**
	 * 转发文章给选中的讨论组；最后一个由打开的聊天界面发送
	 */
	public void transmitArticalForDis(Message msg, List<DiscussGroupListItem> list) {
		// Same one-short loop as for doctors; each group passes its own case type.
		for (int i = 0; i < list.size() - 1; i++) {
			transmitArtical(msg, list.get(i).getTID(), list.get(i).getCaseType());
		}
	}

	/**
	 * 发送文章消息(caseType 2 为医生单聊，其他为讨论组)，并记入对应的聊天记录
	 */
	private void transmitArtical(final Message message, final String tid, final int caseType) {
		// Built on the calling thread before the task so a bad payload can return early with
		// nothing sent.
		final JSONObject dataSendJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			// Case type 2 addresses a doctor by MTO with message type 19; any other case type
			// addresses a group by TID with type 13.
			dataJson.put(caseType == 2 ? "MTO" : "TID", tid);
			dataJson.put("MTYPE", caseType == 2 ? 19 : 13);
			// The article content is converted with Gson and then re-parsed so it nests as a JSON
			// object, not as a string.
			dataJson.put("CONTENTENTITY", new JSONObject(new Gson().toJson(message.getmPushMsg().getData()
					.getCONTENTENTITY())));
			dataSendJson.put("IsImage", 0);
			dataSendJson.put("Data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error nothing is sent and no chat history is written.
			return;
		}
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected Msg doInBackground(Void... params) {
				return new ApiModel().sendMsg(dataSendJson);
			}

			@Override
			protected void onPostExecute(Msg result) {
				// Status 1 marks the message sent; any other status marks it failed, but it is
				// still saved to the history.
				message.setSendStatus(result.status == 1 ? Message.SEND_STATUS.OK : Message.SEND_STATUS.FAILED);
				String uid = mCurrentUser.getUSERID();
				// Doctor chats are stored as "<uid>_<tid>", group chats as "<uid>_<tid>_GroupMsg".
				String fileName = caseType == 2 ? uid + "_" + tid : uid + "_" + tid + "_GroupMsg";
				List<Message> messages = mDiscussMsgRecord.get(uid + "-" + tid);
				// Doctor chats always reload from the file; a group chat uses the in-memory list
				// from mDiscussMsgRecord when present, so the append below also changes that
				// shared list.
				if (caseType == 2 || messages == null) {
					String json = FileUtils.readTxtFile(BaseApplication.this, fileName);
					if (json != null) {
						try {
							messages = new Gson().fromJson(json, new TypeToken<List<Message>>() {
							}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A missing or unreadable file starts a new history.
					if (messages == null) {
						messages = new ArrayList<Message>();
					}
				}
				messages.add(message);
				// The whole history is rewritten with the new message appended at its end.
				FileUtils.writeTxtFile(BaseApplication.this, fileName, new Gson().toJson(messages));
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
