/*
 * Lists the current doctor's follow-up requests, held in the shared BaseApplication.mFollows list
 * and cached per user in the "<USERID>_followlist" file. At startup the cache is loaded, unread
 * style-1 messages are fetched from the server and merged in through addSF, and setSuifang
 * rebuilds the rows. A row tap opens PatientSFHandleActivity, while the row button accepts
 * directly through repleySuifang and doSendMsg; these update the message state in the cached file
 * and redraw. onResume redraws from the shared list, so changes made on the handling screen show
 * on return, and onStop writes the list back to the file.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientSuiFangActivity extends BaseActivity {

	private ImageView mIVPic;
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Computed when the activity is constructed, so a current user must already be set at that
	 * point.
	 */
	private String mFileNameOfFollow = BaseApplication.getInstance().mCurrentUser
			.getUSERID() + "_followlist";
	private LinearLayout mLayoutSuifang;

	private TextView tvName;
	private TextView tvInfo;
	private TextView tvState_ok;
	private BootstrapButton tvState;
	Gson mGson = new Gson();
	private LayoutInflater mInflater;
	/**
	 * Filled on the background thread by getUnReadSFSQ and read back in its onPostExecute.
	 */
	private List<PushMsg> mUnReadSFSQ = new ArrayList<PushMsg>();
	private int mState;
	private TextView mTvNoSuifang;
	private int mClickIndex = -1;
	/**
	 * Holds only the row currently being built; each loop pass in setSuifang overwrites it, as it
	 * does the view fields above.
	 */
	private View mListItemView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patient_suifang);
		mInflater = getLayoutInflater(); // 获取系统服务
		// Opening this screen resets the app-wide new-request counter to 0.
		BaseApplication.getInstance().mNewSFCount = 0;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mLayoutSuifang = (LinearLayout) findViewById(R.id.layout_my_suifang);
		mTvNoSuifang = (TextView) findViewById(R.id.patient_null_suifang);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("随访申请");
		mLayoutHeader.setBackArrow();

		loadSuifangFromLocal();

	}

	@Override
	protected void initEvents() {
		super.initEvents();
	}

	private void loadSuifangFromLocal() {
		String jsonStr = FileUtils.readTxtFile(PatientSuiFangActivity.this,
				mFileNameOfFollow);
		// A null result means no cache file; a parse failure keeps whatever mFollows already held.
		if (jsonStr != null) {
			Type type = new TypeToken<List<PushMsg>>() {
			}.getType();
			try {
				BaseApplication.getInstance().mFollows = mGson.fromJson(jsonStr,
						type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The server fetch runs after the local load so that unread items merge into the cached
		// list.
		getUnReadSFSQ();
	}

	/**
	 * 填充布局
	 */
	public void setSuifang() {
		// Rows are rebuilt from scratch, so the repeated calls from onResume, the fetch and the
		// reply path never duplicate them.
		mLayoutSuifang.removeAllViews();

		int i = 0;
		for (final PushMsg msg : BaseApplication.getInstance().mFollows) {

			// Each row's click handlers capture the final loop variable msg, not the shared view
			// fields, so every row acts on its own message.
			mListItemView = mInflater.inflate(R.layout.listitem_follow, null);

			mIVPic = (ImageView) mListItemView.findViewById(R.id.pic);
			tvName = (TextView) mListItemView.findViewById(R.id.name);
			tvInfo = (TextView) mListItemView.findViewById(R.id.info);
			tvState_ok = (TextView) mListItemView.findViewById(R.id.state2);
			tvState = (BootstrapButton) mListItemView.findViewById(R.id.state1);

			tvName.setText(msg.getData().getFROMUSERNAME());
			tvInfo.setText("申请添加您为随访医生");
			String savedFilePath = msg.getData().getPIC();

			// A gender-based default avatar is set first ("m" selects male, anything else female),
			// then the loader is asked for PIC at 100x100.
			if (msg.getData().getFROMGENDER().equals("m"))
				mIVPic.setImageResource(R.drawable.touxiang_m);
			else
				mIVPic.setImageResource(R.drawable.touxiang_f);
			// 加载图片
			ImageLoader mImageLoader = new ImageLoader(mActivityContext, 10, 1);
			mImageLoader
					.DisplayImage(savedFilePath, mIVPic, false, 100, 100);

			// The row button always accepts (isAccept 1); for states 3 and 4 it is hidden below.
			tvState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					repleySuifang(msg, 1);
				}
			});
			mState = msg.getMPROSTATE();
			// States 1 and 2 show the "同意" (agree) button, 3 shows "已添加" and 4 shows a red "已拒绝".
			// Any other value keeps the layout defaults.
			switch (mState) {
			case 1:
				tvState.setText("同意");
				break;
			case 2:
				tvState.setText("同意");
				break;
			case 3:
				tvState.setVisibility(View.INVISIBLE);
				tvState_ok.setVisibility(View.VISIBLE);
				tvState_ok.setText("已添加");

				break;
			case 4:
				tvState.setVisibility(View.INVISIBLE);
				tvState_ok.setVisibility(View.VISIBLE);
				tvState_ok.setText("已拒绝");
				tvState_ok.setTextColor(Color.RED);

				break;
			}

			// The tag stores the message's index in mFollows.
			mListItemView.setTag(i);
			mListItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mActivityContext,
							PatientSFHandleActivity.class);
					intent.putExtra("pushmsg", msg);
					mActivityContext.startActivity(intent);
				}
			});

			// Inserting at index 0 reverses the order: a list [A, B, C] is shown as C, B, A from
			// top to bottom.
			mLayoutSuifang.addView(mListItemView, 0);
			i++;
		}
		// An empty list hides the container and shows the no-requests text.
		if (BaseApplication.getInstance().mFollows.size() > 0) {
			mTvNoSuifang.setVisibility(View.GONE);
			mLayoutSuifang.setVisibility(View.VISIBLE);
		} else {
			mTvNoSuifang.setVisibility(View.VISIBLE);
			mLayoutSuifang.setVisibility(View.GONE);
		}

	}

	/**
	 * For type "suifang", menu position 0 accepts, 1 rejects, and 2 opens the patient details with
	 * the sender's uid and name.
	 */
	private void showSimpleListDialog(String arr[], String title,
			final PushMsg data, final String type, final int clickIndex) {
		mSimpleListDialog = new SimpleListDialog(this);
		mSimpleListDialog.setTitle(title);
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(new SimpleListAdapter(this, arr));
		mSimpleListDialog
				.setOnSimpleListItemClickListener(new SimpleListDialog.OnSimpleListItemClickListener() {
					@Override
					public void onItemClick(int position) {
						mClickIndex = clickIndex;
						if (type.equals("suifang")) {
							if (position == 0) {
								PatientSuiFangActivity.this.repleySuifang(data,
										1);
							} else if (position == 1) {
								PatientSuiFangActivity.this.repleySuifang(data,
										0);
							} else if (position == 2) {
								Intent intent = new Intent(
										PatientSuiFangActivity.this,
										PatientBasicInfoActivity.class);
								intent.putExtra("uid", data.getData().getFROM());
								intent.putExtra("uname", data.getData()
										.getFROMUSERNAME());
								startActivity(intent);
							}
						}

					}
				});
		mSimpleListDialog.show();
	}

	private void repleySuifang(PushMsg msg, int isAccept) {

		JSONObject data = new JSONObject();
		JSONObject dataSend = new JSONObject();

		try {
			// Same reply payload as PatientSFHandleActivity: sender as MTO, echoed MID and CDATE,
			// MTYPE 1, MSTATE 0 and the current user as MFROM.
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

		doSendMsg(dataSend, "suifang", isAccept, msg);

	}

	private void doSendMsg(final JSONObject data, final String type,
			final int isAccept, final PushMsg msg) {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在处理...");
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
				stopProgressDialog();
				// Unlike the handling screen, this screen stays open: setSuifang runs after both
				// success and failure to redraw from the updated list.
				if (result.status == 1) {
					MyToast.showCustomToast("操作成功");
					if (type.equals("suifang")) {
						try {

							String fileNameFollow = BaseApplication
									.getInstance().mCurrentUser.getUSERID()
									+ "_followlist";
							String jsonStrFollow = FileUtils.readTxtFile(
									mActivityContext, fileNameFollow);
							// Reloading from the file first makes the state change apply to the
							// saved list; a missing or bad file leaves the in-memory list as the
							// target.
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
								// The first entry with the same MID becomes 3 after an accept or 4
								// after a reject, and the whole list is then rewritten.
								if (msg.getData().getMID().equals(
										BaseApplication.getInstance().mFollows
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

							// getSFFromNet is called only when the request was accepted.
							if (isAccept == 1)
								BaseApplication.getInstance().getSFFromNet();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					MyToast.showCustomToast(result.msg);
				}
				setSuifang();
			}
		});
	}

	/**
	 * 写入本地
	 */
	public void saveSuifangData() {
		// Overwrites the per-user cache with the whole current list; called from onStop so that
		// merged server items survive leaving the screen.
		FileUtils.writeTxtFile(this, mFileNameOfFollow,
				mGson.toJson(BaseApplication.getInstance().mFollows));
	}

	@Override
	public void onStop() {
		super.onStop();
		saveSuifangData();
	}

	@Override
	protected void onbackClick() {
		super.onbackClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on every return, picking up changes that PatientSFHandleActivity made to the
		// shared mFollows list.
		setSuifang();
	}

	private void getUnReadSFSQ() {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// Asks the server for unread messages with mStyle 1.
				data.put("mStyle", String.valueOf(1));
				msg = new ApiModel().GetUnReadMsgByMStyle(data);
				if (1 == msg.status) {
					Type type = new TypeToken<List<PushMsg>>() {
					}.getType();
					try {
						Gson tem = new Gson();
						// A parse failure is turned into status 0, which onPostExecute reports
						// with the "操作失败" toast.
						mUnReadSFSQ = tem.fromJson(msg.msg, type);

					} catch (Exception e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg = "数据读取错误";
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				if (result.status == 1) {

					// Each unread item is passed to addSF together with the shared list before the
					// rows are rebuilt.
					if (!mUnReadSFSQ.isEmpty()) {
						for (PushMsg item : mUnReadSFSQ) {
							BaseApplication.getInstance().addSF(
									BaseApplication.getInstance().mFollows,
									item);
						}
					}
					setSuifang();
				} else {
					MyToast.showCustomToast("操作失败");
				}
			}
		});
	}
}
