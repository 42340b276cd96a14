/*
 * Hosts the doctor app's five bottom tabs and runs a start-up chain after login. onCreate builds
 * the tabs, records login timing, uploads pending login/logout pairs and fetches the unread
 * question count. It then calls showKP, which leads into checkNewVersion; that shows an update
 * dialog or goes straight to checkAuthentication, and onItemClick carries the chain on from both
 * dialogs. refresh recomputes the tab badges and the launcher icon count from counters and lists
 * on the BaseApplication singleton, reading cached files when the screen references held there are
 * null. An accepted update is downloaded through DownloadManager and installed only after its
 * package name and signatures match this app.
 */
package com.dranefen.doctor.android.activity.maintabs;

import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TabHost;
import android.widget.Toast;

import cn.pedant.SweetAlert.KpointAlertDialog;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Method;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.community.CommunityMainActivity;
import com.dranefen.doctor.android.activity.discovery.DiscoveryMainActivity;
import com.dranefen.doctor.android.activity.me.UserAuthenticateActivity;
import com.dranefen.doctor.android.activity.me.UserCenterActivity;
import com.dranefen.doctor.android.activity.patient.PatientActivity;
import com.dranefen.doctor.android.activity.tool.ToolActivity;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.KidneyMsg;
import com.dranefen.doctor.android.entity.LoginTimeArray;
import com.dranefen.doctor.android.entity.LoginTimeObj;
import com.dranefen.doctor.android.entity.PatientChatListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.entity.VersionInfo;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.badger.ShortcutBadger;
import com.dranefen.doctor.android.view.HandyTextView;
import com.dranefen.rabbitmqlib.push.SYGMessageService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the TabActivity and as the AlertView click listener for its two dialogs, which
 * onItemClick tells apart by object identity.
 */
