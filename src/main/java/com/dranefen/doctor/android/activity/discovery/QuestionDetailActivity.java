/*
 * Shows one question's detail screen. It loads the question by its TID on every resume or
 * pull-down, then rebuilds the whole screen from the result. getDataFromNet runs the request off
 * the main thread. On success it replaces the shared question and replys fields and publishes the
 * question to the application and as the activity result. initState then works out ownership and
 * state from question to choose which bottom bar, doctor card, status label and thumbnails appear,
 * and refreshListView redraws the replies.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.discovery.askmsg.AskQuestionMsgItem;
import com.dranefen.doctor.android.entity.AskQuestion;
import com.dranefen.doctor.android.entity.AskQuestionReply;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.ImgLoader;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;
import com.dranefen.doctor.android.view.NoScrollGridView;
import com.dranefen.doctor.android.view.XCFlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailActivity extends BaseActivity {
	/**
	 * Replaced as a whole by each successful load; initState and the reply list read whichever
	 * values were stored last.
	 */
	private AskQuestion question = new AskQuestion();
	private List<AskQuestionReply> replys = new ArrayList<AskQuestionReply>();
	
	private TextView mFrom;
	private TextView mState;
	private TextView mContent;
	private XCFlowLayout questionImgs;
	private NoScrollGridView questionImgsGv;
	
	private Button mBtn;
	private ScrollView mRefreshScrollView;
	private RelativeLayout mRaceLayout;
	private RelativeLayout mCommentLayout;
	private FrameLayout mFrameLayout;
	private LinearLayout mReplysContainerLayout;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private RelativeLayout mDocInfoLayout;
	private CircleImageView mDocPic;
	private TextView mDocName;
	private TextView mDocHos;
	private TextView mDocDep;
	private TextView mDocTitle;
	private TextView mHintTextView;
	private FrameLayout mQuestionDetaiLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while the base class
		// continues its setup.
		this.setContentView(R.layout.activity_questiondetail);
		super.onCreate(savedInstanceState);
	}

	@Override 
	protected void initViews() {
		super.initViews();
		
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		
		mFrameLayout = (FrameLayout)findViewById(R.id.loading_root);
		
		mDocPic = (CircleImageView) findViewById(R.id.detail_doc_pic);
		mDocName = (TextView)findViewById(R.id.detail_doc_name);
		mDocHos = (TextView)findViewById(R.id.detail_doc_hospital);
		mDocDep = (TextView)findViewById(R.id.detail_doc_dep);
		mDocTitle = (TextView)findViewById(R.id.detail_doc_title);
		mDocInfoLayout = (RelativeLayout)findViewById(R.id.detail_doctor_info_layout);
		mDocHos.requestFocus();
		
		mRefreshScrollView = (ScrollView)findViewById(R.id.scrollrefresh);
		mQuestionDetaiLayout = (FrameLayout) findViewById(R.id.layout_question_info);
		
		mFrom = (TextView)findViewById(R.id.question_detail_from);
		mState = (TextView)findViewById(R.id.question_detail_state);
		mContent = (TextView)findViewById(R.id.question_detail_content);
		questionImgs = (XCFlowLayout)findViewById(R.id.question_detail_imgs_layout);
		questionImgsGv = (NoScrollGridView)findViewById(R.id.question_imgs_gv);
		
		mReplysContainerLayout = (LinearLayout) findViewById(R.id.question_detail_reply_laypout);
		mCommentLayout = (RelativeLayout)findViewById(R.id.question_detail_comment_layout);
		mRaceLayout = (RelativeLayout)findViewById(R.id.question_detail_race_layout);
		mBtn = (Button)findViewById(R.id.question_detail_race);
		mHintTextView = (TextView)findViewById(R.id.question_detail_hint);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		
		// A pull-down is allowed only while mRefreshScrollView is at its top, because the scroll
		// view is checked rather than the frame's own content view. A pull reloads the whole
		// question.
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRefreshScrollView, header); 
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getDataFromNet();
			}
		});
		
		
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the TID of whichever question was stored last, so the race targets the
				// question currently on screen.
				RaceQuestion(question.getTID());
			}

		});
		
		mCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext, AnswerQuestionActivity.class);
				// Request code 1 is the one matched in onActivityResult.
				startActivityForResult(intent,1);
			}
		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// A successful answer scrolls the page to its bottom; the question itself is
				// fetched again by onResume when this screen returns.
				mRefreshScrollView.fullScroll(View.FOCUS_DOWN);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void init() {
		super.init();
		
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("问题详情");
		
		// The caller passes the question as a serializable extra, and its TID keys the request
		// made from onResume. The application-wide current question is set only when the extra is
		// present.
		question = (AskQuestion)getIntent().getSerializableExtra("question");
		if (question != null){
			mApplication.mQuestionCurrent = question;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and again on every return to this screen, so the data is reloaded
		// each time.
		getDataFromNet();
		
	}
	
	/**
	 * Rebuilds every visible part of the screen from the question field. It is called after each
	 * load, whether the load succeeded or not, so a failed load redraws the question held before.
	 */
	private void initState() {
		// The question counts as mine when its DID equals the logged-in user's USERID. This flag
		// changes the doctor card, the bottom bars and the status label below.
		boolean isMine = question.getDID().equals(mApplication.mCurrentUser.getUSERID());
		// For STATE -1 the doctor card is hidden; any other state fills it from DOCTORINFO.
		if (question.getSTATE() != -1 ) {
			mDocInfoLayout.setVisibility(View.VISIBLE);
			if (isMine) {
				final int radius = 10;
				ImageLoader imageLoader = new ImageLoader(mActivityContext, radius, 1);
				imageLoader.DisplayImage(question.getDOCTORINFO().getPIC(), mDocPic,
						false, 100, 100);
				// The user's own questions show their own photo and a fixed label; others get a
				// placeholder picture.
				mDocName.setText("我");
			}
			else {
				mDocPic.setImageDrawable(getResources().getDrawable(R.drawable.touxiang_1));
				// Only the first character of the doctor's name is shown, followed by "医生"; a
				// doctor without a name is shown as "医生".
				String docName = question.getDOCTORINFO().getUSERNAME();
				mDocName.setText((docName == null || docName.isEmpty() ? "" : docName.subSequence(0, 1)) + "医生");
			}
			mDocHos.setText(question.getDOCTORINFO().getHOSPITAL());
			mDocDep.setText(question.getDOCTORINFO().getDEPARTMENT());
			mDocTitle.setText(question.getDOCTORINFO().getPROTITLE());
		}
		else {
			mDocInfoLayout.setVisibility(View.GONE);
		}
		
		// At most one bottom bar is visible. STATE -1 shows the race bar to everyone, any other
		// state shows the comment bar only to the owner, and everyone else sees neither.
		boolean isRaceLayoutShow;
		boolean isCommentLayoutShow;
		if (question.getSTATE() != -1) {
			if (isMine) {
				if (question.getSTATE() == 0) {
					isCommentLayoutShow = true;
					isRaceLayoutShow = false;
				}
				else {
					isRaceLayoutShow = false;
					isCommentLayoutShow = true;
				}
			}
			else {
				isRaceLayoutShow = false;
				isCommentLayoutShow = false;
			}
		}
		else {
			isRaceLayoutShow = true;
			isCommentLayoutShow = false;
		}
		mRaceLayout.setVisibility(isRaceLayoutShow ? View.VISIBLE
				: View.GONE);
		mCommentLayout.setVisibility(isCommentLayoutShow ? View.VISIBLE
				: View.GONE);
		// The content frame is anchored above whichever bar is visible, so the scroll area ends
		// where the bar begins; with no bar visible the params are left unchanged.
		if (isRaceLayoutShow){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.question_detail_race_layout);
			mFrameLayout.setLayoutParams(params);
		}
		if (isCommentLayoutShow){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFrameLayout.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.question_detail_comment_layout);
			mFrameLayout.setLayoutParams(params);
		}   
		
		// Masks the asker's name to its first character followed by two asterisks; e.g. FOR_NAME
		// "Li Na", gender "F" and age 30 give "L**  F 30岁".
		mFrom.setText((question.getFOR_NAME().substring(0, 1)+"**") +  "  " + question.getFOR_GENDER() +" "+question.getFOR_AGE()+ "岁");
		mContent.setText(question.getCONTENT());
		String stateString;
		int stateTextColor;
		// Picks the status label and colour. -1 and any unrecognised value share one label. States
		// 1 and 2 differ for the owner, and for state 2 the owner sees the EVALUATE_LEVEL rating:
		// 0 and 1 have their own labels, and every other value takes the third.
		switch (question.getSTATE()) {
		case -1:
			stateString = "待解决";
			stateTextColor = getResources().getColor(R.color.question_unsolved);
			break;
		case 0:
			stateString = "解决中";
			stateTextColor = getResources().getColor(R.color.question_solving);
			break;
		case 1:
			if (isMine){
				stateString = "未评价";
				stateTextColor = getResources().getColor(R.color.question_nocomment);
			}
			else{
				stateString = "已解决";
				stateTextColor = getResources().getColor(R.color.question_solved);
			}
			break;
		case 2:
			if (isMine){
				int evalLevel = question.getEVALUATE_LEVEL();
				if (evalLevel == 0){
					stateString = "不满意";
				}
				else if (evalLevel == 1){
					stateString = "满意";
				}
				else{
					stateString = "很满意";
				}
				stateTextColor = getResources().getColor(R.color.question_comment);
			}
			else{
				stateString = "已解决";
				stateTextColor = getResources().getColor(R.color.question_solved);
			}
			break;
		default:
			stateString = "待解决";
			stateTextColor = getResources().getColor(R.color.question_unsolved);
			break;
		}
		mState.setText(stateString);
		mState.setTextColor(stateTextColor);
		
		if (question.getHAS_IMAGE()){
			questionImgs.setVisibility(View.VISIBLE);
			questionImgs.removeAllViews();
			final ArrayList<PhotoModel> imgs = question.getIMAGES();
			// Fits six thumbnails per row in the width left after 74 px of fixed space; a 1080 px
			// screen gives (1080 - 74) / 6 = 167 px squares, each with a 2 px margin on every
			// side.
			int screenWidth = Case.getScreenWidth(mActivityContext) - 24 - 50 ;
			int horizentalNum = 6;
			int itemWidth = screenWidth/horizentalNum;
			for (int i = 0; i < imgs.size(); i++) {
				// Copied to a final local so that each click listener keeps its own index.
				final int imgPos = i;
				ImageView ivImg = new ImageView(mActivityContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
				lp.setMargins(2, 2, 2, 2);
				ivImg.setLayoutParams(lp);
				ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				questionImgs.addView(ivImg);
				ImgLoader.setImage(imgs.get(i).getOriginalPath(), ivImg, -1, mActivityContext, 1);
				ivImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a thumbnail opens the preview at that image with the whole image
						// list, along with the current user's id and password fields and a port
						// number.
						Bundle bundle = new Bundle();
						bundle.putSerializable(
								"photos",
								imgs);
						bundle.putInt("position",
								imgPos);
						bundle.putString("USER_ID", mApplication.getCurrentUser().getUSERID());
						bundle.putString("USER_PSW", mApplication.getCurrentUser().getPASSWORD());
						bundle.putInt("PORT", 8080);
						CommonUtils.launchActivity(
								mActivityContext,
								PhotoPreviewActivity.class, bundle);
					}
				});
			}
		}
		else {
			questionImgs.setVisibility(View.GONE);
			questionImgs.removeAllViews();
		}
		
		// The hint appears only when neither bottom bar is shown and there are no replies.
		if (isRaceLayoutShow || isCommentLayoutShow){
			mHintTextView.setVisibility(View.GONE);
		}
		else{
			if (replys.size() == 0){
				mHintTextView.setVisibility(View.VISIBLE);
			}
			else{
				mHintTextView.setVisibility(View.GONE);
			}
		}
		
		// The question block is revealed only once it has been filled.
		mQuestionDetaiLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each call starts a new task on a freshly created cached thread pool and shows a progress
	 * dialog until the reply has been handled.
	 */
	private void getDataFromNet() {
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在加载问题详情...");
			}
			@Override
			protected Msg doInBackground(Void... params) {
				Msg result = new Msg();
				Map<String, String> requestData = new HashMap<String, String>();
				requestData.put("tID", question.getTID());
				result = new ApiModel().GetQuestionInfoByTID(requestData );
				return result;
			}
			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Status 1 means result.msg holds the question JSON. A null parse becomes an empty
				// AskQuestion, so the code below still has an object to read.
				if (result.status == 1) {
					Gson gson = new Gson();
					 Type type = new TypeToken<AskQuestion>(){}.getType();
					 question = gson.fromJson(result.msg, type);
					 if (question == null){
						 question = new AskQuestion();
					 }
					 mApplication.mQuestionCurrent = question;
					 // replys points at the question's own reply collection, not at a copy.
					 replys = question.getREPLYCOLLECTION();
					 // The updated question is set as this activity's result, so a caller that
					 // started it for a result receives the fresh copy.
					 Intent intent = new Intent();                              
				     Bundle bd = new Bundle();                                  
				     bd.putSerializable("question", question);                        
				     intent.putExtras(bd);
				     QuestionDetailActivity.this.setResult(RESULT_OK, intent);
				}else {
					MyToast.showError(result.msg, mActivityContext);
				}
				// Runs on both success and failure; after a failure the question and replies held
				// before are shown again.
				initState();
				if (replys.size() > 0) {
					refreshListView();
				} else {
					hideListView();
				}
				
				// Ends any pull-to-refresh animation, whether the load was started by a pull or by
				// onResume.
				mPtrFrameLayout.refreshComplete();
				stopProgressDialog();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	/**
	 * Discards all reply views and builds one per reply, in order. Each reply is flagged first or
	 * last before its item is built: with three replies, index 0 is first and index 2 is last, and
	 * a single reply is both.
	 */
	public void refreshListView() {
		showListView();
		mReplysContainerLayout.removeAllViews();
		for (int i=0 ; i < replys.size() ; i++) {
			AskQuestionReply askReply = replys.get(i);
			askReply.setIsFirst(i == 0);
			askReply.setIsLast(i == replys.size() - 1);
			AskQuestionMsgItem messageItem = AskQuestionMsgItem.getInstance(
					askReply, mApplication, mActivityContext);
			messageItem.fillContent();
			View view = messageItem.getRootView();
			mReplysContainerLayout.addView(view);
		}
	}

	
	private void hideListView(){
		mReplysContainerLayout.setVisibility(View.GONE);
	}
	
	private void showListView(){
		mReplysContainerLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends a race request for question tid with the body {"DATA": {"TID": tid}}. Success opens
	 * the answer screen. Failure shows the server's message, hides the race bar and shows the hint
	 * in its place.
	 */
	protected void RaceQuestion(final String tid) {
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg result = new Msg();

				JSONObject data = new JSONObject();
				JSONObject dataSend = new JSONObject();
				try {
					
					data.put("TID", tid);
					dataSend.put("DATA", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = new ApiModel().RaceToGainQuestion( dataSend);
				return result;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Closes any progress dialog still open before handling the outcome.
				stopProgressDialog();
				if (result.status == 1) {
					startActivity(AnswerQuestionActivity.class);
				}else{
					MyToast.showCustomToast(result.msg);
					mHintTextView.setVisibility(View.VISIBLE);
					mRaceLayout.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
}
