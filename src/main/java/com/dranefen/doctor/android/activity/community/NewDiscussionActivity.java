/*
 * Lets a doctor start a discussion group about either a patient case or a custom topic. init
 * resets the selection state shared on the application: mDiscussMembers (ending with the
 * "addmember" placeholder), mDiscussMembersDone and mDiscussMembers_Info. The patient, topic and
 * member screens report back through onActivityResult. The header button checks the input and
 * sends the group to the server in a background task. On success it records a new DiscussGroup on
 * the application, opens ChatForGroupActivity and finishes.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.OwnTopic;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起讨论：就某位患者的病例或自定义话题，邀请好友医生一起讨论。
 * extras "type"：0 一般，1 与指定医生（"mID"）讨论。
 * 成员选择保存在 mDiscussMembers（末尾是"addmember"添加按钮）和 mDiscussMembers_Info 中。
 */
public class NewDiscussionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Request codes for the three child screens; REQUEST_MEMBERS is handled whatever result code
	 * comes back.
	 */
	private static final int REQUEST_PATIENT = 0;
	private static final int REQUEST_TOPIC = 1;
	private static final int REQUEST_MEMBERS = 2;

	private RelativeLayout mPatientLayout;
	private RelativeLayout mTopicLayout;
	private TextView mPatientTV;
	private TextView mTopicTV;
	private NoScrollGridView mMembersGV;
	private DiscussGroupMemberAdapter mAdapter;
	// 网格中显示的成员：自己 + mDiscussMembers
	private List<String> mShowMembers = new ArrayList<String>();

	/**
	 * Stays -1 until a patient or topic comes back, and it is sent as CASETYPE.
	 */
	private int mCaseType = -1;// 0 病例讨论 1 话题讨论
	private PatientListItem mPatient;
	private OwnTopic mTopic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newdiscussion);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPatientLayout = (RelativeLayout) findViewById(R.id.new_discuss_patient_layout);
		mTopicLayout = (RelativeLayout) findViewById(R.id.new_discuss_topic_layout);
		mPatientTV = (TextView) findViewById(R.id.new_discuss_patient);
		mTopicTV = (TextView) findViewById(R.id.new_discuss_topic);
		mMembersGV = (NoScrollGridView) findViewById(R.id.new_discuss_member_gv);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mMembersGV.setOnItemClickListener(this);
		mPatientLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivityContext, PatientListActivity.class), REQUEST_PATIENT);
			}
		});
		mTopicLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext, CreateOwnTopicActivity.class);
				intent.putExtra("mtype", 0);
				startActivityForResult(intent, REQUEST_TOPIC);
			}
		});
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCaseType == -1) {
					MyToast.showCustomToast("请选择讨论的患者病例或话题");
				} else if (mApplication.mDiscussMembers.size() <= 1) {
					MyToast.showCustomToast("请添加参与讨论的医生");
				} else {
					createDiscussion();
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("发起讨论");
		mLayoutHeader.setRightBtnText("发起");

		// These lists live on the application, so anything left from an earlier use is cleared
		// before this screen fills them.
		mApplication.mAddPatient.clear();
		mApplication.mOwnTopic = new OwnTopic();
		mApplication.mDiscussMembers.clear();
		mApplication.mDiscussMembersDone.clear();
		mApplication.mDiscussMembers_Info.clear();
		mApplication.mDiscussMembers.add("addmember");

		// 与指定医生讨论：该医生预先选中且不能取消
		String mID = getIntent().getExtras().getString("mID");
		if (getIntent().getExtras().getInt("type") == 1 && mID != null && mID.length() != 0) {
			// Inserted at index 0 so the placeholder stays last. The doctor's info is copied only
			// if the id is found in mFriends.
			mApplication.mDiscussMembers.add(0, mID);
			mApplication.mDiscussMembersDone.add(mID);
			for (int i = 0; i < mApplication.mFriends.size(); i++) {
				if (mApplication.mFriends.get(i).getUSERID().equals(mID)) {
					mApplication.mDiscussMembers_Info.add(mApplication.mFriends.get(i));
				}
			}
		}
		// The adapter holds mShowMembers, which refreshMembers refills in place, so that list
		// object must never be replaced.
		mAdapter = new DiscussGroupMemberAdapter(mActivityContext, mShowMembers, "");
		mMembersGV.setAdapter(mAdapter);
		refreshMembers();
	}

	private void refreshMembers() {
		mShowMembers.clear();
		// The user's own id goes first: own id "me" and selection ["d1","addmember"] give
		// ["me","d1","addmember"], where position 2 is the add button.
		mShowMembers.add(mApplication.mCurrentUser.getUSERID());
		mShowMembers.addAll(mApplication.mDiscussMembers);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 最后一项是添加按钮
		if (position == mShowMembers.size() - 1) {
			Intent intent = new Intent(mActivityContext, AddMembersActivity.class);
			intent.putExtra("type", 0);
			startActivityForResult(intent, REQUEST_MEMBERS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MEMBERS) {
			// AddMembersActivity 直接修改 mDiscussMembers，不返回结果
			refreshMembers();
		} else if (resultCode == RESULT_OK && data != null) {
			// Choosing a patient or a topic replaces the other choice: the case type switches and
			// the other label is cleared, so only one is sent.
			if (requestCode == REQUEST_PATIENT) {
				mPatient = (PatientListItem) data.getSerializableExtra("patient");
				mCaseType = 0;
				mPatientTV.setText(getPatientInfo(mPatient));
				mTopicTV.setText("");
			} else if (requestCode == REQUEST_TOPIC) {
				mTopic = (OwnTopic) data.getSerializableExtra("topic");
				mCaseType = 1;
				mTopicTV.setText(mTopic.getTitle());
				mPatientTV.setText("");
			}
		}
	}

	private String getPatientInfo(PatientListItem pt) {
		// The name is masked to its first character: "Wang Fang", "f", 35 gives "W**,f,35".
		return (TextUtils.isEmpty(pt.getUSERNAME()) ? "" : pt.getUSERNAME().substring(0, 1)) + "**" + "," + pt.getGENDER() + "," + pt.getAGE();
	}

	/**
	 * 新建讨论组：{"Data":{"DNAME","DOCTORIDLIST":"[\"a\",\"b\"]","CASETYPE",...}}，返回新讨论组的 TID
	 */
	private void createDiscussion() {
		// 成员：自己 + 选中的医生（去掉末尾的添加按钮）
		final List<String> ids = new ArrayList<String>();
		// The loop skips the last entry, the placeholder. Names are joined with "、" in selection
		// order, and an id with no matching info is added to ids but not to names. For example,
		// "Wang" with ["d1","d2","addmember"] and info only for d1 "Li" gives ids ["me","d1","d2"]
		// and names "Wang、Li".
		ids.add(mApplication.mCurrentUser.getUSERID());
		String names = mApplication.mCurrentUser.getUSERNAME();
		for (int i = 0; i < mApplication.mDiscussMembers.size() - 1; i++) {
			String id = mApplication.mDiscussMembers.get(i);
			ids.add(id);
			for (int j = 0; j < mApplication.mDiscussMembers_Info.size(); j++) {
				if (mApplication.mDiscussMembers_Info.get(j).getUSERID().equals(id)) {
					names += "、" + mApplication.mDiscussMembers_Info.get(j).getUSERNAME();
					break;
				}
			}
		}
		// doclist is a JSON array string and is sent as a string value in DOCTORIDLIST, not as a
		// nested array.
		final String doclist = new Gson().toJson(ids);
		final String dname = names;
		// Seconds since the epoch plus 28800, taken when the button is pressed, before the request
		// runs.
		final long createTime = System.currentTimeMillis() / 1000 + 28800;

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			// Filled from the server reply in doInBackground and read in onPostExecute.
			private String mTID = "";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在创建讨论组...");
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				JSONObject dataSend = new JSONObject();
				try {
					data.put("DNAME", dname);
					data.put("DOCTORIDLIST", doclist);
					data.put("CASETYPE", mCaseType);
					// Patient cases send PATIENTID and the patient serialized by Gson as a nested
					// object; topic cases send the topic as CASEINFO.
					if (mCaseType == 0) {
						data.put("PATIENTID", mPatient.getUSERID());
						data.put("PATIENTINFO", new JSONObject(new Gson().toJson(mPatient)));
					} else {
						data.put("CASEINFO", new JSONObject(new Gson().toJson(mTopic)));
					}
					dataSend.put("Data", data);
				} catch (JSONException e) {
					// If building the JSON fails, it returns status 0 without calling the server.
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().addOrUpdateDiscussGroup(dataSend);
				if (msg.status == 1) {
					try {
						// The new group's TID is read from the reply; a parse error turns the
						// success into status 0.
						mTID = Case.jsonStr2Str(Case.getValueByField(msg.msg, "TID"));
					} catch (IOException e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg = "数据解析失败";
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status != 1) {
					MyToast.showCustomErrorToast(result.msg);
					return;
				}
				DiscussGroup mGroupInfo;
				// The group record is built locally from the request data plus the server's TID,
				// with ids.size() as the member count. A patient case also appends the patient to
				// mPatientDiscussedItems.
				if (mCaseType == 0) {
					mGroupInfo = new DiscussGroup(mPatient, mTID, mPatient.getUSERID(), doclist, dname,
							mApplication.mCurrentUser.getUSERID(), createTime, 0, 0, ids.size());
					mApplication.mPatientDiscussedItems.add(mPatient);
				} else {
					mGroupInfo = new DiscussGroup(mTopic, mTID, doclist, dname,
							mApplication.mCurrentUser.getUSERID(), createTime, 0, 1, ids.size());
				}
				mGroupInfo.setCREATORNAME(mApplication.mCurrentUser.getUSERNAME());
				mApplication.mGroupsInfo.add(mGroupInfo);
				// Keeps mDiscussGroupNbr equal to the cached group count and sets the isNewDiscuss
				// and needRefreshForGroups flags on the application.
				mApplication.mDiscussGroupNbr = mApplication.mGroupsInfo.size();
				mApplication.isNewDiscuss = true;
				mApplication.needRefreshForGroups = true;

				Intent intent = new Intent(mActivityContext, ChatForGroupActivity.class);
				Bundle bd = new Bundle();
				// Uses the same bundle keys and values as CommunityMainActivity.onItemClick uses
				// to open an existing group of each kind.
				if (mCaseType == 0) {
					bd.putString("tid", mTID);
					bd.putSerializable("patient", mPatient);
					bd.putInt("docnbr", ids.size());
					bd.putString("ptinfo", getPatientInfo(mPatient));
					bd.putString("clinic", mPatient.getCLINICALDIAGNOSIS());
					bd.putString("pic", mPatient.getPIC());
				} else {
					bd.putString("pic", "");
				}
				bd.putString("dname", dname);
				bd.putSerializable("groupinfo", mGroupInfo);
				bd.putInt("mtype", mCaseType);
				intent.putExtras(bd);
				startActivity(intent);
				// Finishing means going back from the chat skips this form.
				finish();
			}
		});
	}
}
