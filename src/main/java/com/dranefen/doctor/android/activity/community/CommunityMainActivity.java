/*
 * Hosts the community tab. init loads the current user's saved conversation list from a JSON file
 * and shows it through CommunityChatAdapter, and onStop writes it back. The activity registers
 * itself as mApplication.mCommunityMainActivity so other code can change mCommunityChatListItems
 * and call refreshData. onDestroy clears that reference only if it still points here. The header
 * menu offers the user's own QR code, adding friends or groups, and a scanner whose result opens
 * the scanned doctor's card after a network lookup. Tapping a row opens either a doctor chat or a
 * group chat built from cached group info.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ScanCode;
import com.dranefen.doctor.android.activity.maintabs.TabItemActivity;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.entity.Area;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.popupwindow.BarcodePopupWindow;
import com.dranefen.doctor.android.popupwindow.TonghangMenuPopupWindow;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HandyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同行tab：与医生、讨论组的对话列表，存于文件"<userId>-CommunityChatList"。
 * 右上角菜单：我的二维码、添加、扫一扫；"圈子"一栏进入 CommunityActivity。
 */
public class CommunityMainActivity extends TabItemActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Request code for ScanCode; only this code is acted on in onActivityResult.
	 */
	private static final int REQUEST_SCAN = 1;

	/**
	 * Public so outside code can change it; it is the same list object handed to the adapter, and
	 * it is replaced only in init when the saved file parses.
	 */
	public List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<DiscussGroupListItem>();
	private CommunityChatAdapter mAdapter;
	private ListView mChatList;
	private TextView mEmpty;
	private RelativeLayout mCircleLayout;
	private HandyTextView mCircleCount;
	private TonghangMenuPopupWindow mPopMenu;
	private BarcodePopupWindow mBarcodePop;
	/**
	 * Per-user file name: user id "u1" gives "u1-CommunityChatList".
	 */
	private String mJsonFileNameOfCommunityChatList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_communitymain);
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, so refreshData is only reached once init has created
		// the adapter.
		mApplication.mCommunityMainActivity = this;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mChatList = (ListView) findViewById(R.id.community_main_list);
		mEmpty = (TextView) findViewById(R.id.community_main_empty);
		mCircleLayout = (RelativeLayout) findViewById(R.id.community_main_circle_layout);
		mCircleCount = (HandyTextView) findViewById(R.id.community_main_circle_count);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mChatList.setOnItemClickListener(this);
		mCircleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(CommunityActivity.class);
			}
		});
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused afterwards, together with its
				// listener.
				if (mPopMenu == null) {
					mPopMenu = new TonghangMenuPopupWindow(mActivityContext,
							dp2px(130), ViewGroup.LayoutParams.WRAP_CONTENT);
					mPopMenu.setOnTonghangPopupItemClickListner(new TonghangMenuPopupWindow.OnTonghangPopupItemClickListner() {

						@Override
						public void onShare(View v) {
							showBarcode();
						}

						@Override
						public void onAdd(View v) {
							startActivity(AddFriendOrGroupActivity.class);
						}

						@Override
						public void onScan(View v) {
							startActivityForResult(new Intent(mActivityContext, ScanCode.class), REQUEST_SCAN);
						}
					});
				}
				// Drops down 10 px right of and 25 px below the header's right button.
				mPopMenu.showAsDropDown(mLayoutHeader.getRightBtn(), 10, 25);
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("同行");
		mLayoutHeader.setMenuMoreIcon();

		mJsonFileNameOfCommunityChatList = mApplication.mCurrentUser.getUSERID() + "-" + "CommunityChatList";
		String jsonStr = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList);
		if (jsonStr != null) {
			Type type = new TypeToken<List<DiscussGroupListItem>>() {
			}.getType();
			try {
				// A parse failure is caught and logged, and a JSON "null" gives null; either way
				// the empty list stays in place.
				List<DiscussGroupListItem> list = new Gson().fromJson(jsonStr, type);
				if (list != null) {
					mCommunityChatListItems = list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 省市（按地区查找医生用），与 CommunityActivity 读取的相同
		String areas = FileUtils.getJson(mActivityContext, "AREA.json");
		if (areas != null) {
			// Overwrites the application's area list each time this tab initialises and the asset
			// can be read.
			mApplication.mAreas = new Gson().fromJson(areas, new TypeToken<List<Area>>() {
			}.getType());
		}
		// The adapter is built on the same list object that refreshData later passes back to it.
		mAdapter = new CommunityChatAdapter(mApplication, mActivityContext, mCommunityChatListItems);
		mChatList.setAdapter(mAdapter);
		refreshData();
	}

	/**
	 * 列表或邀请数变化后刷新界面（推送、聊天界面等调用）
	 */
	public void refreshData() {
		// Rebinds the current list, shows the empty hint when there are no conversations, and
		// shows the invite badge. The badge is capped at "99+" and hidden at 0; for example, 5
		// shows "5".
		mAdapter.refresh(mCommunityChatListItems);
		mEmpty.setVisibility(mCommunityChatListItems.size() == 0 ? View.VISIBLE : View.GONE);
		int count = mApplication.mInviteNoticeCount;
		mCircleCount.setText(count > 99 ? "99+" : String.valueOf(count));
		mCircleCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the click position directly as an index into mCommunityChatListItems, which is the
		// adapter's own data.
		DiscussGroupListItem item = mCommunityChatListItems.get(position);
		if (item.getCaseType() == 2) {
			// 医生单聊
			FriendListItem mDoc = new FriendListItem();
			mDoc.setUSERID(item.getTID());
			mDoc.setUSERNAME(item.getDocName());
			mDoc.setPIC(item.getAvatar());
			Intent intent = new Intent(mActivityContext, ChatForDocActivity.class);
			intent.putExtra("docinfo", mDoc);
			startActivity(intent);
		} else {
			// 讨论组：群信息未取到时先重新获取
			DiscussGroup mGroupInfo = null;
			// Linear scan over cached groups; if several share a TID, the last one wins.
			for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
				if (mApplication.mGroupsInfo.get(i).getTID().equals(item.getTID())) {
					mGroupInfo = mApplication.mGroupsInfo.get(i);
				}
			}
			if (mGroupInfo == null) {
				// With no cached match, it requests fresh group info and asks the user to retry
				// instead of waiting for the result.
				mApplication.getGroupInfo();
				MyToast.showCustomToast("正在获取讨论组信息，请稍后再试");
				return;
			}
			Intent intent = new Intent(mActivityContext, ChatForGroupActivity.class);
			Bundle bd = new Bundle();
			if (item.getCaseType() == 0) {
				PatientListItem mPt = mGroupInfo.getPATIENTINFO();
				bd.putString("tid", mGroupInfo.getTID());
				bd.putSerializable("patient", mPt);
				bd.putInt("docnbr", mGroupInfo.getCOUNT());
				// Masks the patient name to its first character plus "**": name "Li Lei", gender
				// "m", age 40 gives "L**,m,40"; an empty name gives "**,m,40".
				bd.putString("ptinfo", (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME().substring(0, 1)) + "**" + ","
						+ mPt.getGENDER() + "," + mPt.getAGE());
				bd.putString("clinic", mPt.getCLINICALDIAGNOSIS());
				bd.putString("pic", mPt.getPIC());
				bd.putString("dname", mGroupInfo.getDNAME());
				bd.putSerializable("groupinfo", mGroupInfo);
				bd.putInt("mtype", 0);
			} else {
				// Topic groups send an empty picture and mtype 1 instead of patient details.
				bd.putString("pic", "");
				bd.putString("dname", mGroupInfo.getDNAME());
				bd.putSerializable("groupinfo", mGroupInfo);
				bd.putInt("mtype", 1);
			}
			intent.putExtras(bd);
			startActivity(intent);
		}
	}

	/**
	 * 显示自己的二维码（内容为用户id），同行扫码后可查看资料并加好友
	 */
	private void showBarcode() {
		// Encodes the user id as a 240 dp square QR code, then fills an ARGB pixel array row by
		// row at index y*size+x, black where the matrix bit is set. If encoding fails, the bitmap
		// stays null and the popup still opens.
		int size = dp2px(240);
		Bitmap bitmap = null;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(mApplication.mCurrentUser.getUSERID(),
					BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// The popup is created once; its title and bitmap are reset on every show.
		if (mBarcodePop == null) {
			mBarcodePop = new BarcodePopupWindow(mActivityContext);
		}
		mBarcodePop.setTitle(mApplication.mCurrentUser.getUSERNAME() + "医生的二维码");
		mBarcodePop.setBitmap(bitmap);
		mBarcodePop.showAtLocation(mChatList, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan that returned data starts a lookup, and the "code" extra is used
		// as the doctor id.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			getDocInfoFromNet(data.getStringExtra("code"));
		}
	}

	/**
	 * 扫到的医生id：取其资料，打开医生名片
	 */
	private void getDocInfoFromNet(final String docId) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			// Written in doInBackground and read in onPostExecute, which runs after it.
			private FriendListItem mFriend;

			@Override
			protected Msg doInBackground(Void... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("docId", docId);
				Msg msg = new ApiModel().getDocInfo(data);
				// Status 1 means success, with msg.msg holding the doctor's JSON.
				if (1 == msg.status) {
					try {
						mFriend = new Gson().fromJson(msg.msg, FriendListItem.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the JSON doesn't yield a FriendListItem, success is turned into status 0
					// with an error text, so onPostExecute shows a toast instead of opening the
					// card.
					if (mFriend == null) {
						msg.status = 0;
						msg.msg = "无法识别";
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (1 == result.status) {
					Intent intent = new Intent(mActivityContext, DoctorDetailActivity.class);
					intent.putExtra("docinfo", mFriend);
					startActivity(intent);
				} else {
					MyToast.showCustomToast(result.msg);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every return to this tab so list and invite-count changes made elsewhere
		// appear.
		refreshData();
	}

	@Override
	protected void onStop() {
		// 保存对话列表
		FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList,
				new Gson().toJson(mCommunityChatListItems));
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have registered itself, so only this instance's own
		// reference is cleared.
		if (mApplication.mCommunityMainActivity == this) {
			mApplication.mCommunityMainActivity = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 作为tab时返回键交给 MainTabActivity 处理
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
