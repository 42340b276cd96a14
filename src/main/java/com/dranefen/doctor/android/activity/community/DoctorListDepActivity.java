/*
 * Lets the user browse one hospital's doctors department by department and invite those held in
 * the application-wide mAddDoctors list. init reads the hospital from the intent, loads a fixed
 * default department and adds one button for each entry of the doc_dep string array; each button
 * updates the header and reloads through getDocByHosDep. Every load clears the shared selection,
 * gives each doctor a first letter, sorts the list and installs a new adapter. The OK button
 * copies the selection into mChecked, clears it and posts the invitation through sendMsg, which
 * records the sent invites in a per-user local file on success.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListDepActivity extends BaseActivity {

	private SlideHolder mSlideHolder;
	private ListView mDocListView;
	private TextView mEmpty;

	/**
	 * A new instance replaces this one on each successful department load; it is first set by such
	 * a load.
	 */
	private DocMultAdapter mAdapter;

	/**
	 * Doctors of the department currently shown, replaced as a whole by each load.
	 */
	private List<FriendListItem> mFriends = new ArrayList<FriendListItem>();
	/**
	 * Copy of the selection taken on OK, used by sendMsg to record each invite after the shared
	 * list has been cleared.
	 */
	private List<FriendListItem> mChecked = new ArrayList<FriendListItem>();
	
	private TextView mContent;
	private BootstrapButton mOKBtn;
	
	private LinearLayout mDepLayout;
	/**
	 * Hospital name from the intent's hospital extra, used in the header and as the query value.
	 */
	private String mGetString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorlistdep);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void initViews() {
		super.initViews();
		mContent = (TextView) findViewById(R.id.doc_invite_type);
		mOKBtn = (BootstrapButton) findViewById(R.id.doc_invite_ok);
		
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mDocListView = (ListView) findViewById(R.id.doc_invite_list);
		mEmpty = (TextView) findViewById(R.id.doc_invite_empty);

		mDepLayout = (LinearLayout) findViewById(R.id.invite_doc_dep);
		mSlideHolder.setDispatchTouchWhenOpened(true);
		
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getInstance().mAddDoctors.size() != 0) {
					String names = "";
					for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
						names+=BaseApplication.getInstance().mAddDoctors.get(i).getUSERNAME()+"\n";
					}
					// Take the copy before mAddDoctors is cleared below.
					mChecked.clear();
					for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
						mChecked.add(BaseApplication.getInstance().mAddDoctors.get(i));
					}
					/*
					 * 需要构建推送json对象
					 */
					String mto = "[\"";
					for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
						mto=mto+BaseApplication.getInstance().mAddDoctors.get(i).getUSERID()+"\",\"";
					}
					// For user ids A and B the loop builds ["A","B"," ; cutting the last two
					// characters and appending ] gives ["A","B"].
					mto = mto.substring(0, mto.length()-2)+"]";
					Log.e("111", mto);
					JSONObject data = new JSONObject();
					JSONObject dataSend = new JSONObject();
					try {
						data.put("MTYPE", 4);
						// MTO gets the array as text, so it travels as a quoted string inside the
						// JSON.
						data.put("MTO", mto);
						dataSend.put("Data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The shared selection is cleared before the request; on failure sendMsg does
					// not refill it, though mChecked still holds the chosen doctors.
					BaseApplication.getInstance().mAddDoctors.clear();
					mAdapter.notifyDataSetChanged();
					sendMsg(dataSend);
				} else {
					MyToast.showCustomToast("您未选择需要邀请的医生");
				}
			}
		});
	}
	
	/**
	 * 推送给后台
	 * @param dataSend
	 */
	private void sendMsg(final JSONObject dataSend) {
		this.putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				msg = new ApiModel().sendMsg(dataSend);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					MyToast.showCustomToast("发送邀请成功");
					// finish only schedules the close; the local record below is still written.
					finish();
					/*写入本地已发送邀请*/
					String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_mysendlist";
					String content = FileUtils.readTxtFile(mActivityContext,fileName);
					List<PushMsg> listData = new ArrayList<PushMsg>();
					Type type = new TypeToken<List<PushMsg>>() {}.getType();
					// If the file is empty or unparsable, listData stays empty and the write below
					// replaces the file with only the new entries.
					if (content!=null) {
						try {
							listData = new Gson().fromJson(content, type);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
					for (int i = 0; i < mChecked.size(); i++) {
						FriendListItem mtemp = new FriendListItem();
						mtemp = mChecked.get(i);
						PushMsg newMsg = new PushMsg();
						PushData temp = new PushData();
						// The FROM fields describe the invited doctor and MTO is that doctor's id,
						// while MFROM is the current user.
						temp.setFROMDEPARTMENT(mtemp.getDEPARTMENT());
						temp.setFROMHOSPITAL(mtemp.getHOSPITAL());
						temp.setFROMUSERNAME(mtemp.getUserName());
						temp.setFROMPIC(mtemp.getPIC());
						temp.setMTO(mtemp.getUSERID());
						temp.setMFROM(mApplication.mCurrentUser.getUSERID());
						newMsg.setData(temp);
						mApplication.addMySendInvite(listData, newMsg);
					}
					content = new Gson().toJson(listData);
					FileUtils.writeTxtFile(mActivityContext,fileName,content);
				} else {
					// Failure shows a fixed message instead of the server's and leaves the
					// selection cleared.
					MyToast.showCustomToast("发送邀请失败");
					return;
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mGetString = getIntent().getStringExtra("hospital");
		// The header and the first load both use the same fixed default department before any
		// button is pressed.
		mContent.setText(mGetString+"--"+"肾内科");
		getDocByHosDep("肾内科");
		mLayoutHeader.setHeaderTitle("邀请医生");
		mLayoutHeader.setBackArrow();

		String[] mDeps = this.getResources().getStringArray(R.array.doc_dep);
		
		// Each department becomes a button whose tag holds the department name, which the click
		// handler reads back for the header and the query.
		for (int i = 0; i < mDeps.length; i++) {
			final String depTemp = mDeps[i];
			Button bt1 = new Button(mActivityContext);
			bt1.setText(depTemp);
			mDepLayout.addView(bt1);
			bt1.setTag(depTemp);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContent.setText(mGetString+"--"+(String)v.getTag());
					// The empty-state text is hidden at once and shown again only if the new load
					// returns no doctors.
					mEmpty.setVisibility(View.GONE);
					SetBtnBackground((String)v.getTag());
					getDocByHosDep((String)v.getTag());
				}
			});
		}
		
	}
	
	private void SetBtnBackground(String department){
		for (int i = 0; i < 1; i++) {
			
		}
	}
	
	private void getDocByHosDep(final String department){
		this.putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在加载信息...", true);
				// Selections made in the previous department are dropped as soon as a new
				// department starts loading.
				BaseApplication.getInstance().mAddDoctors.clear();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// Any exception while filling the map returns status 0 with a read-error message
				// instead of calling the API.
				try {
					data.put("hospital", mGetString);
					data.put("department", department);
				} catch (Exception e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().GetDocByHosDep(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				if (result.status == 1) {
					Type type = new TypeToken<List<FriendListItem>>() {
					}.getType();
					Gson gson = new Gson();
					mFriends = gson.fromJson(result.msg, type);
					// The empty-state text follows the size of the returned list.
					if (mFriends.size()!=0) {
						mEmpty.setVisibility(View.GONE);
					}else {
						mEmpty.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < mFriends.size(); i++) {
						FriendListItem mtemp = mFriends.get(i);
						// Each doctor's first letter is taken from
						// GetFirstLetter.getPinYinHeadChar of the user name, before sorting.
						mFriends.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp.getUserName()));
					}
					// Collections.sort uses FriendListItem's natural ordering, so that class must
					// be Comparable.
					Collections.sort(mFriends);
					// A fresh adapter over the new list replaces the old one instead of refreshing
					// it.
					mAdapter = new DocMultAdapter(mApplication, mActivityContext, mFriends);
					mDocListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					// On failure the previous list and adapter stay in place and only the server
					// message is shown.
					MyToast.showCustomToast(result.msg);
				}
			}
		});
	}
}
