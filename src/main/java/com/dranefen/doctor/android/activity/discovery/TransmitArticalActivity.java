/*
 * Lets the user pick recipients for an article from recent chats or from search hits among friends
 * and groups, then forwards the article to them. Selections live in the application-wide
 * mShareMap, with groups under key "0" and friends under "1". The public count field tracks how
 * many rows are ticked, and setRightCount mirrors it on the header's confirm button. Confirming
 * opens a dialog whose callback, onItemClick, builds one Message, opens the chat screen of the
 * last recipient with that message attached and posts it to every other recipient through sendMsg.
 * Each finished send is appended to the local history file and moved to the top of the chat
 * summaries held by open list screens, or of their cache files when those screens are closed.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.community.AddMembersActivity;
import com.dranefen.doctor.android.activity.community.CommunityChatAdapter;
import com.dranefen.doctor.android.activity.community.MyDiscussionGroupActivity;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.DateUtils;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HandyTextView;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the dialog callback: alertShowSend passes this instance to the dialog, so the
 * confirm click arrives in onItemClick.
 */
public class TransmitArticalActivity extends BaseActivity implements
		OnItemClickListener {
	private RelativeLayout mFriendLayout;
	private RelativeLayout mGroupLayout;
	private com.dranefen.doctor.android.view.SearchBarView mSearch;
	private ListView mRecentListView;
	private TextView mEmpty;
	private com.dranefen.doctor.android.activity.community.CommunityChatAdapter mAdapter;
	/**
	 * Number of ticked rows, shown on the confirm button. It is public because the search row
	 * click handlers change it through the instance kept in the application and then call
	 * setRightCount. It is reset to 0 whenever this class clears mShareMap.
	 */
	public int count = 0;
	/**
	 * Cache file of the recent chat list, named "<user id>-CommunityChatList". It is built when
	 * the instance is created, so the application's current user must already be set by then.
	 */
	private String mJsonFileNameOfCommunityChatList = new StringBuilder()
			.append(BaseApplication.getInstance().mCurrentUser.getUSERID())
			.append("-").append("CommunityChatList")
			.toString();
	/**
	 * Rows of the recent list. When the community main screen is open this is that screen's own
	 * list object, not a copy, so both screens work on the same items.
	 */
	private List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<DiscussGroupListItem>();
	private View mViewSearchView;
	private LinearLayout mFriendForSearchLayout;
	private LinearLayout mGroupForSearchLayout;
	private TextView mEmptyResult;
	private LinearLayout mFriendForSearchContainer;
	private LinearLayout mGroupForSearchContainer;
	/**
	 * The article being forwarded. init replaces it with the "artical" intent extra, and
	 * onItemClick uses it to build the pushed message.
	 */
	private ArticltCollection mArticltCollection = new ArticltCollection();
	/**
	 * Friend hits of the current search, rebuilt on each search and read by position in the row
	 * click handlers of initResultItem.
	 */
	private List<FriendListItem> mTempForSearchDoc = new ArrayList<FriendListItem>();
	/**
	 * Group hits of the current search, filled alongside the friend hits and rendered by
	 * initResultItem.
	 */
	private List<DiscussGroupListItem> mTempForSearchGroup = new ArrayList<DiscussGroupListItem>();
	private String strSearch = "";
	/**
	 * True between onPrepareSearch and onCancel. It decides whether the friend list under "1" is
	 * included in the confirmation text and in the sends.
	 */
	private boolean mSearchMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_transmitartical);
		super.onCreate(savedInstanceState);
		// Registers this instance in the application so that the search row click handlers reach
		// count and setRightCount through it.
		BaseApplication.getInstance().mTransmitArticalActivity = this;
		// Starts with an empty selection, because mShareMap is shared application-wide and may
		// still hold earlier entries.
		BaseApplication.getInstance().mShareMap.clear();

	}

	@Override
	public void onResume() {
		// Each return to this screen drops every selection and redraws the recent list from
		// mCommunityChatListItems. It then zeroes the counter, which resets the header label.
		super.onResume();
		BaseApplication.getInstance().mShareMap.clear();
		mAdapter.refresh(mCommunityChatListItems);
		count = 0;
		setRightCount();

		// The group info and friend lists used by search and by onItemClick are requested only
		// when the application-wide copies are empty.
		if (BaseApplication.getInstance().mGroupsInfo.size() == 0) {
			BaseApplication.getInstance().getGroupInfo();
		}
		if (BaseApplication.getInstance().mFriends.size() == 0) {
			BaseApplication.getInstance().getFriend();
		}
		// Group summaries for search fall back to the "<user id>-GrouplistItem" cache file. If the
		// file is missing or Gson throws, the list stays as it was.
		if (mApplication.mGroupListItems.size() == 0) {
			String mJsonFileNameOfGroupListItem = new StringBuilder()
					.append(BaseApplication.getInstance().mCurrentUser
							.getUSERID()).append("-")
					.append("GrouplistItem")
					.toString();
			String jsonStr = FileUtils.readTxtFile(mActivityContext,
					mJsonFileNameOfGroupListItem);
			if (jsonStr != null) {
				Type type = new TypeToken<List<DiscussGroupListItem>>() {
				}.getType();
				try {
					mApplication.mGroupListItems = new Gson().fromJson(jsonStr,
							type);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// Leaves the search bar cancelled whenever the screen comes back, for example after
		// returning from the friend or group picker.
		mSearch.setCancel();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mFriendLayout = (RelativeLayout) findViewById(R.id.transmit_friend_layout);
		mGroupLayout = (RelativeLayout) findViewById(R.id.transmit_group_layout);
		mRecentListView = (ListView) findViewById(R.id.transmit_recent_list);
		mEmpty = (TextView) findViewById(R.id.transmit_recent_list_empty);
		mSearch = (SearchBarView) findViewById(R.id.transmit_search_keyword);

		// A first search overlay is built here so the result fields are not null before a search.
		// Each time a search starts, showSearchView inflates a fresh overlay and repoints these
		// fields at it.
		mViewSearchView = getLayoutInflater().inflate(
				R.layout.include_search_view, null);
		// Tapping the overlay itself hides it and cancels the search bar.
		mViewSearchView.findViewById(R.id.transmit_search_view_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideSearchView();
						mSearch.setCancel();
					}
				});
		mFriendForSearchLayout = (LinearLayout) mViewSearchView
				.findViewById(R.id.transmit_search_friend_layout);
		mGroupForSearchLayout = (LinearLayout) mViewSearchView
				.findViewById(R.id.transmit_search_group_layout);
		mEmptyResult = (TextView) mViewSearchView
				.findViewById(R.id.transmit_search_empty_list);
		mFriendForSearchContainer = (LinearLayout) mViewSearchView
				.findViewById(R.id.transmit_search_friend_container);
		mGroupForSearchContainer = (LinearLayout) mViewSearchView
				.findViewById(R.id.transmit_search_group_container);
		mGroupForSearchContainer.removeAllViews();
		mFriendForSearchContainer.removeAllViews();
		mFriendForSearchLayout.setVisibility(View.GONE);
		mGroupForSearchLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mSearch.setOnSearchBarStateChnagedListener(new SearchBarView.OnSearchBarStateChangedListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A blank query empties both result sections, hides the no-result text and
				// switches the overlay back to the search_transparent color until the next search.
				if (s.toString().trim().length() == 0) {
					// 返回初始化列表
					mFriendForSearchContainer.removeAllViews();
					mGroupForSearchContainer.removeAllViews();
					mFriendForSearchLayout.setVisibility(View.GONE);
					mGroupForSearchLayout.setVisibility(View.GONE);
					mEmptyResult.setVisibility(View.GONE);
					mViewSearchView.setBackgroundColor(getResources().getColor(
							R.color.search_transparent));
				}

			}

			@Override
			public boolean onSearchEvent(EditText searchEdit) {
				// An empty trimmed query only shows a toast and builds no results.
				strSearch = searchEdit.getText().toString().trim();
				if (strSearch.length() == 0) {
					MyToast.showCustomToast("输入关键字!");
					return false;
				}
				// 按拼音筛选好友，按关键字筛选群
				String strKey = strSearch;
				// Friends are compared by converting both the query and each friend's name with
				// GetFirstLetter.getPingYin and checking that the query's form is contained in the
				// name's form.
				String strKeyPinyin = GetFirstLetter.getPingYin(strKey);
				mTempForSearchDoc.clear();
				for (int i = 0; i < mApplication.mFriends.size(); i++) {
					if (GetFirstLetter
							.getPingYin(mApplication.mFriends.get(i)
									.getUSERNAME()).contains(strKeyPinyin)) {
						mTempForSearchDoc.add(mApplication.mFriends.get(i));
					}
				}
				mTempForSearchGroup.clear();
				// Groups match when the raw query occurs in the title or in the patient info.
				// String.contains is case-sensitive, so "Heart" matches a title "Heart case" but
				// "heart" does not.
				for (int i = 0; i < mApplication.mGroupListItems.size(); i++) {
					if (mApplication.mGroupListItems.get(i).getTitle()
							.contains(strKey)
							|| mApplication.mGroupListItems.get(i)
									.getPatientInfo().contains(strKey)) {
						mTempForSearchGroup.add(mApplication.mGroupListItems
								.get(i));
					}
				}
				initResultItem();

				return false;
			}

			@Override
			public void onPrepareSearch(EditText searchEdit) {
				// Entering search starts from an empty selection. Rows ticked in the recent list
				// are dropped from mShareMap and the counter is zeroed, so only rows ticked in the
				// overlay count.
				showSearchView();
				mSearchMode = true;
				BaseApplication.getInstance().mShareMap.clear();
				mAdapter.refresh(mCommunityChatListItems);
				count = 0;
				setRightCount();
			}

			@Override
			public void onCancel(EditText searchEdit) {
				// Leaving search clears the selection as well, so ticks made in the overlay do not
				// carry over to the recent list.
				hideSearchView();
				mSearchMode = false;
				count = 0;
				setRightCount();
				BaseApplication.getInstance().mShareMap.clear();
			}
		});

		// Opens the friend picker with type 4, then clears the selection, hides the overlay and
		// cancels the search bar.
		mFriendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getBaseContext(),
						AddMembersActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("type", 4);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				BaseApplication.getInstance().mShareMap.clear();
				hideSearchView();
				mSearch.setCancel();
			}
		});
		// Opens the group picker with type 0 and clears the selection. It hides the overlay but
		// leaves the search bar as it is.
		mGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getBaseContext(),
						MyDiscussionGroupActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("type", 0);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				BaseApplication.getInstance().mShareMap.clear();
				hideSearchView();
			}
		});
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A counter of zero or less means nothing is ticked, so only a toast is shown.
				if (count <= 0) {
					MyToast.showCustomToast("请选择转发的联系人");
					return;
				}
				// The confirmation text joins recipients with commas: patient groups (case type 0)
				// as "[patient info]", case groups (case type 1) as "[title]" and others by doctor
				// name, followed by the ticked friends' user names. With a patient group
				// "A**,m,40" and a friend "Lee" the text is "[A**,m,40],Lee"; the final substring
				// cuts off the trailing comma.
				if (mSearchMode) {

					String mTransmitToName = "";
					List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication
							.getInstance().mShareMap.get("0");
					if (tempList == null) {
						tempList = new ArrayList<DiscussGroupListItem>();
					}
					for (int i = 0; i < tempList.size(); i++) {
						DiscussGroupListItem temp = tempList.get(i);
						if (temp.getCaseType() == 0) {
							mTransmitToName += "[" + temp.getPatientInfo()
									+ "]";
						} else if (temp.getCaseType() == 1) {
							mTransmitToName += "[" + temp.getTitle() + "]";
						} else {
							mTransmitToName += temp.getDocName();
						}
						mTransmitToName += ",";
					}
					List<FriendListItem> tempFriends = (List<FriendListItem>) BaseApplication
							.getInstance().mShareMap.get("1");
					if (tempFriends == null) {
						tempFriends = new ArrayList<FriendListItem>();
					}
					for (int i = 0; i < tempFriends.size(); i++) {
						FriendListItem temp = tempFriends.get(i);
						mTransmitToName += temp.getUserName();
						mTransmitToName += ",";
					}
					mTransmitToName = mTransmitToName.substring(0,
							mTransmitToName.length() - 1);
					alertShowSend(mTransmitToName);
				} else {
					String mTransmitToName = "";
					List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication
							.getInstance().mShareMap.get("0");
					if (tempList == null) {
						tempList = new ArrayList<DiscussGroupListItem>();
					}
					for (int i = 0; i < tempList.size(); i++) {
						DiscussGroupListItem temp = tempList.get(i);
						if (temp.getCaseType() == 0) {
							mTransmitToName += "[" + temp.getPatientInfo()
									+ "]";
						} else if (temp.getCaseType() == 1) {
							mTransmitToName += "[" + temp.getTitle() + "]";
						} else {
							mTransmitToName += temp.getDocName();
						}
						mTransmitToName += ",";
					}
					mTransmitToName = mTransmitToName.substring(0,
							mTransmitToName.length() - 1);
					alertShowSend(mTransmitToName);
				}
			}
		});
		mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	/**
	 * Builds the overlay's result rows by hand into two LinearLayouts rather than through an
	 * adapter, so every search inflates one view per hit. Call it only after mTempForSearchDoc and
	 * mTempForSearchGroup have been filled for the current query.
	 */
	protected void initResultItem() {

		// Old rows are removed first. Each section is shown only when it has hits, and the
		// no-result text only when both sections are empty; the overlay then gets a white
		// background.
		mFriendForSearchContainer.removeAllViews();
		mGroupForSearchContainer.removeAllViews();
		// 医生
		if (mTempForSearchDoc.size() > 0) {
			mFriendForSearchLayout.setVisibility(View.VISIBLE);
		} else {
			mFriendForSearchLayout.setVisibility(View.GONE);
		}
		if (mTempForSearchGroup.size() > 0) {
			mGroupForSearchLayout.setVisibility(View.VISIBLE);
		} else {
			mGroupForSearchLayout.setVisibility(View.GONE);
		}
		if (mTempForSearchGroup.size() == 0 && mTempForSearchDoc.size() == 0) {
			mEmptyResult.setVisibility(View.VISIBLE);
		} else {
			mEmptyResult.setVisibility(View.GONE);
		}
		mViewSearchView.setBackgroundColor(getResources().getColor(
				R.color.white));
		// One ImageLoader is shared by every avatar row built in this call.
		ImageLoader mImageLoader = new ImageLoader(mActivityContext, 10, 1);
		for (int position = 0; position < mTempForSearchDoc.size(); position++) {
			View convertView = null;
			TextView mName;
			TextView mHos;
			TextView mAlpha;
			TextView mDepartment;
			TextView mPtCount;
			TextView mTvDiscussCount;
			ImageView mAvatar;
			CheckBox mCheckBox;
			RelativeLayout selectorLayout;
			convertView = LayoutInflater.from(mActivityContext).inflate(
					R.layout.listitem_friend, null);
			selectorLayout = (RelativeLayout) convertView
					.findViewById(R.id.selector_layout);
			mName = (TextView) convertView.findViewById(R.id.friend_item_name);
			mAvatar = (ImageView) convertView
					.findViewById(R.id.friend_item_avatar);
			mCheckBox = (CheckBox) convertView
					.findViewById(R.id.friend_item_select);
			mHos = (TextView) convertView.findViewById(R.id.friend_item_hos);
			mDepartment = (TextView) convertView
					.findViewById(R.id.friend_item_dep);
			mAlpha = (TextView) convertView.findViewById(R.id.friend_item_alpha);
			mPtCount = (TextView) convertView
					.findViewById(R.id.friend_item_count);
			mTvDiscussCount = (TextView) convertView
					.findViewById(R.id.friend_item_discuss_count);
			// The friend row layout is used in select mode: the alphabet header is hidden and the
			// selector and check box are shown. The box itself is not clickable, so the row's
			// click handler is the only way to toggle it.
			mAlpha.setVisibility(View.GONE);
			selectorLayout.setVisibility(View.VISIBLE);
			mCheckBox.setVisibility(View.VISIBLE);
			mCheckBox.setClickable(false);
			convertView.findViewById(R.id.devide3)
					.setVisibility(View.VISIBLE);
			String mAvatarUrl = mTempForSearchDoc.get(position).getPIC();
			// The default avatar is set before DisplayImage is asked for the picture at getPIC.
			mAvatar.setImageResource(R.drawable.touxiang_1);
			mImageLoader.DisplayImage(mAvatarUrl, mAvatar, false, 100, 100);
			mName.setText(mTempForSearchDoc.get(position).getUSERNAME());
			mHos.setText(mTempForSearchDoc.get(position).getHOSPITAL());
			mDepartment.setText(mTempForSearchDoc.get(position)
					.getDEPARTMENT());
			mPtCount.setText(mTempForSearchDoc.get(position).getPATIENTSCOUNT());
			mTvDiscussCount.setText(mTempForSearchDoc.get(position)
					.getPUBLICDISCOUNT());

			// Copies captured by the click handler below. itemPosition indexes mTempForSearchDoc,
			// which the next search rebuilds.
			final CheckBox temp = mCheckBox;
			final int itemPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The box is flipped first, and its new state picks the branch. Ticking adds
					// the friend to the list under "1" only if it is absent and counts it only in
					// that case; unticking removes the friend and decrements the counter. The list
					// is put back into the map because a new one is created when the key had none.
					temp.setChecked(!temp.isChecked());
					if (temp.isChecked()) {
						List<FriendListItem> tempList = (List<FriendListItem>) BaseApplication
								.getInstance().mShareMap.get("1");
						if (tempList == null) {
							tempList = new ArrayList<FriendListItem>();
						}
						if (!tempList.contains(mTempForSearchDoc.get(itemPosition))) {
							tempList.add(mTempForSearchDoc.get(itemPosition));
							BaseApplication.getInstance().mTransmitArticalActivity.count++;
						}
						BaseApplication.getInstance().mShareMap
								.put("1", tempList);
						BaseApplication.getInstance().mTransmitArticalActivity
								.setRightCount();
					} else {
						List<FriendListItem> tempList = (List<FriendListItem>) BaseApplication
								.getInstance().mShareMap.get("1");
						if (tempList == null) {
							tempList = new ArrayList<FriendListItem>();
						}
						tempList.remove(mTempForSearchDoc.get(itemPosition));
						BaseApplication.getInstance().mShareMap
								.put("1", tempList);
						BaseApplication.getInstance().mTransmitArticalActivity.count--;
						BaseApplication.getInstance().mTransmitArticalActivity
								.setRightCount();
					}
				}
			});
			mFriendForSearchContainer.addView(convertView);
		}

		for (int position = 0; position < mTempForSearchGroup.size(); position++) {
			// Each group hit gets a chat-list row in select mode, filled from its
			// DiscussGroupListItem.
			View convertView = LayoutInflater.from(mActivityContext).inflate(
					R.layout.listitem_patient_chat, null);
			HandyTextView mCount = (HandyTextView) convertView
					.findViewById(R.id.patient_chat_item_count);
			TextView mName = (TextView) convertView
					.findViewById(R.id.patient_chat_item_name);
			TextView mMsg = (TextView) convertView
					.findViewById(R.id.patient_chat_item_msg);
			TextView mTime = (TextView) convertView
					.findViewById(R.id.patient_chat_item_time);
			TextView mIscor = (TextView) convertView
					.findViewById(R.id.patient_chat_item_iscor);
			ImageView mAvatar = (ImageView) convertView
					.findViewById(R.id.patient_chat_item_avatar);
			RelativeLayout selectLayout = (RelativeLayout) convertView
					.findViewById(R.id.selector_layout);
			CheckBox mCheckBox = (CheckBox) convertView
					.findViewById(R.id.patient_chat_item_select);
			// Same select-mode setup as the friend rows: only the row click toggles the box, and
			// the iscor text is kept invisible.
			mCheckBox.setClickable(false);
			selectLayout.setVisibility(View.VISIBLE);
			mIscor.setVisibility(View.INVISIBLE);

			convertView.findViewById(R.id.devide3).setVisibility(View.VISIBLE);
			final DiscussGroupListItem group = mTempForSearchGroup
					.get(position);
			// Patient groups (case type 0) show the patient info and case groups (case type 1)
			// show the title. Any other case type leaves the name as inflated.
			if (group.getCaseType() == 0) {
				mName.setText(group.getPatientInfo());
			} else if (group.getCaseType() == 1) {
				mName.setText(group.getTitle());
			}

			mMsg.setText(group.getLatestMsg());
			// A latest time of 0 shows no time. Otherwise the seconds value plus 28800 is turned
			// into milliseconds, so 100 becomes (100 + 28800) * 1000 = 28900000. CompareTime then
			// picks an hours-and-minutes text for times from today's 08:00 onward and the default
			// date text for earlier ones.
			if (Long.valueOf(group.getLatestTime()) == 0) {
				mTime.setText("");
			} else {
				if (CompareTime((Long.valueOf(group.getLatestTime()) + 28800) * 1000)) {
					mTime.setText(DateUtils.getHHMMTimeStr((Long.valueOf(group
							.getLatestTime()) + 28800) * 1000));
				} else {
					mTime.setText(DateUtils
							.getDefaultTimeStr((Long.valueOf(group
									.getLatestTime()) + 28800) * 1000));
				}
			}

			// 设置显示数量已读变灰
			if (group.getIsRead() == 1) {
				// Read groups get the font_value color, no badge, and their unread count set to 0
				// on the item itself. The item is the same object held in
				// mApplication.mGroupListItems, so that list sees the change too.
				mMsg.setTextColor(getResources().getColor(R.color.font_value));
				mCount.setVisibility(View.INVISIBLE);
				// 客户端手动置为已读
				group.setCount(0);

			} else {
				// Unread groups show their count in a red-text row with a badge, capped as text:
				// 150 shows "99+" and 7 shows "7".
				mMsg.setTextColor(getResources().getColor(R.color.red));
				// 未读数量
				mCount.setText((group.getCount() > 99) ? "99+" : group
						.getCount() + "");
				mCount.setVisibility(View.VISIBLE);
			}
			// The placeholder avatar depends on the group. For patient groups, gender "m" or "男"
			// picks the male image and any other gender the female one; every other case type gets
			// the topic image. The loader is then asked for getAvatar.
			String savedFilePath = group.getAvatar();
			// 设置默认头像
			if (group.getCaseType() == 0) {
				if (group.getGender().equals("m")
						|| group.getGender().equals("男")) {
					mAvatar.setImageResource(R.drawable.touxiang_m);
				} else {
					mAvatar.setImageResource(R.drawable.touxiang_f);
				}

			} else {
				mAvatar.setImageResource(R.drawable.owntopic);
			}

			mImageLoader.DisplayImage(savedFilePath, mAvatar, false, 100, 100);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ticking appends the group to the list under "0" and counts it; unticking
					// removes it and decrements the counter. As with friends, the list is stored
					// back under "0" in both cases.
					mCheckBox.setChecked(!mCheckBox.isChecked());
					if (mCheckBox.isChecked()) {
						List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication
								.getInstance().mShareMap.get("0");
						if (tempList == null) {
							tempList = new ArrayList<DiscussGroupListItem>();
						}
						tempList.add(group);
						BaseApplication.getInstance().mShareMap
								.put("0", tempList);
						BaseApplication.getInstance().mTransmitArticalActivity.count++;
						BaseApplication.getInstance().mTransmitArticalActivity
								.setRightCount();
					} else {
						List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication
								.getInstance().mShareMap.get("0");
						if (tempList == null) {
							tempList = new ArrayList<DiscussGroupListItem>();
						}
						tempList.remove(group);
						BaseApplication.getInstance().mShareMap
								.put("0", tempList);
						BaseApplication.getInstance().mTransmitArticalActivity.count--;
						BaseApplication.getInstance().mTransmitArticalActivity
								.setRightCount();
					}
				}
			});
			mGroupForSearchContainer.addView(convertView);
		}

	}

	/**
	 * Inflates a new overlay on every call and adds it full size (MATCH_PARENT, -1) over
	 * mLayoutLoadingRoot, pointing every result field at it. Returns the overlay, or returns null
	 * and changes nothing when mLayoutLoadingRoot is null.
	 */
	protected View showSearchView() {
		View viewSearch = null;
		if (mLayoutLoadingRoot != null) {

			mViewSearchView = getLayoutInflater().inflate(
					R.layout.include_search_view, null);
			mViewSearchView.findViewById(R.id.transmit_search_view_layout)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hideSearchView();
							mSearch.setCancel();
						}
					});
			mFriendForSearchLayout = (LinearLayout) mViewSearchView
					.findViewById(R.id.transmit_search_friend_layout);
			mGroupForSearchLayout = (LinearLayout) mViewSearchView
					.findViewById(R.id.transmit_search_group_layout);
			mEmptyResult = (TextView) mViewSearchView
					.findViewById(R.id.transmit_search_empty_list);
			mFriendForSearchContainer = (LinearLayout) mViewSearchView
					.findViewById(R.id.transmit_search_friend_container);
			mGroupForSearchContainer = (LinearLayout) mViewSearchView
					.findViewById(R.id.transmit_search_group_container);
			mGroupForSearchContainer.removeAllViews();
			mFriendForSearchContainer.removeAllViews();
			mFriendForSearchLayout.setVisibility(View.GONE);
			mGroupForSearchLayout.setVisibility(View.GONE);

			mLayoutLoadingRoot.addView(mViewSearchView,
					new RelativeLayout.LayoutParams(-1, -1));

			viewSearch = mViewSearchView;
		}
		return viewSearch;
	}

	/**
	 * Only hides the overlay; it stays in the view tree, and the next showSearchView adds a new
	 * one.
	 */
	protected void hideSearchView() {
		if (mViewSearchView != null) {
			mViewSearchView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a dialog titled "发送给" with the recipient names, a cancel button and a single confirm
	 * button. The choice comes back to onItemClick, which treats position 0 as confirm.
	 */
	protected void alertShowSend(String strName) {
		mAlertViewSend = new AlertView("发送给", strName, "取消",
				new String[] { "确定" }, null, mActivityContext, AlertView.Style.Alert,
				this).setCancelable(true);
		mAlertViewSend.show();
	}

	private AlertView mAlertViewSend;

	/**
	 * Sets the header texts, and with count still 0 setRightCount leaves the confirm button
	 * disabled. It then takes the article from the "artical" extra and publishes it as the
	 * application's mArticalCurrent before building the recent list.
	 */
	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("发送到");
		mLayoutHeader.setLeftBtnText("取消");
		setRightCount();
		mArticltCollection = (ArticltCollection) getIntent()
				.getSerializableExtra("artical");
		BaseApplication.getInstance().mArticalCurrent = mArticltCollection;
		initRecentList();
	}

	/**
	 * Prefers the live list of an open community main screen. Only without that screen is the
	 * cache file parsed; a missing file or a Gson error leaves the empty list.
	 */
	private void initRecentList() {
		String str = FileUtils.readTxtFile(mActivityContext,
				mJsonFileNameOfCommunityChatList);
		if (mApplication.mCommunityMainActivity != null) {
			mCommunityChatListItems = mApplication.mCommunityMainActivity.mCommunityChatListItems;
		} else {
			if (str != null) {
				Type type = new TypeToken<List<DiscussGroupListItem>>() {
				}.getType();
				try {
					mCommunityChatListItems = new Gson().fromJson(str, type);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
		mAdapter = new CommunityChatAdapter(mApplication, this,
				mCommunityChatListItems);
		mAdapter.setSelectLayoutVisible(true);
		mRecentListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// An empty list shows the empty-state text in place of the list view.
		if (mCommunityChatListItems.size() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
			mRecentListView.setVisibility(View.GONE);
		} else {
			mEmpty.setVisibility(View.GONE);
			mRecentListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With a positive count the label reads "确定(n)", so 3 ticked rows give "确定(3)". At zero or
	 * below the plain label is set, and the button is disabled and given the whiteGray color.
	 */
	public void setRightCount() {
		if (count > 0) {
			mLayoutHeader.setRightBtnText("确定(" + count + ")");
		} else {
			mLayoutHeader.setRightBtnText("确定");
			mLayoutHeader.getRightBtn().setEnabled(false);
			mLayoutHeader.getRightBtn().setTextColor(
					getResources().getColor(R.color.whiteGray));
		}
	}

	@Override
	public void onItemClick(Object o, final int position) {
		// Only the confirm button of mAlertViewSend triggers sending. Other dialogs, position -1
		// and any other position are ignored.
		if (o == mAlertViewSend) {
			if (position != -1) {
				if (position == 0) {
					// One Message carries the article as its push payload. Its text is "[链接]" plus
					// the title for type 3 articles and "[文件]" plus the title otherwise, with
					// URL_RICH_TEXT or FILE as the matching content type. The same object goes to
					// the opened chat screen and to every background send.
					final PushMsg mPushMsg = new PushMsg();
					PushData mPushData = new PushData(
							mApplication.mCurrentUser.getPIC(),
							mArticltCollection);
					mPushMsg.setData(mPushData);
					final Message msg = new Message(BaseApplication
							.getInstance().mCurrentUser.getUSERID(),
							BaseApplication.getInstance().mCurrentUser.getPIC(),
							System.currentTimeMillis() / 1000, (mArticltCollection
									.getTYPE() == 3 ? "[链接]" : "[文件]" )
									+ mArticltCollection.getTITLE(),
							mArticltCollection.getTYPE() == 3 ? Message.CONTENT_TYPE.URL_RICH_TEXT
									: Message.CONTENT_TYPE.FILE,
							Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg, 0,
							null, "m");

					// In search mode, ticked friends are folded into the group list under "0". A
					// friend whose user id equals the TID of a known group summary reuses that
					// summary. Any other friend gets a new direct-chat item of case type 2 built
					// from the friend's id, picture and name. The map is updated after each
					// append.
					if (mSearchMode) {
						List<FriendListItem> tempFriend = (List<FriendListItem>) BaseApplication
								.getInstance().mShareMap.get("1");
						List<DiscussGroupListItem> tempGroup = (List<DiscussGroupListItem>) BaseApplication
								.getInstance().mShareMap.get("0");
						if (tempGroup == null) {
							tempGroup = new ArrayList<DiscussGroupListItem>();
						}
						if (tempFriend != null) {
							for (int i = 0; i < tempFriend.size(); i++) {
								boolean isExit = false;
								int index = 0;
								for (int j = 0; j < mApplication.mGroupListItems
										.size(); j++) {
									if (mApplication.mGroupListItems.get(j)
											.getTID()
											.equals(tempFriend.get(i).getUserId())) {
										isExit = true;
										index = j;
										break;
									}
								}
								if (isExit) {
									tempGroup
											.add(mApplication.mGroupListItems
													.get(index));
									BaseApplication.getInstance().mShareMap
											.put("0", tempGroup);
								} else {
									DiscussGroupListItem item = new DiscussGroupListItem();
									item.setTID(tempFriend.get(i).getUserId());
									item.setLatestMsg("");
									item.setAvatar(tempFriend.get(i).getPic());
									item.setCaseType(2);
									item.setDocName(tempFriend.get(i)
											.getUSERNAME());
									item.setisCor(true);
									item.setLatestTime(System
											.currentTimeMillis() / 1000);
									item.setIsRead(1);
									tempGroup.add(item);
									BaseApplication.getInstance().mShareMap
											.put("0", tempGroup);
								}

							}
						}

					}

					List<DiscussGroupListItem> temp = (List<DiscussGroupListItem>) BaseApplication
							.getInstance().mShareMap.get("0");
					// With a missing or empty group list nothing is sent, and the screen stays
					// open.
					if (temp == null || temp.size() == 0) {
						return;
					}
					// The last recipient decides what happens. Case type 2 opens a new doctor chat
					// carrying the message as "msg_transmit". While group info is still empty, it
					// is requested and the message is sent in the background. A patient group with
					// no patient info found is also sent in the background, and any other group
					// opens its group chat.
					if (temp.get(temp.size() - 1).getCaseType() == 2) {
						mApplication
								.finishActivity(mApplication.mChatForDocActivity); // 销毁原机构好友聊天页面，创建新的页面
						Intent intent = new Intent(TransmitArticalActivity.this,
								ChatForDocActivity.class);

						FriendListItem mDoc = new FriendListItem();
						mDoc.setUSERID(temp.get(temp.size() - 1).getTID());
						mDoc.setUSERNAME(temp.get(temp.size() - 1).getDocName());
						mDoc.setPIC(temp.get(temp.size() - 1).getAvatar());
						intent.putExtra("docinfo", mDoc);
						intent.putExtra("msg_transmit", msg);
						intent.putExtra("type", 0);
						startActivity(intent);
					} else if (BaseApplication.getInstance().mGroupsInfo.size() == 0) {
						BaseApplication.getInstance().getGroupInfo();
						sendMsg(msg, temp.get(temp.size() - 1));
					} else if (temp.get(temp.size() - 1).getCaseType() == 0
							&& findPatientInfo(temp.get(temp.size() - 1).getTID()) == null) {
						sendMsg(msg, temp.get(temp.size() - 1));
					} else {
						// When several group infos share the TID, the last one wins. With no
						// match, an empty DiscussGroup is passed on.
						DiscussGroup mGroupInfo = new DiscussGroup();

						for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
							if (mApplication.mGroupsInfo
									.get(j)
									.getTID()
									.equals(temp.get(temp.size() - 1).getTID())) {
								mGroupInfo = mApplication.mGroupsInfo.get(j);
							}
						}
						mApplication
								.finishActivity(mApplication.mChatForGroupActivity); // 销毁原群聊页面，创建新的页面
						Intent intent = new Intent(mActivityContext,
								ChatForGroupActivity.class);
						Bundle bd = new Bundle();

						// Patient groups pass the patient, member count, name label, diagnosis and
						// picture along with the group and the message. Case groups (case type 1)
						// pass an empty picture, the name, the group and the message, each with
						// its own mtype.
						if (temp.get(temp.size() - 1).getCaseType() == 0) {
							PatientListItem mPt = mGroupInfo.getPATIENTINFO();
							bd.putString("tid", mGroupInfo.getTID());
							bd.putSerializable("patient", mPt);
							bd.putInt("docnbr", mGroupInfo.getCOUNT());
							// The patient label is the first character of the name, then "**",
							// then gender and age. For example, a name "ABC", gender "m" and age
							// 40 give "A**,m,40". An empty name gives "**,m,40".
							bd.putString("ptinfo", (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME()
									.substring(0, 1))
									+ "**"
									+ ","
									+ mPt.getGENDER()
									+ ","
									+ mPt.getAGE());
							bd.putString("clinic", mPt.getCLINICALDIAGNOSIS());
							bd.putString("pic", mPt.getPIC());
							bd.putString("dname", mGroupInfo.getDNAME());
							bd.putSerializable("groupinfo", mGroupInfo);
							bd.putInt("mtype", 0);// 病患群
							bd.putSerializable("msg_transmit", msg);
							bd.putInt("type_transmit", 0);
						} else if (temp.get(temp.size() - 1).getCaseType() == 1) {
							bd.putString("pic", "");
							bd.putString("dname", mGroupInfo.getDNAME());
							bd.putSerializable("groupinfo", mGroupInfo);
							bd.putInt("mtype", 1);// 医康群
							bd.putSerializable("msg_transmit", msg);
							bd.putInt("type_transmit", 0);
						}
						intent.putExtras(bd);
						startActivity(intent);
					}
					// Every selected recipient except the last gets the message sent here in the
					// background. The last one was handed the message as "msg_transmit" when its
					// chat screen was opened above, or was sent above when no chat screen could be
					// opened, so the loop stops one short of the end.
					for (int i = 0; i < temp.size() - 1; i++) {
						sendMsg(msg, temp.get(i));
					}
					// The screen closes right after the sends are queued. Their results are
					// handled later in the AsyncTask callbacks of sendMsg.
					finish();
				}

			}
		}

	}

	/**
	 * Returns the patient info of the last group with this TID, or null when no group matches or
	 * its patient info is null.
	 */
	private PatientListItem findPatientInfo(String tid) {
		PatientListItem info = null;
		for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
			if (mApplication.mGroupsInfo.get(j).getTID().equals(tid)) {
				info = mApplication.mGroupsInfo.get(j).getPATIENTINFO();
			}
		}
		return info;
	}

	/**
	 * 是否是今天8点以后的时间（毫秒），是则只显示时分
	 */
	private boolean CompareTime(long time) {
		// Builds today's 08:00:00 in the default time zone by formatting today's date and parsing
		// it back, then returns true for any millisecond time at or after it. A time of today
		// 07:59 gives false and 08:00 gives true. If parsing fails, dt stays 0 and every
		// non-negative time returns true.
		long dt = 0;
		DateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			dt = sdf.parse(datef.format(cal.getTime()) + " 08:00:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt <= time;
	}

	/**
	 * Builds the request {"IsImage":0,"Data":{...}}. Direct chats (case type 2) address the user
	 * with "MTO" and MTYPE 19, while groups use "TID" and MTYPE 13. CONTENTENTITY is the article
	 * turned into JSON by Gson and read back into a JSONObject. A JSONException ends the method
	 * here, so nothing is sent or recorded.
	 */
	private void sendMsg(final Message message,
			final DiscussGroupListItem discussGroupListItem) {
		int mType = discussGroupListItem.getCaseType();
		String mTID = discussGroupListItem.getTID();
		JSONObject dataJson = new JSONObject();
		JSONObject dataSendJson = new JSONObject();
		try {
			if (mType == 2) {
				dataJson.put("MTO", mTID);
			} else {
				dataJson.put("TID", mTID);
			}
			dataJson.put("MTYPE", mType == 2 ? 19 : 13);
			ArticltCollection articltCollection = message.getmPushMsg()
					.getData().getCONTENTENTITY();
			dataJson.put("CONTENTENTITY", new JSONObject(new Gson()
					.toJson(articltCollection)));
			dataSendJson.put("IsImage", 0);
			dataSendJson.put("Data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// The API call runs in the background. onPostExecute marks the shared message OK for
		// status 1, or FAILED with a toast of the returned text otherwise. It then records the
		// message in history and in the chat lists either way.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				msg = new ApiModel().sendMsg(dataSendJson);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					message.setSendStatus(Message.SEND_STATUS.OK);
				} else {
					MyToast.showCustomToast(result.msg);
					message.setSendStatus(Message.SEND_STATUS.FAILED);
				}
				Log.e("上传图片监控", "success" + message.getSendStatus()
						+ message.getTime());
				mAdapter.notifyDataSetChanged();
				addOrUpdateChatList(message, discussGroupListItem);
			}

		});

	}

	/**
	 * Appends the sent message to its history and moves the chat summary to the top. Direct chats
	 * read "<user id>_<tid>" from disk on every call. Groups use "<user id>_<tid>_GroupMsg" and
	 * cache the list in mDiscussMsgRecord under "<user id>-<tid>", so user "u1" and group "g9"
	 * give the file "u1_g9_GroupMsg" and the key "u1-g9".
	 */
	private void addOrUpdateChatList(final Message message,
			final DiscussGroupListItem tempItem) {
		int mType = tempItem.getCaseType();
		String mTID = tempItem.getTID();
		List<Message> mMessages = new ArrayList<Message>();
		String mJsonFileNameOfMsgRecord;
		if (mType == 2) {
			mJsonFileNameOfMsgRecord = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_"
					+ mTID;
			String jsonStr = FileUtils.readTxtFile(mActivityContext,
					mJsonFileNameOfMsgRecord);
			if (jsonStr != null) {
				Type type = new TypeToken<List<Message>>() {
				}.getType();
				try {
					mMessages= new Gson().fromJson(jsonStr, type);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(mMessages==null){
				mMessages = new ArrayList<Message>();
			}
		} else {
			mJsonFileNameOfMsgRecord = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_"
					+ mTID + "_GroupMsg";

			if (mApplication.mDiscussMsgRecord
					.containsKey(mApplication.mCurrentUser.getUSERID() + "-"
							+ mTID)) {
				mMessages = mApplication.mDiscussMsgRecord.get(mApplication.mCurrentUser.getUSERID()
						+ "-" + mTID);
			} else {

				String jsonStr = FileUtils.readTxtFile(mActivityContext,
						mJsonFileNameOfMsgRecord);
				if (jsonStr != null) {
					Type type = new TypeToken<List<Message>>() {
					}.getType();
					try {
						mMessages = new Gson().fromJson(jsonStr, type);
						if (mMessages == null) {
							mMessages = new ArrayList<Message>();
						}
						mApplication.mDiscussMsgRecord.put(
								mApplication.mCurrentUser.getUSERID() + "-"
										+ mTID, mMessages);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// The whole list is written back after the append. For groups this is the cached list in
		// mDiscussMsgRecord when one exists, so the cache gains the message too.
		mMessages.add(message);
		String content = new Gson().toJson(mMessages);
		FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfMsgRecord,
				content);

		// The last matching group info wins. For direct chats or unknown TIDs it stays an empty
		// DiscussGroup, whose patient info is checked for null below.
		DiscussGroup mGroupInfo = new DiscussGroup();
		// 查找对应的群信息
		for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
			if (mApplication.mGroupsInfo.get(i).getTID().equals(mTID)) {
				mGroupInfo = mApplication.mGroupsInfo.get(i);
			}
		}

		PatientListItem mPatientListItem = mGroupInfo.getPATIENTINFO();
		// A new summary item replaces the old one. It is marked verified and read and stamped with
		// the current time in seconds, and its gender is kept only for patient groups.
		DiscussGroupListItem item = new DiscussGroupListItem();
		item.setTID(mTID);
		// 最新消息
		if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
			// Image messages read "我：图片". Other direct-chat messages show the bare content, while
			// group messages are prefixed with "我：".
			item.setLatestMsg("我：图片");
		} else {
			if (mType == 2) {
				item.setLatestMsg(message.getContent());
			} else {
				item.setLatestMsg("我：" + message.getContent());
			}

		}
		// 头像
		if (mType == 0) {
			// Patient groups prefer patient data from the group info and form the label the same
			// way as onItemClick, for example "A**,m,40". Without that data, the old avatar and
			// label are kept.
			if (mPatientListItem != null) {
				item.setAvatar(mPatientListItem.getPIC());
				item.setPatientInfo((TextUtils.isEmpty(mPatientListItem.getUSERNAME()) ? "" : mPatientListItem.getUSERNAME().substring(0, 1))
						+ "**" + "," + mPatientListItem.getGENDER() + ","
						+ mPatientListItem.getAGE());
			} else {
				item.setAvatar(tempItem.getAvatar());
				item.setPatientInfo(tempItem.getPatientInfo());
			}
			item.setCaseType(0);
			item.setDocnbr(mGroupInfo.getCOUNT());
		}

		if (mType == 1) {
			item.setAvatar("");
			item.setTitle(mGroupInfo.getCASEINFO() != null ? mGroupInfo
					.getCASEINFO().getTitle() : tempItem.getTitle());
			item.setCaseType(1);
			item.setDocnbr(mGroupInfo.getCOUNT());
		}
		if (mType == 2) {
			item.setAvatar(tempItem.getAvatar());
			item.setCaseType(2);
			item.setDocName(tempItem.getDocName());
		}

		// 是否认证
		item.setisCor(true);
		// 最新消息时间戳
		item.setLatestTime(System.currentTimeMillis() / 1000);
		// 是否已读
		item.setIsRead(1);
		// 性别
		item.setGender(mType == 0 ? (mPatientListItem != null ? mPatientListItem
				.getGENDER() : tempItem.getGender()) : "");
		// 更新 缓存 listitem
		if (mApplication.mMyDiscussionGroupActivity != null) {
			// Each open list screen gets the same item moved to the top. The first entry with this
			// TID is removed and the new item is inserted at index 0, so [A, B, C] with B updated
			// becomes [B', A, C]; the screen is then refreshed.
			for (int i = 0; i < mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
					.size(); i++) {
				if (mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
						.get(i).getTID().equals(mTID)) {
					mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
							.remove(i);
					break;
				}
			}
			mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems.add(
					0, item);
			mApplication.mMyDiscussionGroupActivity.refreshData();
		}

		// 更新 缓存 listitem
		if (mApplication.mDoctorInfoActivity != null) {
			for (int i = 0; i < mApplication.mDoctorInfoActivity.mDiscussGroupListItems
					.size(); i++) {
				if (mApplication.mDoctorInfoActivity.mDiscussGroupListItems
						.get(i).getTID().equals(mTID)) {
					mApplication.mDoctorInfoActivity.mDiscussGroupListItems
							.remove(i);
					break;
				}
			}
			mApplication.mDoctorInfoActivity.mDiscussGroupListItems.add(0, item);
			mApplication.mDoctorInfoActivity.refreshData();
		}

		if (mApplication.mCommunityMainActivity != null) {
			for (int i = 0; i < mApplication.mCommunityMainActivity.mCommunityChatListItems
					.size(); i++) {
				if (mApplication.mCommunityMainActivity.mCommunityChatListItems
						.get(i).getTID().equals(mTID)) {
					mApplication.mCommunityMainActivity.mCommunityChatListItems
							.remove(i);
					break;
				}
			}
			mApplication.mCommunityMainActivity.mCommunityChatListItems.add(0,
					item);
			mApplication.mCommunityMainActivity.refreshData();
		} 
		// With neither group list screen open, the "<user id>-GrouplistItem" cache file gets the
		// same move-to-top edit, read and written whole. A missing file or a Gson error starts
		// from an empty list.
		if(mApplication.mMyDiscussionGroupActivity==null&&mApplication.mDoctorInfoActivity==null){
			String mJsonFileNameOfGroupListItem = new StringBuilder()
			.append(mApplication.mCurrentUser.getUSERID()).append("-").append("GrouplistItem")
			.toString();
	String jsonStr = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfGroupListItem);
	List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
	if (jsonStr != null) {
		Type type = new TypeToken<List<DiscussGroupListItem>>() {
		}.getType();
		try {
			mDiscussGroupListItems = new Gson().fromJson(jsonStr,
					type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 找到对应项，移除
	for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
		if (mDiscussGroupListItems.get(i).getTID().equals(mTID)) {
			mDiscussGroupListItems.remove(i);
			break;
		}
	}
	// 新增项置顶
	mDiscussGroupListItems.add(0, item);
	jsonStr = new Gson().toJson(mDiscussGroupListItems);
	// 更新缓存
	FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfGroupListItem, jsonStr);
		}
		// Likewise, the recent chat cache file that initRecentList reads is edited when the
		// community main screen is not open.
		if(mApplication.mCommunityMainActivity==null){
		String mJsonFileNameOfCommunityChatList = new StringBuilder()
				.append(mApplication.mCurrentUser.getUSERID()).append("-").append("CommunityChatList")
				.toString();
		String str = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList);
		List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<DiscussGroupListItem>();
		if (str != null) {
			Type type = new TypeToken<List<DiscussGroupListItem>>() {
			}.getType();
			try {
				mCommunityChatListItems = new Gson().fromJson(str, type);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		// 找到对应项，移除
		for (int i = 0; i < mCommunityChatListItems.size(); i++) {
			if (mCommunityChatListItems.get(i).getTID().equals(mTID)) {
				mCommunityChatListItems.remove(i);
				break;
			}
		}
		// 在最上面增加当前项
		mCommunityChatListItems.add(0, item);
		str = new Gson().toJson(mCommunityChatListItems);
		FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList, str);
		}
	}
}
