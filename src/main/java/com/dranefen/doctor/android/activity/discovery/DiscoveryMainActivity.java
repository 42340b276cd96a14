/*
 * Shows the doctor's discovery tab: a list of unsolved questions, a list of articles and a badge
 * for unread questions. On start, it draws both lists from text files saved by an earlier run. A
 * pull-to-refresh (also triggered automatically after 150 ms) then calls getFindTabInfo and
 * getQuestionCount on background tasks. getFindTabInfo replaces mQuestionList and mArticalList,
 * saves the questions back to file and redraws both lists; getQuestionCount stores the unread
 * count in LocalCache and shows or hides the badge. Tapping an item opens a detail screen for a
 * result, and onActivityResult copies the returned state into the matching list entry before
 * redrawing.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.AskQuestion;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.ImgLoader;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;
import com.dranefen.doctor.android.view.HandyTextView;
import com.dranefen.doctor.android.view.XCFlowLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现
 */
public class DiscoveryMainActivity extends BaseActivity {

	/**
	 * Scroll view whose top position decides whether a pull-to-refresh may start.
	 */
	private ScrollView mScrollView;
	private PtrClassicFrameLayout mPtrFrameLayout;

	private RelativeLayout mDiscoveryDetaiLayout;// 文章item全显示
	private LinearLayout mArticalContainerLayout;// 文章
	private TextView mArticalEmpty;// 文章没有数据展示

	private RelativeLayout mQuestionDetaiLayout;// 问题item全显示
	private LinearLayout mQuestionContainerLayout;// 问题

	/**
	 * Unread-question badge; shown or hidden only by refreshNotice, based on the count stored in
	 * LocalCache.
	 */
	public HandyTextView mQuestiontCount;

	private TextView mQuestionEmpty;// 问题没有数据展示

	/**
	 * Articles currently drawn. The cache load, the network callback and onActivityResult all
	 * replace or edit this list, and initHotArticalList redraws it in full.
	 */
	private List<ArticltCollection> mArticalList = new ArrayList<>();
	/**
	 * Questions currently drawn. Its index order is the row order in mQuestionContainerLayout, and
	 * onActivityResult looks up entries by TID.
	 */
	private List<AskQuestion> mQuestionList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate; initViews finds every view by id, which works
		// only once this layout is in place.
		setContentView(R.layout.activity_discoverymain);

		super.onCreate(savedInstanceState);