public class MainTabActivity extends TabActivity implements
        OnItemClickListener {

    private TabHost mTabHost;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long exitTime = 0;
    private HandyTextView mPatientNotice;
    private HandyTextView mTonghangNotice;
    private HandyTextView mFindNotice;
    private HandyTextView mDuiHuaNotice;
    /**
     * Reused for the cached chat, community and KidneyMsg lists; several methods build their own
     * Gson instances instead.
     */
    private Gson mGson = new Gson();
    /**
     * Filled on the background thread of checkNewVersion and read afterwards in its onPostExecute
     * to build the update hint.
     */
    private VersionInfo versionInfo = new VersionInfo();

    /**
     * Created lazily on the first downloadApk call and reused by later calls.
     */
    private DownloadManager manager;
    /**
     * Created once, but registered again every time downloadApk runs.
     */
    private DownloadCompleteReceiver receiver;
    /**
     * Read in onCreate before the login key is overwritten, so it holds the previous session's
     * start rather than the current one.
     */
    private Long login;// 上传登录的时间
    /**
     * Written by onDestroy of the previous session and read back in onCreate.
     */
    private Long logout;// 上传登出的时间
    /**
     * Key-value store for login times, pending login pairs and the unread question count, keyed by
     * the user's TEL or USERID.
     */
    private LocalCache mLc = new LocalCache(BaseApplication.getInstance()
            .getApplicationContext());

    /**
     * Replaced by the parsed list in getArtical; on a parse failure it keeps its previous
     * contents.
     */
    private List<PushMsg> articalList = new ArrayList<PushMsg>();

    /**
     * Built on the background thread of uploadLastLoginTime and read in its onPostExecute, which
     * saves it back when the upload fails.
     */
    private List<LoginTimeArray> mLoginTimeArrays;// 上传的登录登出时间集合

    /**
     * Passed to Method.checkDownloadManage before an update download is started.
     */
    private PackageManager packageManager;
    /**
     * Captured before checkAuthentication can replace mCurrentUser, so the password can be copied
     * onto the server's fresh user object.
     */
    private String mPWD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getSimpleName(), "onCreate");
        setContentView(R.layout.activity_maintabs);
        // Registers this instance on the application singleton so other screens can reach refresh
        // and the badge setters through it.
        BaseApplication.getInstance().addActivity(this);
        BaseApplication.getInstance().mMainTabActivity = this;

        mPWD = BaseApplication.getInstance().mCurrentUser.getPASSWORD();//记录用户的密码

        // initViews fetches mTabHost, which initTabs uses, so these two calls must stay in this
        // order.
        initViews();
        initTabs();
        packageManager = this.getPackageManager();

        // Starts the dialog chain: the score dialog, then the version check, then the
        // authentication check.
        showKP();
        Intent intent2 = new Intent(this, SYGMessageService.class);
        startService(intent2);
        Log.e("maintab", "启动服务");

        // Reads the previous session's login and logout times before the login key is overwritten
        // below; swapping these steps would upload the current time as the last login.
        login = mLc.getLong(BaseApplication.getInstance().mCurrentUser.getTEL()
                + "login");
        logout = mLc.getLong(BaseApplication.getInstance().mCurrentUser
                .getTEL() + "logout");
        // Stores the current time in epoch seconds shifted forward by 8 × 3600 = 28800 seconds;
        // for example 1,000,000,000 s is saved as 1,000,028,800.
        mLc.setLong(BaseApplication.getInstance().mCurrentUser.getTEL()
                + "login", System.currentTimeMillis() / 1000 + 8 * 3600);

        MobclickAgent.onProfileSignIn(BaseApplication.getInstance().mCurrentUser.getUSERID());

        // Works from the login and logout fields read above, not from the value just written.
        uploadLastLoginTime();
        // Loads the friend list only when the in-memory list is empty.
        if (BaseApplication.getInstance().mFriends.size() == 0) {
            BaseApplication.getInstance().getFriend();
        }
        // Fetches the unread question count that drives the discovery tab badge.
        getQuestionCount();

        //加载本地保存的文件映射
        String jsonStr1 = FileUtils.readTxtFile(this,
                "server_local_filename");
        // When the map file is absent or its JSON fails to parse, mFileMap keeps whatever value
        // the application already held.
        if (jsonStr1 != null) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            try {
                Gson gson = new Gson();
                BaseApplication.getInstance().mFileMap = gson.fromJson(jsonStr1, type);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    // 获取问答数量
    private void getQuestionCount() {
        // Performs the request on a new cached thread pool and applies the result on the main
        // thread in onPostExecute.
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetDoctorUnReadQuestionCount(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // On status 1 the count is stored under USERID + "ask_msg" and read back, so a
                // later refresh shows the same number; any other status shows result.msg as an
                // error toast.
                if (result.status == 1) {// 正常加载数据
                    try {
                        // Integer.parseInt throws NumberFormatException, not IOException, so a
                        // non-numeric count is caught by its own block below.
                        int unreadCount = Integer.parseInt(Case.getValueByField(
                                result.msg, "UNREADQUESTIONCOUNT"));
                        LocalCache mLc = new LocalCache(BaseApplication
                                .getInstance().getApplicationContext());
                        mLc.setInt(BaseApplication.getInstance()
                                .mCurrentUser.getUSERID() + "ask_msg", unreadCount);
                        int count = mLc.getInt(BaseApplication
                                .getInstance().mCurrentUser.getUSERID() + "ask_msg");
                        // A count of zero or less hides the question counter on the discovery
                        // screen, if that screen has registered itself on the application; a
                        // positive count shows it.
                        setFindNotice (count);
                        if(BaseApplication.getInstance().mDiscoveryMainActivity != null){
                            if(count<=0){
                                BaseApplication.getInstance().mDiscoveryMainActivity.mQuestiontCount.setVisibility(View.INVISIBLE);
                            }else{
                                BaseApplication.getInstance().mDiscoveryMainActivity.mQuestiontCount.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showCustomErrorToast(result.msg);
                }

            }
        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    private void showKP() {
        // VALUE is added to SCORE and a dialog is shown only when the user carries point info;
        // otherwise the version check starts at once.
        if (BaseApplication.getInstance().mCurrentUser.getKPOINTINFO() != null) {
            int curScore = BaseApplication.getInstance().mCurrentUser
                    .getKPOINTINFO().getVALUE();
            BaseApplication.getInstance().mCurrentUser
                    .setSCORE(BaseApplication.getInstance().mCurrentUser
                            .getSCORE() + curScore);
            String showText = BaseApplication.getInstance().mCurrentUser
                    .getKPOINTINFO().getINFO();
            // Style 0 is used for a positive VALUE and 1 for zero or negative; for example VALUE 5
            // with SCORE 100 gives SCORE 105 and style 0, while VALUE -3 gives SCORE 97 and style
            // 1.
            int i1 =1;
            if (curScore > 0) {
                i1 = 0;
            } else {
                i1 = 1;
            }

            final KpointAlertDialog mKpointAlertDialog = new KpointAlertDialog(this, i1);
            // checkNewVersion runs only from the confirm click, so a dialog that is never
            // confirmed stops the start-up chain here.
            mKpointAlertDialog.setTitleText(showText)
                    .setConfirmClickListener(new KpointAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(KpointAlertDialog sweetAlertDialog) {
                            mKpointAlertDialog.dismissWithAnimation();
                            // 接下来的操作，检查版本
                            checkNewVersion();
                        }
                    }).show();
        } else {
            // 接下来的操作，检查版本
            checkNewVersion();
        }
    }


    // 获取文章推送
    private void getArtical() {
        // Fetches pushed articles and turns each into a KidneyMsg appended to the cached message
        // list, then writes that list back to file. It also raises mNewTZCount by the number of
        // articles, so refresh counts them on the patient tab badge.
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {

                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetDoctorArticleMessageList(data);
                // On a failed status or an empty body, the cached list and counters stay untouched
                // and onPostExecute returns early.
                if (1 != msg.status || null == msg.msg) {
                    return msg;
                }
                Type type = new TypeToken<List<PushMsg>>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    articalList = gson.fromJson(msg.msg, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (articalList == null) {
                    articalList = new ArrayList<PushMsg>();
                }
                // Each fetched article adds one to the pending notice total before being merged
                // into the cached list.
                BaseApplication.getInstance().mNewTZCount += articalList.size();

                // Per-user cache file; when present it replaces mKidneyMsg_Infos, so the new
                // entries are appended after the saved history.
                String fileNameKidneyMsg = BaseApplication.getInstance().mCurrentUser
                        .getUSERID() + "_KidneyMsg_Info";
                String jsonStrKidneyMsg = FileUtils.readTxtFile(
                        MainTabActivity.this, fileNameKidneyMsg);
                if (jsonStrKidneyMsg != null) {
                    Type type1 = new TypeToken<List<KidneyMsg>>() {
                    }.getType();
                    try {
                        BaseApplication.getInstance().mKidneyMsg_Infos = mGson
                                .fromJson(jsonStrKidneyMsg, type1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Maps each article by its content TYPE. Type 0 is plain text. Type 1 is an image
                // named by MCONTENT with its text hidden. Type 2 has a title, text and an optional
                // thumbnail, and type 3 adds a click target whose id is the URL plus a collectable
                // flag. Any other type keeps only time and CID.
                for (int i = 0; i < articalList.size(); i++) {
                    int mtype = articalList.get(i).getData().getCONTENTENTITY()
                            .getTYPE();
                    KidneyMsg msgEntity = new KidneyMsg();
                    msgEntity
                            .setTime(articalList.get(i).getData().getCDATE());
                    msgEntity.setCID(articalList.get(i).getData()
                            .getCONTENTENTITY().getCID());
                    if (mtype == 0) {
                        msgEntity.setHasTitle(false);
                        msgEntity.setContent(articalList.get(i).getData()
                                .getCONTENTENTITY().getMCONTENT());
                    } else if (mtype == 1) {
                        msgEntity.setHasTitle(false);
                        msgEntity.setHasImage(true);
                        msgEntity.setImageName(articalList.get(i).getData()
                                .getCONTENTENTITY().getMCONTENT());
                        msgEntity.setShowContent(false);
                    } else if (mtype == 2) {
                        msgEntity.setTitle(articalList.get(i).getData()
                                .getCONTENTENTITY().getTITLE());
                        msgEntity.setContent(articalList.get(i).getData()
                                .getCONTENTENTITY().getMCONTENT());
                        if (articalList.get(i).getData().getCONTENTENTITY()
                                .getTHUMBURL() != null) {
                            msgEntity.setHasImage(true);
                            msgEntity.setImageName(articalList.get(i).getData()
                                    .getCONTENTENTITY().getTHUMBURL());
                        }
                    } else if (mtype == 3) {
                        msgEntity.setTitle(articalList.get(i).getData()
                                .getCONTENTENTITY().getTITLE());
                        msgEntity.setContent(articalList.get(i).getData()
                                .getCONTENTENTITY().getMCONTENT());
                        if (articalList.get(i).getData().getCONTENTENTITY()
                                .getTHUMBURL() != null) {
                            msgEntity.setHasImage(true);
                            msgEntity.setImageName(articalList.get(i).getData()
                                    .getCONTENTENTITY().getTHUMBURL());
                        }
                        msgEntity.setIsClick(true);
                        msgEntity.setId(articalList.get(i).getData()
                                .getCONTENTENTITY().getURL());
                        msgEntity.setIsCanBeColleted(articalList.get(i).getData()
                                .getCONTENTENTITY().getCANBECOLLECTED());

                    }
                    BaseApplication.getInstance().mKidneyMsg_Infos
                            .add(msgEntity);
                }
                // The whole merged list, old and new entries alike, is rewritten to the cache file
                // on the background thread.
                String contentFollow = mGson
                        .toJson(BaseApplication.getInstance().mKidneyMsg_Infos);
                FileUtils.writeTxtFile(MainTabActivity.this, fileNameKidneyMsg,
                        contentFollow);

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (1 != result.status || null == result.msg) {
                    return;
                }

                // Lets the chat list fragment update its own notice before the tab badges are
                // recomputed.
                if (BaseApplication.getInstance().mPatientChatListFragment != null) {
                    BaseApplication.getInstance().mPatientChatListFragment
                            .refreshNotice();
                }
                refresh();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // 上传登录时间
    private void uploadLastLoginTime() {

        // Sends every unsent login/logout pair: the pairs saved after earlier failed uploads, plus
        // one pair for the previous session.
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {

                Msg msg = new Msg();
                mLoginTimeArrays = new ArrayList<LoginTimeArray>();

                String loginArray = mLc.getString(BaseApplication.getInstance()
                        .mCurrentUser.getTEL() + "loginArray");
                Type type = new TypeToken<List<LoginTimeArray>>() {
                }.getType();
                Gson gson = new Gson();
                // Gson parses an absent stored string to null, which is then replaced by an empty
                // list.
                mLoginTimeArrays = gson.fromJson(loginArray, type);
                if (mLoginTimeArrays == null) {
                    mLoginTimeArrays = new ArrayList<LoginTimeArray>();
                }
                // Example: one pair saved from a failed upload plus this new pair gives a
                // two-element list under DATA.
                LoginTimeArray latestLoginTimeArray = new LoginTimeArray(login,
                        logout);
                mLoginTimeArrays.add(latestLoginTimeArray);
                LoginTimeObj mLoginTimeObj = new LoginTimeObj(mLoginTimeArrays);
                JSONObject dataSend = new JSONObject();
                try {
                    // The Gson output of LoginTimeObj is reparsed into a JSONObject and nested
                    // under "DATA"; if that step fails, DATA is absent but the request is still
                    // sent.
                    dataSend.put("DATA", new JSONObject(gson
                            .toJson(mLoginTimeObj)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiModel apiModel = new ApiModel();
                msg = apiModel.UploadLastLoginTime(dataSend);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // Success clears the pending list. Failure saves the whole list, including this
                // session's pair, so the next launch resends all of them.
                if (result.status == 1) {// 上传成功
                    mLc.setString(BaseApplication.getInstance().mCurrentUser
                            .getTEL() + "loginArray", "");
                } else {
                    mLc.setString(BaseApplication.getInstance().mCurrentUser
                            .getTEL() + "loginArray", new Gson()
                            .toJson(mLoginTimeArrays));
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Reloads the current user from the server and moves doctors who are not yet verified to tab
     * 2, the discovery tab.
     */
    private void checkAuthentication() {
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {

                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetCurrentUserInfo(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                if (result.status == 1) {// 获取成功

                    Type type = new TypeToken<CurrentUser>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Replaces the shared user object wholesale, then copies back the password
                    // captured in onCreate before saving the user as JSON in a file named by
                    // USERID.
                    BaseApplication.getInstance().mCurrentUser = gson.fromJson(
                            result.msg, type);
                    BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPWD);
                    Log.e("认证", BaseApplication.getInstance().mCurrentUser.getUSERID());
                    //保存用户的信息
                    FileUtils.writeTxtFile(MainTabActivity.this, BaseApplication.getInstance().mCurrentUser.getUSERID(), new Gson().toJson(BaseApplication.getInstance().mCurrentUser));
                }

                // Also runs when the request failed, using the old user object. AUTHSTATE -1 opens
                // tab 2 and the authentication prompt, 0 only opens tab 2, and any other value
                // leaves the current tab.
                if (BaseApplication.getInstance().mCurrentUser
                        .getAUTHSTATE() == -1) {
                    mTabHost.setCurrentTab(2);
                    alertShowAuthen();
                } else if (BaseApplication.getInstance().mCurrentUser
                        .getAUTHSTATE() == 0) {
                    mTabHost.setCurrentTab(2);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void initViews() {
        // getTabHost returns the TabHost from the content view set in onCreate.
        mTabHost = this.getTabHost();
    }

    /**
     * Formats a badge count: above 99 it shows "99+", so 150 gives "99+" and 42 gives "42". Only
     * exactly 0 hides the badge; a negative number is shown as its digits.
     */
    public void setDuiHuaNotice(int num) {
        String numStr;
        if (num > 99) {
            numStr = "99+";
        } else {
            numStr = String.valueOf(num);
        }
        if (num == 0) {
            mDuiHuaNotice.setVisibility(View.INVISIBLE);
            mDuiHuaNotice.setText(numStr);
        } else {
            mDuiHuaNotice.setText(numStr);
            mDuiHuaNotice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same formatting rules as setDuiHuaNotice, applied to the patient tab badge that refresh
     * feeds.
     */
    public void setPatientNotice(int num) {
        String numStr;
        if (num > 99) {
            numStr = "99+";
        } else {
            numStr = String.valueOf(num);
        }
        if (num == 0) {
            mPatientNotice.setVisibility(View.INVISIBLE);
            mPatientNotice.setText(numStr);
        } else {
            mPatientNotice.setText(numStr);
            mPatientNotice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules for the community tab badge. It also shrinks the text to size 10 for the
     * three-character "99+" label and restores size 12 otherwise.
     */
    public void setTonghangNotice(int num) {
        String numStr;
        if (num > 99) {
            numStr = "99+";
            mTonghangNotice.setTextSize(10.F);
        } else {
            numStr = String.valueOf(num);
            mTonghangNotice.setTextSize(12.F);
        }
        if (num == 0) {
            mTonghangNotice.setVisibility(View.INVISIBLE);
            mTonghangNotice.setText(numStr);
        } else {
            mTonghangNotice.setText(numStr);
            mTonghangNotice.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sets only visibility and text size for the discovery tab badge; the text is always cleared,
     * so the badge appears without a number.
     */
    public void setFindNotice(int num) {
        String numStr;
        if (num > 99) {
            numStr = "99+";
            mFindNotice.setTextSize(10.F);
        } else {
            numStr = String.valueOf(num);
            mFindNotice.setTextSize(12.F);
        }
        if (num == 0) {
            mFindNotice.setVisibility(View.INVISIBLE);
            mFindNotice.setText("");
        } else {
            mFindNotice.setText("");
            mFindNotice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds five tabs in a fixed order: 0 patient, 1 community, 2 discovery, 3 tool and 4 user
     * center. The setCurrentTab(2) calls elsewhere depend on this order, and each tab id is its
     * activity's class name.
     */
    private void initTabs() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // 患者tab
        View mPatient = inflater.inflate(
                R.layout.common_bottombar_tab_patient, null);
        // Badge views are kept from the indicator layouts so the set*Notice methods can update
        // them later.
        mPatientNotice = (HandyTextView) mPatient
                .findViewById(R.id.tab_patient_notice);
        TabHost.TabSpec patient = mTabHost.newTabSpec(
                PatientActivity.class.getName()).setIndicator(mPatient);
        Intent pa = new Intent(this, PatientActivity.class);
        patient.setContent(pa);
        mTabHost.addTab(patient);

        // 同行tab
        View mTonghang = inflater.inflate(
                R.layout.common_bottombar_tab_tonghang, null);
        mTonghangNotice = (HandyTextView) mTonghang
                .findViewById(R.id.tab_tonghang_notice);
        TabHost.TabSpec tonghang = mTabHost.newTabSpec(
                CommunityMainActivity.class.getName()).setIndicator(mTonghang);
        Intent ti = new Intent(this, CommunityMainActivity.class);
        tonghang.setContent(ti);
        mTabHost.addTab(tonghang);

        // 问答tab
        View mFind = inflater.inflate(R.layout.common_bottombar_tab_discovery,
                null);
        mFindNotice = (HandyTextView) mFind
                .findViewById(R.id.tab_discovery_notice);
        TabHost.TabSpec find = mTabHost.newTabSpec(
                DiscoveryMainActivity.class.getName()).setIndicator(mFind);
        Intent i = new Intent(this, DiscoveryMainActivity.class);
        find.setContent(i);
        mTabHost.addTab(find);

        // 工具tab
        View mTool = inflater.inflate(
                R.layout.common_bottombar_tab_tool, null);
        TabHost.TabSpec tool = mTabHost.newTabSpec(
                ToolActivity.class.getName()).setIndicator(mTool);
        Intent t = new Intent(this, ToolActivity.class);
        tool.setContent(t);
        mTabHost.addTab(tool);

        // 个人中心tab
        View mUserSetting = inflater.inflate(
                R.layout.common_bottombar_tab_profile, null);

        TabHost.TabSpec userSetting = mTabHost.newTabSpec(
                UserCenterActivity.class.getName()).setIndicator(mUserSetting);
        Intent u = new Intent(this, UserCenterActivity.class);
        userSetting.setContent(u);
        mTabHost.addTab(userSetting);

        // Blocks the patient and community tabs while AUTHSTATE is -1 (not yet verified) or 0
        // (verification pending), showing a toast and moving to tab 2. That nested tab change
        // calls this listener again with the discovery id, which matches neither branch.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId == PatientActivity.class.getName()) {
                    if (BaseApplication.getInstance().mCurrentUser
                            .getAUTHSTATE() == -1) {
                        MyToast.showCustomToast("您的账户尚未认证，故不能进行与患者对话，请去个人中心，点击右上角进行医生认证。");
                        mTabHost.setCurrentTab(2);
                    } else if (BaseApplication.getInstance().mCurrentUser
                            .getAUTHSTATE() == 0) {
                        MyToast.showCustomToast("您的账户正在认证中，请稍等。认证成功后，系统会自动发短信到您的手机中，请注意查收！");
                        mTabHost.setCurrentTab(2);
                    }
                }
                if (tabId == CommunityMainActivity.class.getName()) {
                    if (BaseApplication.getInstance().mCurrentUser
                            .getAUTHSTATE() == -1) {
                        MyToast.showCustomToast("您的账户尚未认证，故不能进行查看医生圈子，请去个人中心，点击右上角进行医生认证。");
                        mTabHost.setCurrentTab(2);
                    } else if (BaseApplication.getInstance().mCurrentUser
                            .getAUTHSTATE() == 0) {
                        MyToast.showCustomToast("您的账户正在认证中，请稍等。认证成功后，系统会自动发短信到您的手机中，请注意查收！");
                        mTabHost.setCurrentTab(2);
                    }
                }
            }
        });

    }

    // 初始化推送
    private void initPush() {
        // Initializes the push SDK, binds this user's USERID as the alias, then turns push on.
        PushManager.getInstance().initialize(this.getApplicationContext());
        // 个推定义别名
        PushManager.getInstance().bindAlias(this,
                BaseApplication.getInstance().mCurrentUser.getUSERID());
        // 打开个推
        PushManager.getInstance().turnOnPush(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the last toast shows the toast and restarts the
        // window, while a press within it finishes the activity. Presses at 0 and 1500 ms exit;
        // presses at 0 and 2500 ms only show the toast twice. The key event is consumed in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        Log.i(getClass().getSimpleName(), "onResume");
        super.onResume();
        // Recomputes every badge each time the activity returns to the foreground.
        refresh();
    }

    @Override
    public void onPause() {
        Log.i(getClass().getSimpleName(), "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i(getClass().getSimpleName(), "onStop");
        super.onStop();
    }

    @Override
    public void onRestart() {
        Log.i(getClass().getSimpleName(), "onRestart");
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        // Stores the logout time in the same shifted-seconds form as the login time; the next
        // onCreate reads it into logout and uploads it.
        MobclickAgent.onKillProcess(getBaseContext());
        Log.i(getClass().getSimpleName(), "onDestroy");
        mLc.setLong(BaseApplication.getInstance().mCurrentUser.getTEL()
                + "logout", System.currentTimeMillis() / 1000 + 8 * 3600);
        // Resets the USERID + "logout_stat" value to 0 on every destroy.
        mLc.setInt(BaseApplication.getInstance().mCurrentUser.getUSERID()
                + "logout_stat", 0);
        super.onDestroy();
    }

    /**
     * Recomputes the patient and community badges and the launcher icon count from
     * application-wide counters, live screen lists or cached files.
     */
    public void refresh() {
        int count = mLc.getInt(BaseApplication
                .getInstance().mCurrentUser.getUSERID() + "ask_msg");
        setFindNotice(count);
        if(BaseApplication.getInstance().mDiscoveryMainActivity != null){
            if(count<=0){
            BaseApplication.getInstance().mDiscoveryMainActivity.mQuestiontCount.setVisibility(View.INVISIBLE);
        }else{
            BaseApplication.getInstance().mDiscoveryMainActivity.mQuestiontCount.setVisibility(View.VISIBLE);
        }
        }
        // Sums getCount over entries with IsRead 0, taken from the live chat list, or from the
        // cached USERID_ptchatlist file when the fragment is null.
        int msgNumForDuiHua = 0;
        if (BaseApplication.getInstance().mPatientChatListFragment != null) {
            for (int i = 0; i < BaseApplication.getInstance().mPatientChatListFragment.mPatientChats
                    .size(); i++) {
                if (BaseApplication.getInstance().mPatientChatListFragment.mPatientChats
                        .get(i).getIsRead() == 0)// 0是未读
                    msgNumForDuiHua += BaseApplication.getInstance().mPatientChatListFragment.mPatientChats
                            .get(i).getCount();
            }
        } else {// 后台未开启时，从文件中取对话列表
            String fileName = BaseApplication.getInstance().mCurrentUser
                    .getUSERID()
                    + "_ptchatlist";
            String content = FileUtils.readTxtFile(getBaseContext(), fileName);
            List<PatientChatListItem> patientChatlistData = new ArrayList<PatientChatListItem>();
            Type type = new TypeToken<List<PatientChatListItem>>() {
            }.getType();
            if (content != null) {
                try {
                    patientChatlistData = mGson.fromJson(content, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // A null parse result ends refresh here, so the patient, community and icon badges
            // keep their old values.
            if (patientChatlistData == null) {
                return;
            }
            for (int i = 0; i < patientChatlistData.size(); i++) {
                if (patientChatlistData.get(i).getIsRead() == 0) {// 0是未读
                    msgNumForDuiHua += patientChatlistData.get(i)
                            .getCount();
                }
            }
        }
        // Example: mNewSFCount 2, mNewTZCount 3 and unread chats counting 4 and 1 give 10, shown
        // as "10" on the patient tab.
        BaseApplication.getInstance().mDuiHuaNoticeCount = BaseApplication
                .getInstance().mNewSFCount
                + BaseApplication.getInstance().mNewTZCount
                + msgNumForDuiHua;
        setPatientNotice(BaseApplication.getInstance().mDuiHuaNoticeCount);


        // Same summing for community chats, from the live activity list or from the
        // USERID-CommunityChatList file.
        int msgNumForQuanZi = 0;
        if (BaseApplication.getInstance().mCommunityMainActivity != null) {
            for (int i = 0; i < BaseApplication.getInstance().mCommunityMainActivity
                    .mCommunityChatListItems.size(); i++) {
                if (BaseApplication.getInstance().mCommunityMainActivity
                        .mCommunityChatListItems.get(i).getIsRead() == 0)// 0是未读
                    msgNumForQuanZi += BaseApplication.getInstance().mCommunityMainActivity
                            .mCommunityChatListItems.get(i).getCount();
            }
        } else {// 后台未开启时，从文件中取对话列表
            String fileName = BaseApplication.getInstance().mCurrentUser
                    .getUSERID()
                    + "-" + "CommunityChatList";
            String content = FileUtils.readTxtFile(getBaseContext(), fileName);
            List<DiscussGroupListItem> CommunitylistData = new ArrayList<DiscussGroupListItem>();
            Type type = new TypeToken<List<DiscussGroupListItem>>() {
            }.getType();
            if (content != null) {
                try {
                    CommunitylistData = mGson.fromJson(content, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (CommunitylistData == null) {
                return;
            }
            for (int i = 0; i < CommunitylistData.size(); i++) {
                if (CommunitylistData.get(i).getIsRead() == 0) {// 0是未读
                    msgNumForQuanZi += CommunitylistData.get(i).getCount();
                }
            }
        }
        BaseApplication.getInstance().mQuanZiNoticeCount = msgNumForQuanZi;
        // Pending invitations add at most 1, whatever mInviteNoticeCount is; for example 5 unread
        // plus 3 invitations shows 6.
        int inviteFlag = 0;
        if (BaseApplication.getInstance().mInviteNoticeCount > 0) {
            inviteFlag = 1;
        }

        setTonghangNotice(BaseApplication.getInstance().mQuanZiNoticeCount + inviteFlag);

        // The launcher icon count leaves out invitations and questions: 10 patient plus 5
        // community gives 15, and a total of 0 removes the icon badge.
        int num = BaseApplication.getInstance().mDuiHuaNoticeCount + BaseApplication
                .getInstance().mQuanZiNoticeCount;
        if (num > 0) {
            ShortcutBadger.with(getApplicationContext()).count(num);
        } else {
            ShortcutBadger.with(getApplicationContext()).remove();
        }

        // When invitations are pending, the live community screen reloads its data.
        if (BaseApplication.getInstance().mInviteNoticeCount > 0) {
            if (BaseApplication.getInstance().mCommunityMainActivity != null) {
                BaseApplication.getInstance().mCommunityMainActivity
                        .refreshData();
            }
        }

    }

    // 未认证提示框
    private AlertView mAlertViewAuth;

    /**
     * This activity receives the click, and onItemClick opens UserAuthenticateActivity for
     * position 0.
     */
    public void alertShowAuthen() {
        mAlertViewAuth = new AlertView("系统提示", "您的账户尚未认证，将会影响您的部分操作，请去个人中心，点击右上角进行医生认证。", "稍后再说", new String[]{"现在就去"},
                null, this, AlertView.Style.Alert, this).setCancelable(false);
        mAlertViewAuth.show();
    }

    // 新版本提示框
    private AlertView mAlertView;

    /**
     * This activity receives the click; onItemClick matches it against mAlertView to continue the
     * update flow.
     */
    public void alertShowNewVersion(String hint) {
        mAlertView = new AlertView("系统提示", hint, "取消", new String[]{"确认"},
                null, this, AlertView.Style.Alert, this).setCancelable(false);
        mAlertView.show();
    }

    /**
     * Asks the server for an update. A status-1 reply leads to the update dialog when the body is
     * non-empty, or to checkAuthentication when it is empty. Any other status ends the start-up
     * chain.
     */
    private void checkNewVersion() {
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {

                Msg msg = new Msg();

                try {
                    msg = getCheck();

                    if (1 != msg.status || null == msg.msg) {
                        return msg;
                    }

                    Type type = new TypeToken<VersionInfo>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        versionInfo = gson.fromJson(msg.msg, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure becomes status 0, so onPostExecute shows nothing and
                        // does not go on to checkAuthentication.
                        msg.status = 0;
                        msg.msg = "版本数据解析失败";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                if (result.status == 1) {// 获取成功
                    if (result.msg != null && !result.msg.isEmpty()) {
                        // Builds the hint from the version number and update notes of the parsed
                        // VersionInfo.
                        String hint = "找到新版本" + versionInfo.getVERSIONNUMBER()
                                + "，下载吗？\n更新信息：" + versionInfo.getUPDATEINFO();
                        alertShowNewVersion(hint);
                    } else {
                        // 接下来的操作，检查是否认证
                        checkAuthentication();
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // 检查新版本
    private Msg getCheck() {
        // Defaults used if the package lookup fails, which yields the parameter "1.1.0".
        String appVersion = "1.0";
        int appCode = 1;
        PackageManager manager = this.getPackageManager();
        Msg msg = new Msg();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = info.versionName; // 版本名
            appCode = info.versionCode; // 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionParam = appCode + "." + appVersion;
        Map<String, String> data = new HashMap<String, String>();
        data.put("version", versionParam);
        // Marks the request as coming from the Android doctor app rather than the patient app.
        data.put("isAndroid", "true");
        data.put("isPatient", "false");

        ApiModel apiModel = new ApiModel();
        msg = apiModel.getCheckNewVersion(data);

        return msg;
    }

    /**
     * Registers the completion receiver, then queues the download with DownloadManager;
     * installation happens later in DownloadCompleteReceiver.
     */
    private void downloadApk(String url) {
        // 注册下载完成广播
        if (receiver == null) {
            receiver = new DownloadCompleteReceiver();
        }
        if (manager == null) {
            manager = (DownloadManager) this
                    .getSystemService(Context.DOWNLOAD_SERVICE);
        }
        this.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
        String dirType = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(dirType);
        // Creates the public Downloads directory when it is missing, so the download has a
        // destination.
        if (!(file.exists() && file.isDirectory())) {
            file.mkdirs();
        }
        // Every download uses the same fixed name, Kidney-Doctor.apk.
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                "Kidney-Doctor.apk");
        // Permits the download over both mobile data and Wi-Fi.
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        down.setVisibleInDownloadsUi(false);
        MimeTypeMap.getSingleton();
        // 设置下载文件后的打开方式
        down.setMimeType("application/vnd.android.package-archive");
        down.setTitle("正在下载掌上肾医新版本");
        // Keeps the system notification visible during the download and after it completes.
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The returned id is not stored; the receiver reads the id from the broadcast instead.
        manager.enqueue(down);
    }

    // 安装apk
    public boolean installApk(String path) {
        // Starts the package installer for a non-empty regular file and returns true; otherwise it
        // returns false without starting anything.
        boolean isSuccess = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            isSuccess = true;
        }
        return isSuccess;
    }

    // 下载的安装包须与当前应用包名相同且签名一致
    private boolean isSignedLikeThisApp(String path) {
        // Reads the archive's signatures without installing it. A null result, missing or empty
        // signatures, or a different package name rejects the archive.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path,
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so both
            // must have the same length and order; if this app's own info cannot be read, the
            // archive is rejected.
            return own.signatures != null
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 文件下载完成广播接收者
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on ACTION_DOWNLOAD_COMPLETE broadcasts.
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // -1 is the fallback when the extra is missing; it matches no download, so the
                // query returns no row.
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                DownloadManager downloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);

                // Filters on both id and successful status, so a failed or unknown download gives
                // an empty cursor and fileName stays null.
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
                query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

                Cursor cursor = downloadManager.query(query);

                String fileName = null;
                if (cursor.moveToFirst()) {
                    fileName = cursor
                            .getString(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
                // 下载未成功时没有文件可安装
                if (fileName == null) {
                    return;
                }

                fileName = fileName.replace("file://", "");
                Log.i("dl", fileName);
                // Verification runs before installApk; an archive that does not match is logged
                // and not installed.
                if (!isSignedLikeThisApp(fileName)) {
                    Log.e("dl", "apk package or signature does not match: " + fileName);
                    return;
                }
                installApk(fileName);
            }
        }

    }

    /**
     * Routes clicks from both dialogs by comparing the source object with the stored AlertView
     * fields.
     */
    @Override
    public void onItemClick(Object o, int position) {
        if (o == mAlertView) {
            // Position 0 starts the update download; -1 skips it but still goes on to the
            // authentication check.
            if (position == 0) {
                // When Method.checkDownloadManage returns false, only an error toast is shown and
                // checkAuthentication is not called.
                if (Method.checkDownloadManage(packageManager, this)) {
                    // Fixed update endpoint on port 8080, sending the same client flags as
                    // getCheck.
                    String url = "http://updates.example:"
                            + String.valueOf(8080)
                            + "/api/fileapi/getnewversion?isAndroid=true&isPatient=false";

                    // The download is only queued here, so the authentication check that follows
                    // runs without waiting for it.
                    downloadApk(url);
                    Log.e("下载地址", url);
                    MyToast.showCustomToast("开始下载");

                    // 接下来的操作，检查是否认证
                    checkAuthentication();
                } else {
                    MyToast.showCustomErrorToast("先启动下载管理器");
                }
            } else if (position == -1) {
                // 接下来的操作，检查是否认证
                checkAuthentication();
            }
        }
        if(o == mAlertViewAuth){
            // Position 0 opens the authentication screen; other positions trigger nothing here.
            if (position == 0) {
                Intent intent = new Intent(this, UserAuthenticateActivity.class);
                startActivity(intent);
            }

        }

    }
}
