/*
 * Lets the user pick a doctor for a consultation or a transfer and sends the choice back to the
 * calling screen. The screen title and a doctor list come in as launch extras, and the doctor list
 * is passed on to AddMembersActivity when the user taps the add-doctor row. The selected doctors
 * are read from the shared list mApplication.mAddDocForHZ, and only its first entry is ever used.
 * The "send" header button returns that doctor's id and name, plus the typed message, as an OK
 * result.
 */
package com.dranefen.doctor.android.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.view.LineEditText;

/**
 * 会诊 或转诊  选择医生页面
 * 
 * @class ConsultOrTransferActivity
 */
public class ConsultOrTransferActivity extends BaseActivity{

	private RelativeLayout mAddDocLayout;
	private TextView mNmae;
	private LineEditText mMsg; 
	
	private String mDoclist,mContent,mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consultortransfer);
		super.onCreate(savedInstanceState);
		// The shared selection is emptied on creation so that a doctor chosen in an earlier visit
		// does not show up in onResume or get sent.
		mApplication.mAddDocForHZ.clear();
	}
	@Override
	protected void initViews() {
		super.initViews();
		mAddDocLayout = (RelativeLayout) findViewById(R.id.consult_add_doctor_layout);
		mNmae = (TextView) findViewById(R.id.consult_add_doctor_name);
		mMsg = (LineEditText) findViewById(R.id.consult_add_doctor_msg);
	}
	
	@Override
	protected void initEvents() {	
		super.initEvents();
		
		mAddDocLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConsultOrTransferActivity.this,AddMembersActivity.class);
				Bundle bundle = new Bundle();  
				// The picker gets the doctor list this screen received at launch, unchanged, so it
				// has the same context.
				bundle.putInt("type", 1);
				bundle.putString("doctorlist", mDoclist);
				intent.putExtras(bundle);  
				startActivity(intent);
			}
		});
		
		//发送
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the send button only shows a toast and the screen stays
				// open.
				if(mApplication.mAddDocForHZ.size()==0){
					MyToast.showCustomToast("未选择医生！");
				}else{
					mContent = mMsg.getText().toString().trim();
					Intent intent = new Intent();					
					Bundle bd = new Bundle();
					// Only element 0 of the selection is returned, even if several doctors were
					// added.
					bd.putString("DocId", mApplication.mAddDocForHZ.get(0).getUSERID());
					bd.putString("DocName", mApplication.mAddDocForHZ.get(0).getUSERNAME());
					bd.putString("Content", mContent);
					intent.putExtras(bd);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	@Override
	protected void init() {
		super.init();
		// Both extras must be supplied by the launcher: getExtras() returning null here would
		// throw. The "type" string is shown directly as the header title.
		mDoclist = getIntent().getExtras().getString("doctorlist"); 
		mType = getIntent().getExtras().getString("type");
		mLayoutHeader.setHeaderTitle(mType);
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setRightBtnText("发送");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs again after returning from the picker, so the name label shows the first
		// selected doctor without an explicit result callback.
		if(mApplication.mAddDocForHZ.size()>0)
			mNmae.setText(mApplication.mAddDocForHZ.get(0).getUSERNAME());
	}
	

	
	
}