		// Publishes this instance on the application object, so other screens can reach the public
		// refreshNotice and mQuestiontCount.
		BaseApplication.getInstance().mDiscoveryMainActivity = this;
	}

	@Override
	protected void initViews() {
		super.initViews();

		mScrollView = (ScrollView) findViewById(R.id.scrollrefresh);
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Tests mScrollView rather than the content argument, so a pull starts only when
				// the scroll view cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Both requests start together. Only getFindTabInfo calls refreshComplete, so the
				// header closes when that request finishes, whatever the count request is doing.
				getFindTabInfo();
				getQuestionCount();
			}
		});
		mDiscoveryDetaiLayout = (RelativeLayout) findViewById(R.id.discovery_detail_layout);
		mArticalContainerLayout = (LinearLayout) findViewById(R.id.artical_container);
		mArticalEmpty = (TextView) findViewById(R.id.artical_empty);

		mQuestionDetaiLayout = (RelativeLayout) findViewById(R.id.question_detail_layout);
		mQuestionContainerLayout = (LinearLayout) findViewById(R.id.question_container);
		mQuestiontCount = (HandyTextView) findViewById(R.id.question_count);
		mQuestionEmpty = (TextView) findViewById(R.id.question_empty);

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mDiscoveryDetaiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(DiscoveryActivity.class);
			}
		});

		mQuestionDetaiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AUTHSTATE -1 means not yet verified and 0 means verification in progress, so the
				// user only gets a message; any other value opens the question list.
				if (mApplication.getCurrentUser().getAUTHSTATE() == -1) {
					MyToast.showCustomToast("您的账户尚未认证，故不能查看问题列表，请去个人中心，点击右上角进行医生认证。");
				} else if (mApplication.getCurrentUser().getAUTHSTATE() == 0) {
					MyToast.showCustomToast("您的账户正在认证中，故不能查看问题列表，请稍等。认证成功后，系统会自动发短信到您的手机中，请注意查收！");
				} else {
					startActivity(QuestionActivity.class);
				}
			}
		});

	}

	@Override
	protected void init() {
		super.init();

		mLayoutHeader.setHeaderTitle("发现");

		// 用于程序初始化autorefresh
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 150 ms delay defers the automatic refresh until after init has run. Since
				// initArticals_Questions also calls getFindTabInfo, startup sends that request
				// twice.
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 150);

		// Draws cached data first, so the lists are not empty while the network request is
		// pending.
		initArticals_Questions();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新通知提示
		getQuestionCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from question rows and 2 from article rows, both set in the list
		// builders below.
		switch (requestCode) {
		case 1: {
			// 接收返回的问题
			if (resultCode == RESULT_OK) {
				AskQuestion question = (AskQuestion) data
						.getSerializableExtra("question");

				// Matches by TID and copies only STATE. For example, a question opened as -1 that
				// comes back as 0 is redrawn as 解决中 (in progress) with the solving color. If no
				// TID matches, nothing changes, but the list is still rebuilt.
				for (int i = 0; i < mQuestionList.size(); i++) {
					if (mQuestionList.get(i).getTID().equals(question.getTID())) {
						mQuestionList.get(i).setSTATE(question.getSTATE());
						break;
					}
				}

				// 刷新问题列表
				initQuestionList();

			}
		}
			break;
		case 2: {
			// 接收返回的文章
			if (resultCode == RESULT_OK) {
				ArticltCollection articltCollection = (ArticltCollection) data
						.getSerializableExtra("artical");

				// Matches by CID, copies the returned HEAT and marks the article as read, so
				// initHotArticalList draws it in the read color.
				String mCID = articltCollection.getCID();
				for (int i = 0; i < mArticalList.size(); i++) {
					if (mArticalList.get(i).getCID().equals(mCID)) {
						mArticalList.get(i).setHEAT(articltCollection.getHEAT());
						mArticalList.get(i).setISREAD(true);
						break;
					}
				}

				// 刷新文章列表
				initHotArticalList();
			}
		}
			break;
		}
	}

	/**
	 * 获取未阅读的咨询类型的消息数量
	 */
	private void getQuestionCount() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg data = new Msg();
				Map<String, String> map = new HashMap<String, String>();
				return new ApiModel().GetDoctorUnReadQuestionCount(map);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				// Only status 1 updates the stored count. On any other status the last stored
				// count stays, and refreshNotice below still runs with it.
				if (result.status == 1) {
					try {
						String mCount = Case.getValueByField(result.msg,
								"UNREADQUESTIONCOUNT");
						int mCarFriendCount = Integer.parseInt(mCount);
						LocalCache mLc = new LocalCache(BaseApplication
								.getInstance().getApplicationContext());
						// The key is the user id followed by "ask_msg" (e.g. user "123" gives
						// "123ask_msg"), so each user on the device keeps a separate count.
						mLc.setInt(BaseApplication.getInstance()
								.mCurrentUser.getUSERID() + "ask_msg",
								mCarFriendCount);

					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showCustomErrorToast(result.msg);
				}

				refreshNotice();

			}
		});
	}

	public void refreshNotice() {
		// 获取提示信息
		LocalCache mLc = new LocalCache(BaseApplication.getInstance()
				.getApplicationContext());
		int count = mLc.getInt(BaseApplication.getInstance().mCurrentUser
				.getUSERID() + "ask_msg");
		// INVISIBLE rather than GONE keeps the badge's space in the layout, so nearby views do not
		// shift when it toggles.
		if (count == 0) {
			mQuestiontCount.setVisibility(View.INVISIBLE);
		} else {
			mQuestiontCount.setVisibility(View.VISIBLE);
		}
		// Also tells the main tab screen to refresh, so its own indicators follow the new count.
		BaseApplication.getInstance().mMainTabActivity.refresh();

	}

	/**
	 * 获取发现界面信息
	 */
	private void getFindTabInfo() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg data = new Msg();
				Map<String, String> map = new HashMap<String, String>();
				return new ApiModel().GetDoctorFindTabInfo(map);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				// Called before checking status, so the pull header closes on failure too.
				mPtrFrameLayout.refreshComplete();// 刷新完成

				if (result.status == 1) {
					try {
						// Questions are assigned before articles are parsed. If the article step
						// throws, the new questions are kept and the old articles remain.
						String questions = Case.getValueByField(result.msg,
								"UNSOLVEQUESTIONLIST");
						mQuestionList = Case
								.fromJsonArray(questions,
										"com.dranefen.doctor.android.entity.AskQuestion");

						String articals = Case.getValueByField(result.msg,
								"INFONEWSLIST");
						mArticalList = Case
								.fromJsonArray(articals,
										"com.dranefen.doctor.android.entity.ArticltCollection");

					} catch (ClassNotFoundException | IOException e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showCustomErrorToast(result.msg);
				}

				// A parse that returns null, or a list never loaded, becomes an empty list, so the
				// size checks below and both list builders can read it safely.
				if (mArticalList == null) {
					mArticalList = new ArrayList<>();
				}

				if (mQuestionList == null) {
					mQuestionList = new ArrayList<>();
				}

				// 存储list
				String listStr = new Gson().toJson(mQuestionList);
				FileUtils.writeTxtFile(mActivityContext, "unsolved_question",
						listStr);

				if (mQuestionList.size() == 0) {
					mQuestionContainerLayout.setVisibility(View.GONE);
					mQuestionEmpty.setVisibility(View.VISIBLE);
				} else {
					mQuestionContainerLayout.setVisibility(View.VISIBLE);
					mQuestionEmpty.setVisibility(View.GONE);
					initQuestionList();
				}

				if (mArticalList.size() == 0) {
					mArticalContainerLayout.setVisibility(View.GONE);
					mArticalEmpty.setVisibility(View.VISIBLE);
				} else {
					// Runs before initHotArticalList so the read state it sets on the articles is
					// in place when the title and content colors are chosen.
					Case.setReadArticleBg(mArticalList);
					mArticalContainerLayout.setVisibility(View.VISIBLE);
					mArticalEmpty.setVisibility(View.GONE);
					initHotArticalList();
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initArticals_Questions() {

		// 初始化文章
		String temp = FileUtils.readTxtFile(mActivityContext, "artical_new");
		// Starts from an empty list so that a missing file or a failed Gson parse both end in the
		// empty-list branch.
		mArticalList = new ArrayList<>();
		if (temp != null) {
			Type type = new TypeToken<List<ArticltCollection>>() {
			}.getType();
			try {
				mArticalList = new Gson().fromJson(temp, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 做空值处理
		if (mArticalList == null) {
			mArticalList = new ArrayList<>();
		}
		if (mArticalList.size() == 0) {
			mArticalContainerLayout.setVisibility(View.GONE);
			mArticalEmpty.setVisibility(View.VISIBLE);
		} else {
			mArticalContainerLayout.setVisibility(View.VISIBLE);
			mArticalEmpty.setVisibility(View.GONE);
			// From cached articles, only the first entry is shown until the network result
			// replaces the list. For example, a cache of 5 articles draws 1 row.
			mArticalList = mArticalList.subList(0, 1);
			initHotArticalList();
		}

		// 初始化问题
		temp = FileUtils.readTxtFile(mActivityContext, "unsolved_question");
		mQuestionList = new ArrayList<>();
		if (temp != null) {
			Type type = new TypeToken<List<AskQuestion>>() {
			}.getType();
			try {
				mQuestionList = new Gson().fromJson(temp, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 做空值处理
		if (mQuestionList == null) {
			mQuestionList = new ArrayList<>();
		}
		if (mQuestionList.size() == 0) {
			mQuestionContainerLayout.setVisibility(View.GONE);
			mQuestionEmpty.setVisibility(View.VISIBLE);
		} else {
			mQuestionContainerLayout.setVisibility(View.VISIBLE);
			mQuestionEmpty.setVisibility(View.GONE);
			initQuestionList();
		}

		// 获取发现界面信息
		getFindTabInfo();
	}

	/**
	 * 初始化问题列表
	 */
	protected void initQuestionList() {
		// Clears every row first, so each call rebuilds the whole list from mQuestionList and
		// repeat calls do not add duplicate rows.
		mQuestionContainerLayout.removeAllViews();
		for (int i = 0; i < mQuestionList.size(); i++) {
			View convertView = LayoutInflater.from(mActivityContext).inflate(
					R.layout.listitem_question, null);
			// 时间
			TextView mTvTime = (TextView) convertView
					.findViewById(R.id.question_time);
			// 关于谁
			TextView mTvFor = (TextView) convertView
					.findViewById(R.id.question_for);
			// 标题
			TextView mTvTittle = (TextView) convertView
					.findViewById(R.id.question_tittle);
			// 状态
			TextView mTvState = (TextView) convertView
					.findViewById(R.id.question_state);
			// 图片
			XCFlowLayout mImgs = (XCFlowLayout) convertView
					.findViewById(R.id.question_imgs);

			AskQuestion item = mQuestionList.get(i);
			mTvTime.setText(item.getTDATE());

			// Only the first character of the name is shown, followed by "**". For example, name
			// "ABC", gender "男" and age 30 display as "A** 男 30岁".
			String infoString = item.getFOR_NAME().subSequence(0, 1) + "** "
					+ item.getFOR_GENDER() + " " + item.getFOR_AGE() + "岁";
			mTvFor.setText(infoString);
			mTvTittle.setText(item.getCONTENT());
			// STATE -1 is 待解决 (unsolved), 0 is 解决中 (in progress), and any other value is 已解决
			// (solved). The same three-way split picks the color below.
			mTvState.setText(item.getSTATE() == -1 ? "待解决"
					: item.getSTATE() == 0 ? "解决中" : "已解决");

			if (item.getSTATE() == -1) {
				mTvState.setTextColor(getResources().getColor(
						R.color.question_unsolved));
			} else if (item.getSTATE() == 0) {
				mTvState.setTextColor(getResources().getColor(
						R.color.question_solving));
			} else {
				mTvState.setTextColor(getResources().getColor(
						R.color.question_solved));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mApplication.getCurrentUser().getAUTHSTATE() == -1) {
						MyToast.showCustomToast("您的账户尚未认证，故不能查看问题详情，请去个人中心，点击右上角进行医生认证。");
					} else if (mApplication.getCurrentUser().getAUTHSTATE() == 0) {
						MyToast.showCustomToast("您的账户正在认证中，故不能查看问题详情，请稍等。认证成功后，系统会自动发短信到您的手机中，请注意查收！");
					} else {
						// The row's question is passed to the detail screen with request code 1;
						// its returned STATE is merged back in onActivityResult.
						Intent intent = new Intent(mActivityContext,
								QuestionDetailActivity.class);
						intent.putExtra("question", item);
						startActivityForResult(intent, 1);
					}
				}
			});

			if (item.getHAS_IMAGE()) {
				mImgs.setVisibility(View.VISIBLE);
				// Old thumbnails are cleared before new ones are added, so each image appears once
				// per rebuild.
				mImgs.removeAllViews();
				final ArrayList<PhotoModel> imgs = item.getIMAGES();
				// 计算缩略图的size
				int clumnSize = (Case.getScreenWidth(mActivityContext) - 24 - 50) / 6;
				for (int j = 0; j < imgs.size(); j++) {
					// Copies the loop index into a final local so each click listener opens the
					// preview at its own image.
					final int imgPos = j;
					ImageView ivImg = new ImageView(mActivityContext);
					LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(clumnSize,
							clumnSize);
					lpParams.setMargins(2, 2, 2, 2);
					ivImg.setLayoutParams(lpParams);
					ivImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImgs.addView(ivImg);
					ImgLoader.setImage(imgs.get(j).getOriginalPath(), ivImg,
							-1, mActivityContext, 1);
					ivImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// The preview gets the whole image list and the tapped position, plus
							// the current user's id, password and port 8080.
							bundle.putSerializable("photos", imgs);
							bundle.putInt("position", imgPos);
							bundle.putString("USER_ID", mApplication
									.getCurrentUser().getUSERID());
							bundle.putString("USER_PSW", mApplication
									.getCurrentUser().getPASSWORD());
							bundle.putInt("PORT", 8080);
							CommonUtils
									.launchActivity(mActivityContext,
											PhotoPreviewActivity.class, bundle);
						}
					});
				}
			} else {
				mImgs.setVisibility(View.GONE);
				mImgs.removeAllViews();
			}

			mQuestionContainerLayout.addView(convertView);
		}
	}

	/**
	 * 初始化热门文章列表
	 */
	private void initHotArticalList() {
		// Rebuilds from scratch, as the question list does, so the rows always match mArticalList.
		mArticalContainerLayout.removeAllViews();
		for (int i = 0; i < mArticalList.size(); i++) {
			View convertView = LayoutInflater.from(mActivityContext).inflate(
					R.layout.listitem_discovery_artical, null);
			// 标题
			TextView mTitle = (TextView) convertView
					.findViewById(R.id.discovery_artical_title);
			// 热度
			TextView mHot = (TextView) convertView
					.findViewById(R.id.discovery_artical_hot);
			// 内容
			TextView mContent = (TextView) convertView
					.findViewById(R.id.discovery_artical_content);
			// 图片
			CircleImageView mImg = (CircleImageView) convertView
					.findViewById(R.id.discovery_artical_pic);

			// 热度一直设置隐藏
			mHot.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);

			ArticltCollection item = mArticalList.get(i);
			mTitle.setText(item.getTITLE());
			mContent.setText(item.getMCONTENT());
			// 文章是否已经阅读，阅读状态不同，字体颜色不同
			if (item.isISREAD()) {
				// Read articles use the has_read_artical color for both title and content; unread
				// ones use font_normal for the title and font_value for the content.
				mTitle.setTextColor(getResources().getColor(
						R.color.has_read_artical));
				mContent.setTextColor(getResources().getColor(
						R.color.has_read_artical));
			} else {
				mTitle.setTextColor(getResources().getColor(
						R.color.font_normal));
				mContent.setTextColor(getResources()
						.getColor(R.color.font_value));
			}
			// Shows default_pic until the thumbnail load finishes, so a reused-looking row never
			// shows another article's image.
			mImg.setImageResource(R.drawable.default_pic);
			// A new ImageLoader is created for each row, and each thumbnail is requested at 100 by
			// 100.
			ImageLoader imageLoader = new ImageLoader(mActivityContext, 10, 1);
			imageLoader.DisplayImage(item.getTHUMBURL(), mImg, false, 100, 100);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivityContext,
							SystemHelpActivity.class);
					intent.putExtra("TYPE", "ARTICLE");
					// The whole article object goes under the "URL" key, with TYPE "ARTICLE";
					// request code 2 sends the result back to onActivityResult.
					intent.putExtra("URL", item);
					if (item != null) {
						startActivityForResult(intent, 2);
					}
				}
			});

			mArticalContainerLayout.addView(convertView);
		}
	}
}
