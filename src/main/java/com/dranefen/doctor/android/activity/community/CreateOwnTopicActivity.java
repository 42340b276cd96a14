/*
 * Lets a user draft a discussion topic (title, abstract and tags) or view one read-only, depending
 * on the "mtype" extra. In mode 0 the fields and tag choices are pre-filled from the shared draft
 * mOwnTopic on BaseApplication, and saving writes them back and returns the draft as the activity
 * result. In mode 1 the topic comes from the intent and only its stored tags are shown. Tag state
 * lives in mIndex, parallel to mNames, and every toggle rebuilds the chips from it. When "isjoin"
 * is set, a join button posts the group id and then opens the group chat.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Json_List_trans;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.OwnTopic;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOwnTopicActivity extends BaseActivity {

	private EditText mTitleEditText;
	private EditText mContentEditText;
	private TextView mTitleCount;
	private TextView mContentCount;
	private String mTitle;
	private String mContent;
	/**
	 * Replaced by the list parsed from the stored TAGS in init, then rebuilt from mIndex on save.
	 */
	private List<String> mTagList = new ArrayList<String>();
	private XCFlowLayout mFlowLayout;
	private XCFlowLayout mFlowLayout2;
	private TextView mNoTags;
	/**
	 * Any value other than 1 falls into the selectable-chip branch of initChildViews, but only 0
	 * sets the header and enables saving.
	 */
	private int mType = -1;//0 选择 1 查看
	private BootstrapButton mJoin;
	private RelativeLayout mJoinLayout;
	private boolean mShowJoin = false;
	/**
	 * Stays "" and the group stays an empty DiscussGroup unless "isjoin" is true.
	 */
	private String mTid = "";
	private DiscussGroup mGroupInfo = new DiscussGroup();
	/**
	 * Replaced by the intent's topic only in mode 1.
	 */
	private OwnTopic topic = new OwnTopic();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getExtras() must not be null; a missing "mtype" reads as 0, which means edit mode.
		mType = getIntent().getExtras().getInt("mtype");
		mShowJoin = getIntent().getExtras().getBoolean("isjoin", false);
		if(mType == 1){
			topic = (OwnTopic)getIntent().getExtras().getSerializable("topic");
		}
		setContentView(R.layout.activity_createowntopic);  
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews(){
		super.initViews();
		mJoin = (BootstrapButton)findViewById(R.id.join_btn);
		mJoinLayout = (RelativeLayout)findViewById(R.id.join_btn_layout);
		// The join layout is only made visible here; otherwise it keeps the visibility it has in
		// the layout file.
		if(mShowJoin){
			mJoinLayout.setVisibility(View.VISIBLE);
			mTid = getIntent().getExtras().getString("mtid");
			mGroupInfo = (DiscussGroup) getIntent().getExtras().getSerializable("groupinfo");
		}
		
		mTitleEditText = (EditText)findViewById(R.id.topic_title);
		mContentEditText = (EditText)findViewById(R.id.topic_content);
		mTitleCount = (TextView)findViewById(R.id.title_count);
		mContentCount = (TextView)findViewById(R.id.content_count);
		
		//无标签样式
		mNoTags = (TextView)findViewById(R.id.no_tags);
	}
	@Override
	protected void initEvents(){
		super.initEvents();
		// Clicks only act in mode 0; in mode 1 the button does nothing.
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mType == 0){
					mTitle = mTitleEditText.getText().toString().trim();
					mContent = mContentEditText.getText().toString().trim();
					
					// The text is trimmed first, so a title of only spaces counts as empty.
					if(mTitle.length() == 0){
						MyToast.showCustomToast("你未填写病例题目");
						return;
					}
					if(mContent.length() == 0){
						MyToast.showCustomToast("你未填写病例摘要");
						return;
					}
					
					// Selection is rebuilt in mNames order, not in click order: checking "科研" and
					// then "病例讨论" saves ["病例讨论","科研"].
					mTagList.clear();
					for(int j =0;j<mIndex.length;j++){
						if(mIndex[j]){
							mTagList.add(mNames[j]);
						}
					}
					if(mTagList.size() == 0){
						MyToast.showCustomToast("你未选择标签");
						return;
					}
					// Writing into the application-wide draft makes the next mode-0 open pre-fill
					// from these values in init.
					BaseApplication.getInstance().mOwnTopic.setTitle(mTitle);
					BaseApplication.getInstance().mOwnTopic.setABSTRACT(mContent);
					BaseApplication.getInstance().mOwnTopic.setTAGS(new Gson().toJson(mTagList));
					Intent intent = new Intent();
					intent.putExtra("topic", BaseApplication.getInstance().mOwnTopic);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mTitleEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				// Trimmed length, so trailing spaces are not counted: "abc  " gives 3, and the
				// label shows "17/20".
				int a = mTitleEditText.getText().toString().trim().length();
				// 20-a is evaluated before the string concatenation, so the label holds the
				// numeric difference.
				mTitleCount.setText(20-a+"/20");
			}
		});
		mContentEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				int a = mContentEditText.getText().toString().trim().length();
				mContentCount.setText(1000-a+"/1000");
			}
		});
		
		mJoin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				JoinInGroup();
			}
		});
	}
	
	/**
	 * Builds {"Data":{"TID":mTid}} and sends it through ApiModel off the UI thread. Only status 1
	 * opens ChatForGroupActivity with the group info and closes this screen; any other status
	 * leaves the user here with no message.
	 */
	private void JoinInGroup(){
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
					// Status 0 makes onPostExecute skip the navigation.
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
				if(result.status == 1){
					Intent intent = new Intent(mActivityContext, ChatForGroupActivity.class);
					Bundle bd = new Bundle();
					bd.putString("pic", "");
					bd.putString("dname", mGroupInfo.getDNAME());
					bd.putSerializable("groupinfo", mGroupInfo);
					bd.putInt("mtype", 1);
					// Set before the chat starts, so the flag is already in place when that screen
					// opens.
					mApplication.isNewJoin = true;
					intent.putExtras(bd);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();

		// Assigning mTagList swaps in a new list from the stored JSON; the clear() before it only
		// empties the old list.
		if(mType == 0){
			mLayoutHeader.setHeaderTitle("新建话题");
			mLayoutHeader.setRightBtnText("保存");
			
			mTitleEditText.setText(BaseApplication.getInstance().mOwnTopic.getTitle());
			mContentEditText.setText(BaseApplication.getInstance().mOwnTopic.getABSTRACT());
			
			mTagList.clear();
			mTagList = Json_List_trans.Json2List(BaseApplication.getInstance().mOwnTopic.getTAGS());

		}
		if(mType == 1){
			mLayoutHeader.setHeaderTitle("话题详情");
			mTitleEditText.setText(topic.getTitle());
			mContentEditText.setText(topic.getABSTRACT());
			
			mTagList.clear();
			mTagList = Json_List_trans.Json2List(topic.getTAGS());
			// Turning off touch focus keeps the fields from being edited while viewing.
			mContentEditText.setFocusableInTouchMode(false);
			mTitleEditText.setFocusableInTouchMode(false);
		}
		// Must run after mTagList is assigned, because initChildViews reads it to decide which
		// chips start checked.
		initChildViews();		
	}
	
	private String[] mNames = {"病例讨论","科研","吐槽","慢性肾炎","急性肾炎","肾病综合征","补体","单克隆免疫球蛋白",
			"狼疮肾","乙肝肾","糖肾","高血压肾病","冷球蛋白","微小病变","膜性肾病","FSGS","IgA肾病","RPGN",
			"肾功能不全","尿毒症","血透","腹透","紫癜肾炎","泌尿系感染","血管炎","抗GBM病"};
	/**
	 * Holds one checked flag per mNames entry, at the same index; each chip's tag stores that
	 * index.
	 */
	private boolean[] mIndex = new boolean[mNames.length];
	private void initChildViews(){
		mFlowLayout = (XCFlowLayout)findViewById(R.id.flowlayout);
		mFlowLayout2 = (XCFlowLayout)findViewById(R.id.flowlayout_selected);
		
		 /*
         * 此处作为该JAVABEAN对象的布局设置的只能核心，该对象会直接作为参数传递到容器中。
         */
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Plain pixel values, not density-scaled.
		lp.leftMargin = 20;
		lp.rightMargin = 0;
		lp.topMargin = 15;
		lp.bottomMargin = 15;
		
		// mIndex is reset from mTagList so that a stored tag missing from mNames is dropped
		// silently.
		if(mType != 1){
			for(int i =0;i<mNames.length;i++){
				mIndex[i] = false;
				if(mTagList.size() != 0){
					if(mTagList.contains(mNames[i])){
						mIndex[i] = true;
					}
				}
			}
			// Each chip goes into mFlowLayout2 first and is moved to mFlowLayout if checked, so
			// checked chips end up in flowlayout and unchecked ones in flowlayout_selected.
			for(int i =0;i<mNames.length;i++){
				final CheckBox view = new CheckBox(this);//新建一个CheckBox对象，用于添加到流容器中
				view.setText("  " + mNames[i] + "  ");
				view.setTag(i);
				view.setTextSize(17);
				if(mIndex[i]){
					// The initial check is set before the listener is attached, so it does not
					// trigger refreshView.
					view.setChecked(true);
				}
				view.getPaint().setFakeBoldText(false);
				view.setTextColor(Color.parseColor("#ffffff"));
				// A transparent button drawable hides the check box; bg_checkbox alone shows the
				// state.
				view.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_checkbox));
				view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag set to the loop index maps the chip back to its mIndex slot.
						int index = (Integer) buttonView.getTag();
						if(isChecked){
							mIndex[index] = true;
							// The whole layout is rebuilt from inside the clicked chip's own
							// listener, so that chip is removed and replaced by a new one.
							refreshView();
						}else{
							mIndex[index] = false;
							refreshView();
						}
					}
				});
				mFlowLayout2.addView(view,lp);//通过调用流容器对象的addView(View v)方法来添加标签内容
				if(mIndex[i]){
					mFlowLayout2.removeView(view);
					mFlowLayout.addView(view,lp);
				}
			}
		}else{
			// Read-only: only the stored tags are shown in mFlowLayout, or the "no tags" label if
			// the list is empty.
			mFlowLayout2.setVisibility(View.GONE);
			if(mTagList.size() == 0){
				mNoTags.setVisibility(View.VISIBLE);
			}else{
				initData();
			}
		}
	}
	
	//重新刷新布局
	private void refreshView(){
		// Discards every chip and recreates one per name from mIndex alone; mTagList is not
		// consulted here.
		mFlowLayout.removeAllViews();
		mFlowLayout2.removeAllViews();
		
		/*
         * 此处作为该JAVABEAN对象的布局设置的只能核心，该对象会直接作为参数传递到容器中。
         */
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 20;
		lp.rightMargin = 0;
		lp.topMargin = 15;
		lp.bottomMargin = 15;
		
			for(int i =0;i<mNames.length;i++){
				final CheckBox view = new CheckBox(this);//新建一个CheckBox对象，用于添加到流容器中
				view.setText("  " + mNames[i] + "  ");
				view.setTag(i);
				view.setTextSize(17);
				if(mIndex[i]){
					view.setChecked(true);
				}
				view.getPaint().setFakeBoldText(false);
				view.setTextColor(Color.parseColor("#ffffff"));
				view.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_checkbox));
				view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int index = (Integer) buttonView.getTag();
						if(isChecked){
							mIndex[index] = true;
							refreshView();
						}else{
							mIndex[index] = false;
							refreshView();
						}
					}
				});
				mFlowLayout2.addView(view,lp);//通过调用流容器对象的addView(View v)方法来添加标签内容
				if(mIndex[i]){
					mFlowLayout2.removeView(view);
					mFlowLayout.addView(view,lp);
				}
			}
	}

	private void initData() {
		/*
		 * 此处作为该JAVABEAN对象的布局设置的只能核心，该对象会直接作为参数传递到容器中。
		 */
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 20;
		lp.rightMargin = 0;
		lp.topMargin = 15;
		lp.bottomMargin = 15;

		// Chips follow mNames order, not the stored order, and stored tags not found in mNames are
		// not shown.
		for(int i =0;i<mNames.length;i++){
			if(mTagList.contains(mNames[i])){
				final CheckBox view = new CheckBox(this);//新建一个CheckBox对象，用于添加到流容器中
				view.setText("  " + mNames[i] + "  ");
				view.getPaint().setFakeBoldText(false);
				view.setTag(i);
				view.setChecked(true);
				// Disabled chips stay checked and cannot be toggled, and no listener is attached.
				view.setEnabled(false);
				view.setTextSize(17);
				view.setTextColor(Color.parseColor("#ffffff"));
				view.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_checkbox));

				mFlowLayout.addView(view,lp);//通过调用流容器对象的addView(View v)方法来添加标签内容
			}
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
	}
}
