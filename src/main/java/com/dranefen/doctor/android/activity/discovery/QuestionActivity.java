package com.dranefen.doctor.android.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.ViewPagerAdapter;
import com.dranefen.doctor.android.entity.AskQuestion;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.labcheck.NoScrollViewPager;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HandyTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-tab screen, asked and replied questions, with a badge that shows when the unread count is
 * above zero.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollViewPager mVpContent;
    private Button mAsk, mReply;
    private List<AskQuestion> mAskQuestionList=new ArrayList<AskQuestion>();
    private List<AskQuestion> mReplyQuestionList=new ArrayList<AskQuestion>();
    private HandyTextView mNotice;

    private AskFragment mAskFragment;
    private ReplyFragment mReplyFragment;
    public List<BaseFragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question);
        super.onCreate(savedInstanceState);
        // Registers itself on the application object so other screens can reach this instance.
        mApplication.mQuestionActivity=this;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mVpContent = (NoScrollViewPager) findViewById(R.id.question_content);
        mAsk = (Button) findViewById(R.id.question_ask);
        mReply = (Button) findViewById(R.id.question_reply);
        mNotice = (HandyTextView) findViewById(R.id.question_count);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mAsk.setOnClickListener(this);
        mReply.setOnClickListener(this);
    }

    /**
     * Only pages 0 and 1 exist; any other value leaves the button selection unchanged.
     */
    private void setCurrentPage(int mCurrent) {
        if (mCurrent==0) {
            mAsk.setSelected(true);
            mReply.setSelected(false);
        }  else if (mCurrent==1) {
            mAsk.setSelected(false);
            mReply.setSelected(true);
        }
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("患者答疑");
        mLayoutHeader.setBackArrow();

        fragments=new ArrayList<BaseFragment>();
        fragments.clear();
        //ask, reply fragments here
        mAskFragment=new AskFragment(mApplication,this,this);
        mReplyFragment=new ReplyFragment(mApplication,this,this);
        fragments.add(mAskFragment);
        fragments.add(mReplyFragment);

        // With two pages, a limit of 1 keeps both fragments alive while the user switches tabs.
        mVpContent.setOffscreenPageLimit(1);
        mVpContent.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragments));
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Set directly because the page listener does not report the initial page 0.
        mAsk.setSelected(true);
        mReply.setSelected(false);
        getQuestionCount();
    }

    public void getQuestionCount() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg result = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                ApiModel mApiModel = new ApiModel();
                result = mApiModel.GetDoctorUnReadQuestionCount(data);
                return result;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    int currCount = 0;
                    try {
                        // The parsed count is cached under the user id plus "ask_msg". The badge
                        // is hidden when the count is zero or negative.
                        currCount = Integer.parseInt(Case.getValueByField(result.msg, "UNREADQUESTIONCOUNT"));
                        LocalCache mLc = new LocalCache(BaseApplication.getInstance().getApplicationContext());
                        mLc.setInt(BaseApplication.getInstance().mCurrentUser.getUSERID() + "ask_msg", currCount);
                        if (currCount <= 0) {
                            mNotice.setVisibility(View.INVISIBLE);
                        } else {
                            mNotice.setVisibility(View.VISIBLE);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showCustomErrorToast(result.msg);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.question_ask:
                mVpContent.setCurrentItem(0, true);
                break;
            case R.id.question_reply:
                mVpContent.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 matches the request started from QuestionAdapter rows.
            case 1:
            {
                if (resultCode == RESULT_OK) {
                    //刷新列表
                    AskQuestion question=(AskQuestion)data.getSerializableExtra("question");
                    // This takes the fragment's own list object, not a copy, so the in-place edit
                    // below changes what its adapter shows.
                    mAskQuestionList=BaseApplication.getInstance().mAskFragment.resultList;
                    for (int i = 0; i < mAskQuestionList.size(); i++)
                        if (mAskQuestionList.get(i).getTID().equals(question.getTID())) {
                            mAskQuestionList.get(i).setSTATE(question.getSTATE());
                            break;
                        }
                    BaseApplication.getInstance().mAskFragment.mAdapter.refresh(mAskQuestionList);
                }
                break;
            }
            case 2:
            {
                if (resultCode == RESULT_OK) {
                    //刷新列表
                    AskQuestion question=(AskQuestion)data.getSerializableExtra("question");
                    // Same list sharing as case 1, but here the date and the new-ask flag are
                    // updated as well.
                    mReplyQuestionList=BaseApplication.getInstance().mReplyFragment.resultList;
                    for (int i = 0; i < mReplyQuestionList.size(); i++) {
                        if (mReplyQuestionList.get(i).getTID().equals(question.getTID())) {
                            mReplyQuestionList.get(i).setSTATE(question.getSTATE());
                            mReplyQuestionList.get(i).setLAST_UPDATE_DATE(question.getLAST_UPDATE_DATE_Long());
                            // Clears the new-ask marker on the row after the detail screen
                            // returns.
                            mReplyQuestionList.get(i).setHAS_NEW_ASK(0);
                            break;
                        }
                    }
                    BaseApplication.getInstance().mReplyFragment.mAdapter.refresh(mReplyQuestionList);
                    // The badge uses the count cached by getQuestionCount and does not refetch, so
                    // it shows that last stored value.
                    LocalCache mLc = new LocalCache(BaseApplication.getInstance().getApplicationContext());
                    int currCount = mLc.getInt(BaseApplication.getInstance().mCurrentUser.getUSERID() + "ask_msg");
                    if (currCount <= 0) {
                        mNotice.setVisibility(View.INVISIBLE);
                    } else {
                        mNotice.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }
}
