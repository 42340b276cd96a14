/*
 * Shows one follow-up request that arrived as a push message, and lets the doctor accept it,
 * reject it or open the patient's details. init reads the PushMsg from the "pushmsg" intent extra
 * and hides the reply buttons when its state is already 3 or 4. initData then fetches the patient
 * record on a background task, and loadPtBasicHis fills the views from it. Accept and reject build
 * a JSON reply in repleySuifang and post it through doSendMsg. On success, doSendMsg re-reads the
 * user's cached follow list file, marks the matching message 3 (accepted) or 4 (rejected) by MID,
 * and writes the file back.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientSFHandleActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Sender id taken from the push message and sent as "patientId" when fetching the record.
	 */
	private String mUid;
	private String mExtraMsg;
	/**
	 * Processing state copied from the message; 3 and 4 are the values doSendMsg stores after an
	 * accept or a reject.
	 */
	private int state;

	private CircleImageView mUserAvatarView;
	private TextView mTVtitle;
	private TextView mTVinfo;
	private TextView mTVextramsg;
	private TextView mTVaddress;
	private TextView mTVillness;
	private BootstrapButton mOKBtn;
	private BootstrapButton mNOBtn;
	private BootstrapButton mInfoBtn;
	private RelativeLayout mOklayout;
	private RelativeLayout mNolayout;
	private RelativeLayout mInfolayout;
	private ImageLoader mImageLoader = new ImageLoader(mActivityContext, 1, 1);
	private Gson mGson = new Gson();
	/**
	 * The request being handled; init, onClick and doSendMsg's success path (for MID matching) all
	 * read it.
	 */
	private PushMsg msg;
	/**
	 * Written on the background thread in getPtInfoFromNet and stays null until a fetch succeeds;
	 * onClick ignores every button while it is null.
	 */
	private PatientListItem mPtUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sfhandle);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mUserAvatarView = (CircleImageView) findViewById(R.id.sfhandle_avatar);
		mTVtitle = (TextView) findViewById(R.id.sfhandle_title);
		mTVinfo = (TextView) findViewById(R.id.sfhandle_basicinfo);
		mTVextramsg = (TextView) findViewById(R.id.sfhandle_extramsg);
		mTVaddress = (TextView) findViewById(R.id.sfhandle_address);
		mTVillness = (TextView) findViewById(R.id.sfhandle_illness);
		mOKBtn = (BootstrapButton) findViewById(R.id.sfhandle_ok_btn);
		mNOBtn = (BootstrapButton) findViewById(R.id.sfhandle_no_btn);
		mInfoBtn = (BootstrapButton) findViewById(R.id.sfhandle_info_btn);
		mOklayout = (RelativeLayout) findViewById(R.id.sfhandle_ok);
		mNolayout = (RelativeLayout) findViewById(R.id.sfhandle_no);
		mInfolayout = (RelativeLayout) findViewById(R.id.sfhandle_info);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mOKBtn.setOnClickListener(this);
		mNOBtn.setOnClickListener(this);
		mInfoBtn.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("随访请求");
		mLayoutHeader.setBackArrow();

		// Precondition: the starting intent must carry a PushMsg under "pushmsg", since the next
		// line dereferences it.
		msg = (PushMsg) getIntent().getSerializableExtra("pushmsg");

		mUid = msg.getData().getFROM();

		mExtraMsg = msg.getData().getCONTENT();
		state = msg.getMPROSTATE();
		// An already answered request keeps only the details button; its layout is stretched to
		// the full screen width so it fills the row.
		if (state == 3 || state == 4) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mInfolayout
					.getLayoutParams();
			linearParams.width = mScreenWidth;
			mInfolayout.setLayoutParams(linearParams);

			mOklayout.setVisibility(View.GONE);
			mNolayout.setVisibility(View.GONE);
		}
		initData();
	}

	private void initData() {

		// Falls back to the "无" placeholder when the message has no content.
		mTVextramsg.setText("留言：" + (mExtraMsg == null ? "无" : mExtraMsg));

		getPtInfoFromNet();

	}

	private void getPtInfoFromNet() {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在获取患者信息...");
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				data.put("patientId", mUid);
				msg = new ApiModel().getPtInfo(data);
				// Status 1 means the call succeeded and msg.msg holds the patient JSON; a parse
				// exception or a null result is rewritten as status 0 so that onPostExecute shows
				// the retry mask.
				if (1 == msg.status) {
					Gson gson = new Gson();
					try {
						mPtUser = gson.fromJson(msg.msg, PatientListItem.class);
					} catch (Exception e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg = "数据加载失败";
						return msg;
					}
					if (mPtUser == null) {
						msg.status = 0;
						msg.msg = "数据加载失败";
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				stopProgressDialog();
				super.onPostExecute(result);
				// Only status 0 counts as failure; tapping the mask hides it and repeats the whole
				// fetch.
				if (result.status == 0) {
					showLoadingErrorMask("加载失败\n轻点屏幕重新加载")
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									hideLoadingErrorMask();
									getPtInfoFromNet();
								}
							});
				} else {
					loadPtBasicHis();
				}
			}
		});

	}

	private void loadPtBasicHis() {

		// An empty PIC selects a default avatar: "男" gets the male drawable and any other gender
		// the female one. Otherwise the URL is loaded at 128x128.
		if (mPtUser.getPIC().length() == 0) {
			if (mPtUser.getGENDER().equals("男"))
				mUserAvatarView.setImageResource(R.drawable.touxiang_m);
			else
				mUserAvatarView.setImageResource(R.drawable.touxiang_f);
		} else {
			mImageLoader.DisplayImage(mPtUser.getPIC(), mUserAvatarView, false,
					128, 128);
		}
		mTVtitle.setText(mPtUser.getUSERNAME());
		// Rendered as "gender,age", for example "男,45".
		mTVinfo.setText(mPtUser.getGENDER() + "," + mPtUser.getAGE());
		mTVaddress.setText(mPtUser.getADDRESS());
		mTVillness.setText(mPtUser.getConcurrent());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sfhandle_info_btn:
			if (mPtUser != null) {
				// Marks this activity's message object with state 2 before opening the details
				// screen.
				msg.setMPROSTATE(2);
				Intent intent = new Intent(mActivityContext,
						PatientBasicInfoActivity.class);
				// Passes the loaded record itself under "userdata", plus isPrivate=true.
				intent.putExtra("userdata", mPtUser);
				intent.putExtra("isPrivate", true);
				mActivityContext.startActivity(intent);
			}

			break;
		case R.id.sfhandle_no_btn:
			if (mPtUser != null)
				this.repleySuifang(msg, 0);
			break;
		case R.id.sfhandle_ok_btn:
			if (mPtUser != null)
				this.repleySuifang(msg, 1);
			break;
		}
	}

	private void repleySuifang(PushMsg msg, int isAccept) {

		// The reply addresses the original sender (MTO), echoes the request's MID and CDATE, uses
		// MTYPE 1 and MSTATE 0, and names the current user as MFROM. A JSONException aborts
		// without sending.
		JSONObject data = new JSONObject();
		JSONObject dataSend = new JSONObject();

		try {
			data.put("MTO", msg.getData().getFROM());
			data.put("MTYPE", 1);
			data.put("MID", msg.getData().getMID());
			data.put("CDATE", msg.getData().getCDATE());
			data.put("MSTATE", 0);
			data.put("MFROM", BaseApplication.getInstance().mCurrentUser
					.getUSERID());

			dataSend.put("Data", data);
			dataSend.put("ISPROMISE", isAccept);

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		doSendMsg(dataSend, "suifang", isAccept);

	}

	private void doSendMsg(final JSONObject data, final String type,
			final int isAccept) {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				// No progress dialog is started here, unlike the patient fetch.
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				msg = new ApiModel().sendMsg(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				if (result.status == 1) {
					MyToast.showCustomToast("操作成功");
					// finish() only schedules the close, so the cache update below still runs in
					// this callback.
					finish();
					if (type.equals("suifang")) {
						try {

							String fileNameFollow = BaseApplication
									.getInstance().mCurrentUser.getUSERID()
									+ "_followlist";
							// Re-reads the file so that the state change lands on the latest saved
							// list; if the file is missing or unparsable, the in-memory mFollows
							// is updated instead.
							String jsonStrFollow = FileUtils.readTxtFile(
									mActivityContext, fileNameFollow);
							if (jsonStrFollow != null) {
								Type type = new TypeToken<List<PushMsg>>() {
								}.getType();
								try {
									BaseApplication.getInstance().mFollows = mGson
											.fromJson(jsonStrFollow, type);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							for (int i = 0; i < BaseApplication.getInstance().mFollows
									.size(); i++) {
								// The first entry whose MID matches gets state 3 on accept or 4 on
								// reject; with no match the list is rewritten unchanged.
								if (msg.getData().getMID()
										.equals(BaseApplication.getInstance().mFollows
												.get(i).getData().getMID())) {
									BaseApplication.getInstance().mFollows
											.get(i)
											.setMPROSTATE(isAccept == 1 ? 3 : 4);
									break;
								}
							}

							String contentFollow = mGson
									.toJson(BaseApplication.getInstance().mFollows);
							FileUtils.writeTxtFile(mActivityContext,
									fileNameFollow, contentFollow);

							// getSFFromNet is called only after an accept.
							if (isAccept == 1)
								BaseApplication.getInstance().getSFFromNet();
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				} else {
					// A failed send shows the server's message and still closes the screen.
					MyToast.showCustomToast(result.msg);
					finish();
				}
			}
		});
	}
}
