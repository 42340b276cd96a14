/*
 * Lets the doctor answer a pushed request that lists one or more dated morning or afternoon slots.
 * The slots become checkable rows, and agreeing or refusing sends a reply message built from the
 * checked rows. On open, a background call fetches the request's current result and tells the user
 * if it was already answered. Agreeing sends at once; refusing first fetches the patient's
 * existing records and, if any match a checked slot, asks for confirmation before sending. Each
 * successful reply stores the MID plus CDATE key in an application-wide collection, closes the
 * screen and resumes the chat activity.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.entity.AddRegistionInfoListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.entity.TDateEx;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.DateUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientJiaHaoActivity extends BaseActivity{
	/**
	 * One map per offered slot, built in init(). "checkbox" holds the Boolean selection and
	 * "content" the shown label, both bound by the adapter; "dateflag" and "tdate" keep the raw
	 * values that are read back when a reply is built.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String,Object>>();
	private SimpleAdapter adapter;
	private ListView mListView;
	private RelativeLayout  mListItemLayout;
	private CheckBox mCheckBox;
	private BootstrapButton mOKButton;
	private BootstrapButton mNOButton;
	private TextView mHasDonnTextView;
	private Intent intent;
	private SimpleListDialog mSimpleListDialog;
	private BaseDialog mDropBackDialog;
	private PushMsg mPushMsg;
	/**
	 * Records fetched by getRegDataFromNet or refresh, replaced on each successful parse; it is
	 * written on a background thread.
	 */
	private List<AddRegistionInfoListItem> mInfoList=new ArrayList<AddRegistionInfoListItem>();
	/**
	 * TDATE strings of existing records that clash with checked slots. It is filled in the
	 * background by getRegDataFromNet and read in its onPostExecute to decide whether the confirm
	 * dialog is shown.
	 */
	private List<String> isExitsJHString=new ArrayList<String>();
	
	private final int INTENT_REQUEST_CODE_JH_SUCCESS=50;
	private final int INTENT_REQUEST_CODE_JH_FAIL=51;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patientjiahao);
		// mPushMsg must be set before init() runs, because init() reads its slot list.
		mPushMsg=(PushMsg)getIntent().getSerializableExtra("PushMsg");
		getAddMsgInfo(mPushMsg);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();	
		// The adapter is rebuilt on each resume over the same row list. SimpleAdapter sets a
		// Checkable view from a Boolean value, so the "checkbox" key drives the check box and
		// "content" drives the text.
		adapter=new SimpleAdapter(this,data,R.layout.listitem_patientjiahao,
				new String[]{"checkbox","content"},
				new int[]{R.id.patient_jiahao_select,R.id.patient_jiahao_time});
		mListView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mOKButton=(BootstrapButton) findViewById(R.id.patient_jiahao_ok_btn);
		mNOButton=(BootstrapButton) findViewById(R.id.patient_jiahao_no_btn);
		mListView=(ListView) findViewById(R.id.patient_jiahao_list);
		mCheckBox=(CheckBox) findViewById(R.id.patient_jiahao_select);
		mListItemLayout=(RelativeLayout) findViewById(R.id.patient_jiahao_listitem_layout);
		mHasDonnTextView=(TextView) findViewById(R.id.JHHasHanle);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("加号信息");
		mLayoutHeader.setBackArrow();
		intent=getIntent();
		// Each slot's TDATE is in seconds and is multiplied by 1000L into milliseconds for
		// formatting, e.g. 1500000000 becomes 1500000000000. A DATEFLAG of 0 is labelled morning
		// and any other value afternoon.
		for (TDateEx item : mPushMsg.getExpansion().getTdateList()) {
			String timeflag;
			if(item.getDATEFLAG()==0){
				timeflag="上午";
			}else{
				timeflag="下午";
			}
			Map<String, Object> map=new HashMap<String, Object>();
			// Every row starts unchecked. Autoboxing false here yields the shared Boolean.FALSE
			// instance that the click handler and both buttons compare against.
			map.put("checkbox", false);
			map.put("content", "加号时间:"+DateUtils.getDateMonthDay(item.getTDATE()*1000L)+"  "+timeflag);
			map.put("dateflag", item.getDATEFLAG());
			map.put("tdate", item.getTDATE());
			data.add(map);	
		}

		
	}
	@Override
	protected void initEvents(){
		super.initEvents();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Log.d("111", ""+data.get(position).get("checkbox"));
				Log.d("111", ""+data.get(position).get("content"));
					// The identity comparison works because autoboxing and Boolean.valueOf both
					// return the shared Boolean.TRUE/FALSE instances. A value stored as a separate
					// Boolean object would never match, and the row would only ever be set to
					// false.
					if(data.get(position).get("checkbox")==Boolean.valueOf(false)){
						data.get(position).put("checkbox", true);
					}else {
						data.get(position).put("checkbox", false);
					}
				// Setting the same adapter again makes the list redraw, so the toggled check state
				// shows.
				mListView.setAdapter(adapter);
			}
		});
		/**
		 * 点击同意
		 */
		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only checked rows become TDateEx entries. dateflag and tdate go through
				// String.valueOf and then parsing, so they work for any stored value whose text is
				// a number.
				List<TDateEx> TDATELIST=new ArrayList<TDateEx>();
				for (Map<String, Object> tMap:data) {
					TDateEx item=new TDateEx();
					if(tMap.get("checkbox")==Boolean.valueOf(true)){
						Log.d("222", Integer.parseInt(String.valueOf(tMap.get("dateflag")))+"    "+tMap.get("tdate"));
						item.setDATEFLAG(Integer.parseInt(String.valueOf(tMap.get("dateflag"))));
						item.setTDATE(Long.valueOf(String.valueOf(tMap.get("tdate"))));//此处转换时间戳
						TDATELIST.add(item);
					}
				}
				
				// From here on, data names this JSON object. The loop above ran before this
				// declaration and so read the row list field.
				JSONObject data=new JSONObject();
				JSONObject exp=new JSONObject();
				JSONObject dataSend=new JSONObject();

								
				try {
					// The reply goes back to the request's sender as MTO, reuses its MID and
					// CDATE, and names the current user as MFROM.
					data.put("MTO", mPushMsg.getData().getFROM());
					data.put("MTYPE", 3);
					data.put("MID", mPushMsg.getData().getMID());
					data.put("CDATE", mPushMsg.getData().getCDATE());
					data.put("MSTATE", 0);
					data.put("MFROM", BaseApplication.getInstance().mCurrentUser.getUSERID());

					JSONArray dataListArray=new JSONArray();
					for(TDateEx tdate:TDATELIST){
						JSONObject tempObject=new JSONObject();
						tempObject.put("DATEFLAG", tdate.DATEFLAG);
						tempObject.put("TDATE", tdate.TDATE);
						dataListArray.put(tempObject);
					}
					// With no slot checked, nothing is sent and only a toast appears.
					if(dataListArray.length()==0){
						MyToast.showCustomToast("未选择需要处理的加号信息");
						return;
					}
					exp.put("TDATELIST", dataListArray);

					dataSend.put("Data", data);
					dataSend.put("Expansion", exp);
					dataSend.put("ISPROMISE", 1);//是否同意——不需要弹dialog
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Agreeing skips the existing-record check and sends straight away.
				doSendMsg(dataSend);
			}
		});
		
		/**
		 * 点击不同意
		 */
		mNOButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same selection and message as the agree handler, except that ISPROMISE is 0 and
				// the send goes through getRegDataFromNet's existing-record check.
				List<TDateEx> TDATELIST=new ArrayList<TDateEx>();
				for (Map<String, Object> tMap:data) {
					TDateEx item=new TDateEx();
					if(tMap.get("checkbox")==Boolean.valueOf(true)){
						Log.d("222", Integer.parseInt(String.valueOf(tMap.get("dateflag")))+"    "+tMap.get("tdate"));
						item.setDATEFLAG(Integer.parseInt(String.valueOf(tMap.get("dateflag"))));
						item.setTDATE(Long.valueOf(String.valueOf(tMap.get("tdate"))));//此处转换时间戳
						TDATELIST.add(item);
					}
				}

				JSONObject data=new JSONObject();
				JSONObject exp=new JSONObject();
				JSONObject dataSend=new JSONObject();

				
				try {
					data.put("MTO", mPushMsg.getData().getFROM());
					data.put("MTYPE", 3);
					data.put("MID", mPushMsg.getData().getMID());
					data.put("CDATE", mPushMsg.getData().getCDATE());
					data.put("MSTATE", 0);
					data.put("MFROM", BaseApplication.getInstance().mCurrentUser.getUSERID());

					JSONArray dataListArray=new JSONArray();
					for(TDateEx tdate:TDATELIST){
						JSONObject tempObject=new JSONObject();
						tempObject.put("DATEFLAG", tdate.DATEFLAG);
						tempObject.put("TDATE", tdate.TDATE);
						dataListArray.put(tempObject);
					}
					if(dataListArray.length()==0){
						MyToast.showCustomToast("未选择需要处理的加号信息");
						return;
					}
					exp.put("TDATELIST", dataListArray);

					dataSend.put("Data", data);
					dataSend.put("Expansion", exp);
					dataSend.put("ISPROMISE", 0);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				getRegDataFromNet(dataSend,TDATELIST);
			}
		});
		
		
	}
	
	
	
	/**
	 * With no stored records, or none matching a checked slot, it calls doSendMsg from
	 * doInBackground and leaves status 1. With matches it also returns status 1 but leaves sending
	 * to the dialog shown in onPostExecute. A failed call or parse sends nothing and shows
	 * nothing.
	 */
	private void getRegDataFromNet(final JSONObject dataSend,final List<TDateEx> mTDATELIST){//查询该病人在所选时间段是否已有加号记录

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();

				Map<String, String> data = new HashMap<String, String>();
				try {//此处查询该病人在List里面是否已有加号记录 传的是patientID
					// The patient id is the request sender's id, read back from the Data object
					// built by the button handler. A JSONException leaves the map without
					// patientID, and the call still runs.
					data.put("patientID",(String) ((JSONObject)dataSend.get("Data")).get("MTO"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				msg = new ApiModel().getAddRegistionInfoForDoctor(data);
				if (1 == msg.status) {
					Type type=new TypeToken<List<AddRegistionInfoListItem>>(){}.getType();
					try{
						mInfoList=new Gson().fromJson(msg.msg,type);
					}catch (Exception e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg="数据读取错误";
						return msg;
					}
					if(mInfoList.size()!=0){
						isExitsJHString.clear();
						// For each checked slot, the first record with the same DATEFLAG and TDATE
						// is taken and the inner loop stops, so each slot adds at most one date.
						// For example, two checked slots with one matching record give one entry.
						for(int i=0;i<mTDATELIST.size();i++){
							for(int j=0;j<mInfoList.size();j++){
								if((mTDATELIST.get(i).getDATEFLAG()==(mInfoList.get(j).getDATEFLAG()))&&(mTDATELIST.get(i).getTDATE()==(mInfoList.get(j).getTDATELong())) ){
										isExitsJHString.add(mInfoList.get(j).getTDATE());
										break;
									}
								}
							}
						if(isExitsJHString.size()==0){
							doSendMsg(dataSend);
							msg.status=1;
						}
						return msg;
					}
					doSendMsg(dataSend);
					msg.status = 1;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
					// The dialog appears only when clashes were found; in the no-clash cases the
					// reply was already sent from doInBackground.
					if (1 == result.status&&isExitsJHString.size()!=0) {
						initBackDialog(dataSend,isExitsJHString);
						mDropBackDialog.show();
					}

			}

		});		
	
	}
	

	/**
	 * Builds but does not show a confirm dialog that lists each clashing date on its own line
	 * under a warning that existing records will be deleted. Confirming sends the refusal;
	 * cancelling only dismisses, so nothing is sent.
	 */
	private void initBackDialog(final JSONObject datasend,List<String>info){
		String str=new String();
		for(int i=0;i<info.size();i++){
			str+=info.get(i)+"\n";
		}
		mDropBackDialog=BaseDialog.getDialog(mActivityContext,
				"提示",
				"此操作会删除已有的加号记录\n"+str,
				"确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSendMsg(datasend);
					}
				},
				"取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Fetches the record list with no parameters into mInfoList and toasts on failure. It hides
	 * the loading mask but does not show one itself.
	 */
	private void refresh() {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();

				Map<String, String> data = new HashMap<String, String>();
				msg = new ApiModel().getAddRegistionInfoForDoctor(data);
				if (1 == msg.status) {
					Type type=new TypeToken<List<AddRegistionInfoListItem>>(){}.getType();
					try{
						mInfoList=new Gson().fromJson(msg.msg,type);
					}catch (Exception e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg="数据读取错误";
						return msg;
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
						if (1 != result.status) {
							MyToast.showCustomToast("操作失败");
						}
			}

		});
	}
	
	
	/**
	 * Fetches the request's detail by its MID with the loading mask shown. MRESULT -1 hides the
	 * handled-state text; 0 and 1 report the earlier refusal or agreement and store the key formed
	 * by MID followed by CDATE, e.g. MID "m7" with CDATE 1500 gives "m71500". Any other MRESULT
	 * changes nothing.
	 */
	private void getAddMsgInfo(final PushMsg mPushMsg) {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在加载", true);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();

				Map<String, String> data = new HashMap<String, String>();
				String str=(mPushMsg.getData().getMID()+Long.toString(mPushMsg.getData().getCDATE()));
				Log.e("", str);
				// An exception while filling the map returns status 0 without calling the server.
				try {
					data.put("mid",mPushMsg.getData().getMID());
				} catch (Exception e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg="数据读取错误";
					return msg;
				}
				msg = new ApiModel().GetAddRegistionMsgDetailInfo(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				Type type=new TypeToken<AddRegistionInfoListItem>(){}.getType();
				Gson gson=new Gson();
				AddRegistionInfoListItem mInfoList=new AddRegistionInfoListItem();
				if (1 == result.status) {
					// Parsed only after the call succeeded: a failed call's text is no JSON.
					mInfoList=gson.fromJson(result.msg, type);
					Log.e("mInfoList.getMRESULRT()", mInfoList.getMRESULT()+"");
					if(mInfoList.getMRESULT()==-1){
						mHasDonnTextView.setVisibility(View.GONE);
					}
					else if(mInfoList.getMRESULT()==0){
						MyToast.showCustomToast("您已经拒绝了该次加号申请");
						BaseApplication.getInstance().mJHCL.add(mPushMsg.getData().getMID()+Long.toString(mPushMsg.getData().getCDATE()));
					}else if(mInfoList.getMRESULT()==1){
						MyToast.showCustomToast("您已经同意了该次加号申请");
						BaseApplication.getInstance().mJHCL.add(mPushMsg.getData().getMID()+Long.toString(mPushMsg.getData().getCDATE()));
					}
				} else {
					MyToast.showCustomToast("操作失败");
				}
			}

		});
	}

	
	/**
	 * Sends the reply in the background. On success it closes this screen, stores in mJHCL the
	 * same MID plus CDATE key that getAddMsgInfo uses, and calls onResume on the chat activity
	 * held by the application.
	 */
	private void doSendMsg(final JSONObject data) {
		

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {				
				Msg msg = new Msg();
				
				msg = new ApiModel().sendMsg(data);
				try {
					// The server's reply text is replaced by the ISPROMISE value as text, "1" for
					// agree or "0" for refuse; only status is read afterwards.
					msg.msg = data.getInt("ISPROMISE")+"";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();

				if (1 == result.status) {
					MyToast.showCustomToast("操作成功");
					// finish() only asks for the screen to close; the statements below still run
					// in this callback.
					finish();
					String str = null;
					try {
						// The CDATE cast to Long holds because the value came from getCDATE() as a
						// long, which JSONObject stores boxed as a Long.
						str = (((String) ((JSONObject)data.get("Data")).get("MID")))+Long.toString(((Long) ((JSONObject)data.get("Data")).get("CDATE")));
						Log.e("", str);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BaseApplication.getInstance().mJHCL.add(str);
					try {
						((Integer)data.get("ISPROMISE")).intValue();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					BaseApplication.getInstance().mChatActivity.onResume();
				} else {
					MyToast.showCustomToast("操作失败");
				}
			}

		});
	}

	/**
	 * Shows a list dialog of arr and handles a click by type, "delete" or "drop", and by position
	 * 0 or 1. Each case only writes a log line; other types or positions do nothing.
	 */
	private void showSimpleListDialog(String[] arr,String title,final String type) {
		mSimpleListDialog = new SimpleListDialog(this);
		mSimpleListDialog.setTitle(title);
		mSimpleListDialog.setTitleLineVisibility(View.GONE);
		mSimpleListDialog.setAdapter(new SimpleListAdapter(this, arr));
		mSimpleListDialog
				.setOnSimpleListItemClickListener(new SimpleListDialog.OnSimpleListItemClickListener() {

					@Override
					public void onItemClick(int position) {
						if(type.equals("delete")){
							//清除记录
							switch (position) {
							case 0:
								Log.d("111", "清除成功");

								break;
							case 1:
								Log.d("111", "拒绝清除");
								break;
							}
						}else if(type.equals("drop")){
							switch (position) {
							case 0:
								Log.d("111", "删除成功");

								break;
							case 1:
								Log.d("111", "拒绝删除");
								
								break;
							}
						}
					}
				});
		mSimpleListDialog.show();
	}
}
