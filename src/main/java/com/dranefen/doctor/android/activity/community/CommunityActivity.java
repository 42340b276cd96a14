/*
 * Runs the community tab screen. It shows how many partner doctors and discussion groups the user
 * has, the size of the discussion square with a one-row grid of active doctors, and a badge with
 * unread group notices. init reads the area list and queues four background fetches, and
 * pull-to-refresh queues two of them again. Results go into fields on mApplication (active
 * doctors, friends, group list, counts) that the click handlers, onResume and refreshNotice read
 * later. The activity puts itself in mApplication.mCommunityActivity in onCreate and clears it in
 * onDestroy.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.TabItemActivity;
import com.dranefen.doctor.android.entity.Area;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HandyTextView;
import com.dranefen.doctor.android.view.NoScrollGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen setup is split across the inherited hooks initViews (view lookup), initEvents (listeners)
 * and init (titles and first data load); each override calls super first.
 */
public class CommunityActivity extends TabItemActivity implements
        android.view.View.OnClickListener {

    /**
     * Per-province partner counts filled by initDocNbr, whose loop adds each entry's COUNT to
     * mFriendsCount.
     */
    private List<Area> mDocAreas = new ArrayList<Area>();
    /**
     * A single Area used only for its COUNT by initDiscussSquareNbr and initGroupNbr; it starts as
     * a new object rather than null, so getCOUNT can still be called when a fetch fails and no
     * reply is parsed.
     */
    private Area mDocGroups = new Area();

    private RelativeLayout mMyFriendsLayout, mMyGroupLayout;
    private TextView mMyFriendsTV, mMyGroupTV;
    private SwipeRefreshLayout mSwipeView;
    /**
     * Counts shown in the two summary texts; refresh sets both to 0 before refetching, so a failed
     * or unparsable reply leaves the zero-count text.
     */
    private int mFriendsCount, mGroupCount;
    private HandyTextView mGroupMsgCount;
    private HandyTextView mCommunityEnter;
    private String mUserName;
    private BootstrapButton mInviteBtn;
    /**
     * Discussion square group total taken from the COUNT key in initDiscussSquareInfo; it keeps
     * its previous value if parsing fails.
     */
    private int mSquareGroupNbr = 0;
    private NoScrollGridView mActiveDocGV;
    private ActiveDocAdapter mAdapter;
    /**
     * Written by getUserInfoFromNet's background step and read by its onPostExecute when it builds
     * the Intent extras.
     */
    FriendListItem mFriend = new FriendListItem();
    /**
     * The cache name is built from the current user id when the activity object is created, e.g.
     * id 42 gives "42-GroupInfo", so mCurrentUser must already be set at construction.
     */
    private String mJsonFileNameOfGroupInfo = BaseApplication.getInstance().mCurrentUser
            .getUSERID() + "-" + "GroupInfo";

    // =============================================================================
    // Supertype method
    // =============================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for anything the
        // superclass does during creation.
        setContentView(R.layout.activity_community);
        super.onCreate(savedInstanceState);

        // Lets other code reach this screen through the application; onDestroy clears the
        // reference.
        mApplication.mCommunityActivity = this;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mMyFriendsLayout = (RelativeLayout) findViewById(R.id.community_friends_layout);
        mMyGroupLayout = (RelativeLayout) findViewById(R.id.community_groups_layout);
        mMyFriendsTV = (TextView) findViewById(R.id.community_friends);
        mMyGroupTV = (TextView) findViewById(R.id.community_groups);
        mInviteBtn = (BootstrapButton) findViewById(R.id.community_invite_btn);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.community_refresh);
        mGroupMsgCount = (HandyTextView) findViewById(R.id.community_groups_count);
        mCommunityEnter = (HandyTextView) findViewById(R.id.community_enter);
        mActiveDocGV = (NoScrollGridView) findViewById(R.id.active_discuss_gv);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // All three targets go to this class's onClick, which switches on the view id.
        mMyFriendsLayout.setOnClickListener(this);
        mMyGroupLayout.setOnClickListener(this);
        mInviteBtn.setOnClickListener(this);

        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // refresh only queues background tasks and does not wait for them, so the spinner
                // below is cleared right away, before any results arrive.
                refresh();
                mSwipeView.setRefreshing(false);

            }
        });

        mLayoutHeader.getRightBtn().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The header's right button opens the invitation messages; refreshNotice
                        // puts the pending invite count on it.
                        startActivity(MyInviteMessageActivity.class);

                    }
                });

        mCommunityEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(DiscussSquareActivity.class);

            }
        });

        // 跳转到活跃医生的信息页
        mActiveDocGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes mApplication.mActiveDocs, the same list initDiscussSquareInfo walks
            // in order to build the grid data, so a cell and its doctor line up. Tapping your own
            // cell opens your discussion groups; any other cell fetches that doctor's details
            // first.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 判断是否是当前用户，查询信息
                if (mApplication.mActiveDocs.get(position).getUSERID()
                        .equals(mApplication.mCurrentUser.getUSERID()))
                    startActivity(MyDiscussionGroupActivity.class);
                else
                    getUserInfoFromNet(mApplication.mActiveDocs.get(position)
                            .getUSERID());

            }
        });

    }

    // 从网络获取数据
    private void getUserInfoFromNet(final String mUserId) {
        // Sends the doctor id as "docId", parses the reply into mFriend and, on status 1, opens
        // ActiveDocInfoActivity with mFriend under the "docinfo" key. A parse error changes the
        // status to 0 and sets a failure text, so no screen is opened.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                data.put("docId", mUserId);
                msg = new ApiModel().getDocInfo(data);
                // Status 1 is the success value checked by every task in this class.
                if (1 == msg.status) {
                    Gson gson = new Gson();
                    try {
                        mFriend = gson.fromJson(msg.msg, FriendListItem.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.status = 0;
                        msg.msg = "数据加载失败";
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                hideLoadingMask();
                super.onPostExecute(result);
                if (1 == result.status) {
                    // 跳转到用户信息中
                    Intent intent = new Intent(CommunityActivity.this,
                            ActiveDocInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The receiving screen has to read this object back under the same "docinfo"
                    // key.
                    bundle.putSerializable("docinfo", mFriend);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reloads only the square info and the friend and group counts; the area list, friend list and
     * group list are left as they are. The counts are zeroed first so the texts fall back to the
     * zero message when the reply cannot be used.
     */
    protected void refresh() {
        mFriendsCount = 0;
        mGroupCount = 0;
        mUserName = BaseApplication.getInstance().mCurrentUser.getUSERNAME();
        initDiscussSquareInfo();
        initMyFriendGroupNbr();

    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("圈子");
        mLayoutHeader.setRightBtnText("邀请信息");

        // The cached user name is put into every count text built by the tasks below.
        mUserName = BaseApplication.getInstance().mCurrentUser.getUSERNAME();

        // initArea runs on the calling thread before the four tasks are queued. This code does not
        // fix the order in which the tasks finish, and both initMyFriendGroupNbr and getGroupInfo
        // write mApplication.mDiscussGroupNbr, so whichever finishes last sets it.
        initArea();
        initDiscussSquareInfo();
        initMyFriendGroupNbr();
        getDataFromNet();
        getGroupInfo();

    }

    /**
     * 初始化我的医生好友和医生讨论组数量信息
     */
    private void initMyFriendGroupNbr() {
        // Sends an empty parameter map. The reply is a JSON object whose FRIENDCOUNT and
        // DISCUSSCOUNT fields become the two counts shown in the summary texts.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetTheDoctorFriendAndDiscussGroupCount(
                        data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                hideLoadingMask();

                // On a JSONException the counts keep their earlier values; the failure toast is
                // shown only when the status is not 1.
                if (result.status == 1) {
                    try {
                        JSONObject mJsonObject = new JSONObject(result.msg);
                        mFriendsCount = mJsonObject.getInt("FRIENDCOUNT");
                        mGroupCount = mJsonObject.getInt("DISCUSSCOUNT");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showCustomErrorToast("获取信息失败");
                }

                // The texts are set whatever the status was. For example, name "Li" with 3 friends
                // gives "Li医生共有3位合作医生", and 0 gives the no-partner text.
                mApplication.mFriendsNbr = mFriendsCount;
                if (mFriendsCount == 0)
                    mMyFriendsTV.setText(mUserName + "医生暂无合作医生");
                else
                    mMyFriendsTV.setText(mUserName + "医生共有" + mFriendsCount
                            + "位合作医生");

                // onResume reads this application value to redraw the group text, and getGroupInfo
                // can also set it from the size of the group list.
                mApplication.mDiscussGroupNbr = mGroupCount;
                if (mGroupCount == 0)
                    mMyGroupTV.setText(mUserName + "医生暂无讨论组");
                else
                    mMyGroupTV.setText(mUserName + "医生共有" + mGroupCount + "个讨论组");

            }
        });
    }

    /**
     * 初始化讨论广场信息和活跃医生
     */
    private void initDiscussSquareInfo() {
        // Asks for the top 10 active doctors. The reply object has COUNT, the number of square
        // groups, and INFO, the active doctors as a FriendListItem list that Gson reads from the
        // text of INFO.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                data.put("topNumber", "10");
                msg = new ApiModel().GetDiscussGroupCenterInfo(data);
                return msg;

            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    try {
                        JSONObject mJsonObject = new JSONObject(result.msg);
                        mSquareGroupNbr = mJsonObject.getInt("COUNT");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<FriendListItem>>() {
                        }.getType();
                        mApplication.mActiveDocs = gson.fromJson(
                                mJsonObject.getString("INFO"), type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The entry text is set only on status 1, and it uses mSquareGroupNbr even if
                    // parsing stopped early.
                    mCommunityEnter.setText("广场共有" + mSquareGroupNbr + "个讨论小组，点击进入");
                } else {
                    MyToast.showCustomErrorToast("获取病例广场信息失败");
                }
                // The grid is rebuilt even after a failure, from whatever mApplication.mActiveDocs
                // holds; each cell gets that doctor's picture value, in list order.
                List<String> datas = new ArrayList<String>();
                for (int i = 0; i < mApplication.mActiveDocs.size(); i++) {
                    datas.add(mApplication.mActiveDocs.get(i).getPIC());
                }
                // All cells sit in one row: the columns are 80 dp wide, and the grid width allows
                // 84 dp per cell. On a density of 2.0 with 10 doctors, the grid is 10*84*2 = 1680
                // px and each column 160 px. NO_STRETCH keeps columns at that width, and the
                // spacing of 5 is in pixels.
                int size = datas.size();
                int length = 80;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int gridviewWidth = (int) (size * (length + 4) * density);
                int itemWidth = (int) (length * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                mActiveDocGV.setLayoutParams(params);
                mActiveDocGV.setColumnWidth(itemWidth);
                mActiveDocGV.setHorizontalSpacing(5); // 间距
                mActiveDocGV.setStretchMode(GridView.NO_STRETCH);
                mActiveDocGV.setNumColumns(size);
                mAdapter = new ActiveDocAdapter(mActivityContext, datas);
                mActiveDocGV.setAdapter(mAdapter);

            }
        });
    }

    /**
     * 得到所有讨论组信息
     */
    private void getGroupInfo() {
        // Fetches every discussion group, parses them on the background thread into
        // mApplication.mGroupsInfo and sets mApplication.mDiscussGroupNbr to the list size. A
        // parse error sets status 0. onPostExecute hides the loading mask and takes no action for
        // any status.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetDiscussGroup(data);
                if (1 == msg.status) {
                    Type type = new TypeToken<List<DiscussGroup>>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        mApplication.mGroupsInfo = gson.fromJson(msg.msg, type);
                        mApplication.mDiscussGroupNbr = mApplication.mGroupsInfo
                                .size();
                    } catch (Exception e) {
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
                hideLoadingMask();
                switch (result.status) {
                case 1:
                    break;
                case 2:
                    break;
                case -1:
                    break;
                }
            }
        });
    }

    /**
     * Same grid setup as initDiscussSquareInfo, but the list comes from a separate top-10
     * active-doctor request and each cell gets the doctor's user id instead of a picture.
     */
    private void initActiveDoctor() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                data.put("topNumber", "10");
                msg = new ApiModel().GetTopLeverActivtyDoctorList(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FriendListItem>>() {
                    }.getType();
                    // Replaces the application-wide active doctor list that the grid click handler
                    // indexes into.
                    mApplication.mActiveDocs = gson.fromJson(result.msg, type);
                } else {
                    MyToast.showCustomErrorToast("操作失败");
                }
                List<String> datas = new ArrayList<String>();
                for (int i = 0; i < mApplication.mActiveDocs.size(); i++) {
                    datas.add(mApplication.mActiveDocs.get(i).getUSERID());
                }
                int size = datas.size();
                int length = 80;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int gridviewWidth = (int) (size * (length + 4) * density);
                int itemWidth = (int) (length * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                mActiveDocGV.setLayoutParams(params);
                mActiveDocGV.setColumnWidth(itemWidth);
                mActiveDocGV.setHorizontalSpacing(5); // 间距
                mActiveDocGV.setStretchMode(GridView.NO_STRETCH);
                mActiveDocGV.setNumColumns(size);
                mAdapter = new ActiveDocAdapter(mActivityContext, datas);
                mActiveDocGV.setAdapter(mAdapter);

            }
        });
    }

    /**
     * 初始化讨论广场讨论组数量
     */
    private void initDiscussSquareNbr() {
        // Parses a single Area from the reply and shows its COUNT in the square entry text; on
        // failure the text uses the COUNT already held by mDocGroups.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetAllGroupCount(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Area>() {
                    }.getType();
                    mDocGroups = gson.fromJson(result.msg, type);
                } else {
                    MyToast.showCustomErrorToast("操作失败");
                }
                mCommunityEnter.setText("广场共有" + mDocGroups.getCOUNT()
                        + "个讨论小组，点击进入");
            }
        });
    }

    /**
     * 初始化省市信息
     */
    private void initArea() {
        // Reads AREA.json through FileUtils on the calling thread and stores the parsed province
        // list in BaseApplication.mAreas. A null read only logs an error and leaves mAreas as it
        // was.
        String jsonStr = FileUtils.getJson(mActivityContext, "AREA.json");
        if (null == jsonStr) {
            Log.e("", "读取省市信息错误");
        } else {
            Type type = new TypeToken<List<Area>>() {
            }.getType();
            Gson gson = new Gson();
            BaseApplication.getInstance().mAreas = gson.fromJson(jsonStr, type);
        }
    }

    /**
     * 初始化医生好友数量
     */
    private void initDocNbr() {
        // Gets per-province counts of partner doctors, adds them up into mFriendsCount, copies the
        // total to mApplication.mFriendsNbr and updates the friends text.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetCooperativeDoctorSimpleInfo(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                if (result.status == 1) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Area>>() {
                    }.getType();
                    mDocAreas = gson.fromJson(result.msg, type);
                } else {
                    MyToast.showCustomErrorToast("操作失败");
                }
                String mAreaInfo = new String();
                for (int i = 0; i < mDocAreas.size(); i++) {
                    // Adds onto the current mFriendsCount instead of starting from zero; starting
                    // at 0, areas with 3 and 5 give 8.
                    mFriendsCount = mFriendsCount + mDocAreas.get(i).getCOUNT();
                    mAreaInfo += mDocAreas.get(i).getPROVINCENAME() + "  "
                            + mDocAreas.get(i).getCOUNT() + "\n";
                }
                mApplication.mFriendsNbr = mFriendsCount;
                if (mFriendsCount == 0)
                    mMyFriendsTV.setText(mUserName + "医生暂无合作医生");
                else
                    mMyFriendsTV.setText(mUserName + "医生共有" + mFriendsCount
                            + "位合作医生");
            }
        });
    }

    /**
     * 初始化讨论组数量
     */
    private void initGroupNbr() {
        // Parses a single Area from the reply and uses its COUNT as the group count, which is
        // copied to mApplication.mDiscussGroupNbr and shown in the group text.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetDiscussGroupCount(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Area>() {
                    }.getType();
                    mDocGroups = gson.fromJson(result.msg, type);
                } else {
                    MyToast.showCustomErrorToast("操作失败");
                }
                // On failure this reads the COUNT of whatever mDocGroups already holds.
                mGroupCount = mDocGroups.getCOUNT();
                mApplication.mDiscussGroupNbr = mGroupCount;
                if (mGroupCount == 0)
                    mMyGroupTV.setText(mUserName + "医生暂无讨论组");
                else
                    mMyGroupTV.setText(mUserName + "医生共有" + mGroupCount + "个讨论组");
            }
        });
    }

    // =============================================================================
    // Supertype method
    // =============================================================================

    @Override
    public void onClick(View v) {
        // Dispatches the three listeners set in initEvents by view id; an unlisted id does
        // nothing.
        switch (v.getId()) {

        case R.id.community_invite_btn:
            startActivity(CommunityMainActivity.class);

            break;
        case R.id.community_friends_layout:
            startActivity(MyAllDoctorsActivity.class);
            break;

        case R.id.community_groups_layout:
            startActivity(MyDiscussionGroupActivity.class);
            break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference set in onCreate so the application does not keep pointing at a
        // destroyed screen.
        mApplication.mCommunityActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the group text from the application-wide count, which the tasks here or other
        // screens may have changed while this one was in the background.
        if (mApplication.mDiscussGroupNbr == 0)
            mMyGroupTV.setText(mUserName + "医生暂无讨论组");
        else
            mMyGroupTV.setText(mUserName + "医生共有" + mApplication.mDiscussGroupNbr
                    + "个讨论组");

        // Recomputes the header invite badge and the group notice badge each time the screen comes
        // back.
        refreshNotice();

    }

    /**
     * 从网络获取数据即医生好友信息
     */
    private void getDataFromNet() {
        // Loads the partner doctor list into BaseApplication.mFriends, gives each entry a first
        // letter from the pinyin initials of its user name, and sorts the list by FriendListItem's
        // natural order. All of this runs in doInBackground; onPostExecute only hides the loading
        // mask.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetCooperariveDoctorInfoList(data);
                if (1 == msg.status) {
                    Type type = new TypeToken<List<FriendListItem>>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        BaseApplication.getInstance().mFriends = gson.fromJson(
                                msg.msg, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.status = 0;
                        msg.msg = "数据解析失败";
                        // Returning here skips the letter and sort steps; because fromJson threw
                        // before the assignment, mFriends keeps its previous contents.
                        return msg;
                    }

                    // 返回字母列表
                    for (int i = 0; i < BaseApplication.getInstance().mFriends
                            .size(); i++) {
                        FriendListItem friend;
                        friend = BaseApplication.getInstance().mFriends
                                .get(i);
                        // This is the same object as friend, so the letter is stored in the shared
                        // list, and the sort below can use it.
                        BaseApplication
                                .getInstance()
                                .mFriends
                                .get(i)
                                .setFIRSTLETTER(
                                        GetFirstLetter
                                                .getPinYinHeadChar(friend
                                                        .getUserName()));
                    }

                    // 排序
                    Collections.sort(
                            BaseApplication.getInstance().mFriends);// 进行字母升序排列

                }

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                switch (result.status) {
                case 1:
                    break;
                case 2:
                    break;
                case -1:
                    break;
                }
            }
        });
    }

    /**
     * Sets the header badge from mApplication.mInviteNoticeCount, then totals getCount over unread
     * group items (getIsRead() == 0). It uses the live list when a MyDiscussionGroupActivity is
     * registered, and otherwise the cached "<userid>-GrouplistItem" file.
     */
    public void refreshNotice() {
        mLayoutHeader.setRightCount(mApplication.mInviteNoticeCount);

        // 更新讨论组的通知数
        mApplication.mGroupNoticeCount = 0;
        if (null != mApplication.mMyDiscussionGroupActivity) {
            for (int i = 0; i < mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
                    .size(); i++) {
                if (mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
                        .get(i).getIsRead() == 0)
                    mApplication.mGroupNoticeCount = mApplication.mGroupNoticeCount
                            + mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
                                    .get(i).getCount();
            }
        } else {
            List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
            String mJsonFileNameOfGroupListItem;
            mJsonFileNameOfGroupListItem = BaseApplication.getInstance().mCurrentUser
                    .getUSERID() + "-" + "GrouplistItem";
            String jsonStr = FileUtils.readTxtFile(mActivityContext,
                    mJsonFileNameOfGroupListItem);
            // A missing file, unparsable JSON or a null parse result all leave the list empty, so
            // the total stays 0.
            if (null != jsonStr) {
                Type type = new TypeToken<List<DiscussGroupListItem>>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    List<DiscussGroupListItem> parsedItems = gson.fromJson(jsonStr, type);
                    if (null != parsedItems)
                        mDiscussGroupListItems = parsedItems;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
                if (mDiscussGroupListItems.get(i).getIsRead() == 0)
                    mApplication.mGroupNoticeCount = mApplication.mGroupNoticeCount
                            + mDiscussGroupListItems.get(i).getCount();
            }
        }
        String numStr;
        int totalCount = mApplication.mGroupNoticeCount;
        // Badge text: 120 shows "99+", 7 shows "7". At 0 the badge is made INVISIBLE, which keeps
        // its space in the layout.
        if (totalCount > 99)
            numStr = new String("99+");
        else
            numStr = String.valueOf(totalCount);
        if (totalCount == 0) {
            mGroupMsgCount.setVisibility(View.INVISIBLE);
            mGroupMsgCount.setText(numStr);
        } else {
            mGroupMsgCount.setText(numStr);
            mGroupMsgCount.setVisibility(View.VISIBLE);
        }
    }
}
