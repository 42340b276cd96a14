/*
 * Shows a patient's basic medical details and, when opened with mtype 1, a button to join a
 * discussion group. init picks the data source. With a "uid" extra, getPtInfoFromNet fetches the
 * patient, and onResume fetches again. Otherwise the PatientListItem passed as "userdata" is used
 * directly. Both paths end in loadPtBasicHis, which fills the text views. The header's edit button
 * opens ConditionActivity for non-private patients once mPtUser is set. JoinInGroup posts the
 * group's TID and, on success, opens the group chat with the group and masked patient details,
 * then finishes this screen.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.labcheck_new.ConditionActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientBasicInfoActivity extends BaseActivity {
	private TextView mTvGender, mTvAge, mTvOnset, mTvBiopsy, mTvConcurrent,
			mTvClinicaldiagnosis, mTvRenalpathdiag, mTvXjg, mTvHeight,
			mTvWeight, mTvTx;
	private BootstrapButton mJoinBtn;
	private PatientListItem mPtUser;
	/**
	 * Holds -1 when the mtype extra is missing; only the value 1 reveals the join layout and reads
	 * the group extras.
	 */
	private int mType = -1;
	/**
	 * Stays empty unless loadPtBasicHis reads "mtid" for mType 1; JoinInGroup sends this value as
	 * TID.
	 */
	private String mTid = "";
	private String mUserId;
	private boolean isPrivate;
	/**
	 * Starts as an empty group and is replaced from the "mgroupinfo" extra for mType 1; the join
	 * success path reads the patient, TID, count and doctor name from it.
	 */
	private DiscussGroup mGroupInfo = new DiscussGroup();
	private RelativeLayout mJoinLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patient_basicinfo);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mJoinLayout = (RelativeLayout) findViewById(R.id.join_btn_layout);
		mJoinBtn = (BootstrapButton) findViewById(R.id.join_btn);
		mTvGender = (TextView) findViewById(R.id.pbi_tv_gender);
		mTvAge = (TextView) findViewById(R.id.pbi_tv_age);
		mTvOnset = (TextView) findViewById(R.id.pbi_tv_onset);
		mTvBiopsy = (TextView) findViewById(R.id.pbi_tv_biopsy);
		mTvConcurrent = (TextView) findViewById(R.id.pbi_tv_concurrent);
		mTvClinicaldiagnosis = (TextView) findViewById(R.id.pbi_tv_Clinicaldiagnosis);
		mTvRenalpathdiag = (TextView) findViewById(R.id.pbi_tv_Renalpathdiag);
		mTvXjg = (TextView) findViewById(R.id.pbi_tv_xjg);
		mTvHeight = (TextView) findViewById(R.id.pbi_tv_height);
		mTvWeight = (TextView) findViewById(R.id.pbi_tv_weight);
		mTvTx = (TextView) findViewById(R.id.pbi_tv_tx);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mJoinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JoinInGroup();
			}
		});
		mLayoutHeader.getRightBtn().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The edit screen opens only for non-private patients whose data has
						// loaded; before a network fetch completes, mPtUser is still null and the
						// tap is ignored.
						if (!isPrivate&&mPtUser!=null) {
							Intent intent = new Intent(
									mActivityContext,
									ConditionActivity.class);
							intent.putExtra("patient", mPtUser);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Builds {"Data":{"TID":mTid}} on a background thread and posts it through
	 * ApiModel.JoinInGroup; the result is handled on the UI thread.
	 */
	private void JoinInGroup() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				JSONObject dataSend = new JSONObject();
				try {
					data.put("TID", mTid);
					dataSend.put("Data", data);
				} catch (JSONException e) {
					// A JSON build failure returns status 0 with an error text, which
					// onPostExecute then ignores like any other non-1 status.
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().JoinInGroup(dataSend);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Only status 1 acts; any other status leaves this screen as it is and shows no
				// message.
				if (result.status == 1) {
					Intent intent = new Intent(mActivityContext,
							ChatForGroupActivity.class);
					Bundle bd = new Bundle();
					PatientListItem mPt = mGroupInfo.getPATIENTINFO();
					bd.putString("tid", mGroupInfo.getTID());
					bd.putSerializable("patient", mPt);
					bd.putInt("docnbr", mGroupInfo.getCOUNT());
					// The name is masked to its first character plus "**", e.g. a name starting
					// with 王 becomes "王**,<gender>,<age>". An empty USERNAME gives "**" alone.
					bd.putString(
							"ptinfo",
							String.valueOf((TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME()
									.substring(0, 1)))
									+ "**"
									+ ","
									+ mPt.getGENDER()
									+ "," + mPt.getAGE());
					bd.putString("clinic", mPt.getCLINICALDIAGNOSIS());
					bd.putString("pic", mPt.getPIC());
					bd.putString("dname", mGroupInfo.getDNAME());
					bd.putSerializable("groupinfo", mGroupInfo);
					// The chat screen is told mtype 0, and the application flag marks the user as
					// newly joined before it starts.
					bd.putInt("mtype", 0);
					mApplication.isNewJoin=true;
					intent.putExtras(bd);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so leaving the group chat
					// does not return here.
					finish();
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mUserId = this.getIntent().getStringExtra("uid");
		// getExtras() must be non-null here; a missing "isPrivate" key reads as false, which shows
		// the edit button.
		isPrivate = this.getIntent().getExtras().getBoolean("isPrivate");
		if(!isPrivate){
			mLayoutHeader.setRightBtnText("编辑");
		}
		// A "uid" extra selects the network path; without it the "userdata" extra must hold the
		// patient, since its name is read at once.
		if (mUserId != null) {
			mLayoutHeader.setHeaderTitle("基本病情");
			getPtInfoFromNet();
		} else {
			mPtUser = (PatientListItem) this.getIntent().getSerializableExtra(
					"userdata");
			mLayoutHeader.setHeaderTitle(mPtUser.getUSERNAME());
			loadPtBasicHis();
		}

	}

	private void getPtInfoFromNet() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// The request carries only patientId; a successful reply's msg holds the patient
				// as JSON.
				data.put("patientId", mUserId);
				return new ApiModel().getPtInfo(data);

			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Any non-zero status counts as success and msg is parsed into mPtUser before the
				// views are filled; status 0 leaves the views unchanged.
				if (result.status != 0) {
					mPtUser = (PatientListItem) new Gson().fromJson(result.msg,
							PatientListItem.class);
					loadPtBasicHis();
				}
			}
		});
	}

	private void loadPtBasicHis() {
		// The mtype extra is re-read on every call, so each network refresh also reapplies the
		// join layout and group extras.
		mType = this.getIntent().getExtras().getInt("mtype", -1);
		if (mType == 1) {
			mJoinLayout.setVisibility(View.VISIBLE);
			mTid = this.getIntent().getExtras().getString("mtid");
			mGroupInfo = (DiscussGroup) this.getIntent().getExtras()
					.getSerializable("mgroupinfo");
		}
		mTvAge.setText(mPtUser.getAGE_yymmdd());
		mTvGender.setText(mPtUser.getGENDER());
		mTvOnset.setText(mPtUser.getDATE_RENALDISEASEONSET());
		mTvBiopsy.setText(mPtUser.getDATE_RENALBIOPSY());
		mTvConcurrent.setText(mPtUser.getConcurrent());
		mTvClinicaldiagnosis.setText(mPtUser.getCLINICALDIAGNOSIS());
		mTvRenalpathdiag.setText(mPtUser.getRENALPATHDIAG());
		// Units are appended as text to whatever value each getter returns, e.g. a height of 170
		// shows "170 cm".
		mTvXjg.setText(mPtUser.getCREA() + " mmol/L");
		mTvHeight.setText(mPtUser.getHEIGHT() + " cm");
		mTvWeight.setText(mPtUser.getWEIGHT() + " kg");
		// DIALYSIS 0 shows "not on dialysis", 1 shows haemodialysis, and any other value, e.g. 2,
		// shows peritoneal dialysis.
		mTvTx.setText(mPtUser.getDIALYSIS() == 0 ? "未透析" : (mPtUser
				.getDIALYSIS() == 1 ? "血透" : "腹透"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the uid path refetches on resume; a patient passed in as "userdata" is not
		// refreshed.
		if (mUserId != null) {
		getPtInfoFromNet();
		}
	}
}
