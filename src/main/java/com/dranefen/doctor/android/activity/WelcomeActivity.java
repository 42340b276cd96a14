/*
 * Shows a splash screen for about one second, then routes by the application's stored login
 * status. First use goes to the user guide, an unsaved login goes to the login page, and a saved
 * login starts an automatic login request. A background thread counts the wait, reading flags that
 * onPause, onResume and onKeyDown change. The auto-login task reads the saved password and app
 * name before the request and sends the login call in the background. On success it rebuilds the
 * shared current user, saves it, binds push and opens the main tabs; each failure path shows an
 * error and returns to login.
 */
package com.dranefen.doctor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    // Splash screen timer
    private long mDwSplashTime = 1000;

    // Set to true while the activity is paused
    private boolean mBPaused = false;

    // Set to false to end the splash wait early
    private boolean mBSplashActive = true;

    /**
     * Local key-value store used by both the splash routing and auto-login. It is created with the
     * activity object, using the application context.
     */
    private LocalCache mLc = new LocalCache(BaseApplication.getInstance().getApplicationContext());
    /**
     * Hold the password and app name across the async task: they are captured in onPreExecute and
     * written back in onPostExecute after the user object is replaced.
     */
    private String mPwd = "";
    private String mAppname = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);

        // 推送服务的初始化..
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {
        // Splash screen pause time
        Thread splashTimer = new Thread() {
            public void run() {
                try {
                    long ms = 0;
                    // Sleeps in 100 ms steps and counts only the unpaused ones, so with
                    // mDwSplashTime at 1000 it needs ten unpaused steps. Time spent paused makes
                    // the splash longer, and the menu key ends it at once.
                    while (mBSplashActive && (ms < mDwSplashTime)) {
                        sleep(100);
                        // Do not count time while paused
                        if (!mBPaused) {
                            ms += 100;
                        }
                    }

                    // This runs on the timer thread, not the UI thread. Only the SAVED_LOGIN
                    // branch leaves this activity open here, because autoLogin finishes it later.
                    switch (BaseApplication.getInstance().mAppLoginStatus) {
                        case FIRST_USE:
                            // 首次进入程序，跳转至引导界面
                            startActivity(UserGuideActivity.class);
                            finish();
                            break;
                        case SAVED_LOGIN:
                            // 自动登陆
                            autoLogin();
                            break;
                        case UNSAVED_LOGIN:
                            // 未保存用户信息，跳转至登录界面
                            startActivity(LoginActivity.class);
                            finish();
                            break;
                    }

                } catch (Exception e) {
                    // Any exception here sends the user to the login page without finishing this
                    // activity.
                    Log.e("Splash", String.valueOf(e));
                    startActivity(LoginActivity.class);
                }
            }
        };

        splashTimer.start();
    }

    // Event for pause
    public void onPause() {
        super.onPause();
        mBPaused = true;
    }

    // Event for resume
    public void onResume() {
        super.onResume();
        mBPaused = false;
    }

    // Event for intercept keys
    public boolean onKeyDown(int dwKeyCode, KeyEvent evt) {
        super.onKeyDown(dwKeyCode, evt);

        // Returns true for every key, so all key presses are consumed here. Menu ends the splash
        // wait early, and Back kills the whole process instead of only closing this screen.
        switch (dwKeyCode) {
            case KeyEvent.KEYCODE_MENU:
                mBSplashActive = false;
                break;
            case KeyEvent.KEYCODE_BACK:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }

        return true;
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //获取密码,用于赋值
                mPwd = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
                //应用名称
                mAppname = mLc.getString("appName");
            }

            @Override
            protected Msg doInBackground(Void... param) {
                Msg msg = new Msg();

                JSONObject data = new JSONObject();
                try {
                    // Request body: user role 1, the client id from tryGetMAC, and device type 0.
                    // A JSONException is only printed, and the call goes ahead with whatever
                    // fields were set.
                    data.put("USERROLE", 1);
                    data.put("CLIENTID", BaseApplication.getInstance().tryGetMAC(mActivityContext));
                    data.put("DEVICETYPE", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiModel apiModel = new ApiModel();
                msg = apiModel.login(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // Status 1 means the server answered successfully, and result.msg then holds the
                // user as JSON.
                if (result.status == 1) {//服务器请求成功
                    Gson gson = new Gson();
                    Type type;
                    CurrentUser currentUser;
                    try {
                        type = new TypeToken<CurrentUser>() {
                        }.getType();
                        // 解析用户数据
                        currentUser = gson.fromJson(result.msg, type);

                    } catch (Exception e) {
                        e.printStackTrace();
                        result.status = 0;
                        result.msg = "登录失败:数据解析出错";
                        // After a parse failure the error is shown and the user returns to the login page.
                        MyToast.showError(result.msg, mActivityContext);
                        mActivityContext.startActivity(new Intent(mActivityContext, LoginActivity.class));
                        WelcomeActivity.this.finish();
                        return;
                    }

                    // Gson can return null instead of throwing, for example on empty input, so
                    // that case takes the same error route as a parse exception.
                    if (currentUser == null) {
                        result.status = 0;
                        result.msg = "登录失败:数据解析出错";
                        MyToast.showError(result.msg, mActivityContext);
                        mActivityContext.startActivity(new Intent(mActivityContext, LoginActivity.class));
                        WelcomeActivity.this.finish();
                    } else {
                        //存储数据
                        BaseApplication.getInstance().mCurrentUser = currentUser;
                        // 给密码赋值
                        BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPwd);
                        // 用户数据写入文件,方便读取
                        FileUtils.writeTxtFile(mActivityContext, currentUser.getUSERID(), new Gson().toJson(BaseApplication.getInstance().mCurrentUser));

                        // 后台需要绑定账号信息...
                        PushManager.getInstance().turnOnPush(mActivityContext);// 开启推送功能
                        // Push is turned on and the user id is bound as the push alias, so pushes
                        // can be aimed at this user.
                        PushManager.getInstance().bindAlias(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID());// 绑定别名

                        // 保存登录用户的ID,方便现实单个用户的数据
                        mLc.setString("userId", BaseApplication.getInstance().mCurrentUser.getUSERID());
                        // 添加登录的app名称
                        mLc.setString("appName", mAppname);

                        // 进入首页
                        Intent intent = new Intent(mActivityContext, MainTabActivity.class);
                        // The main tabs start before the bookkeeping below, and this activity
                        // finishes only after it.
                        mActivityContext.startActivity(intent);

                        // Reads the count stored under userId + "logout_stat", adds the user's
                        // ISSAMEDEVICE value, and stores the sum under userId + "logout_msg". For
                        // example, a stored 2 plus 1 saves 3.
                        int isSameDeivce = mLc.getInt(mApplication.mCurrentUser.getUSERID() + "logout_stat");
                        isSameDeivce += BaseApplication.getInstance().mCurrentUser.getISSAMEDEVICE();
                        // 需要被存储用户的id
                        mLc.setInt(mApplication.mCurrentUser.getUSERID() + "logout_msg", isSameDeivce);

                        //声明病例的文件存储路径与UserID有关
                        BaseApplication.getInstance().PATH_MEDREC = BaseApplication.getInstance().PATH_BASE + BaseApplication.getInstance().mCurrentUser.getUSERID() + "medrec" + File.separator;

                        //结束当前页面
                        WelcomeActivity.this.finish();
                    }

                } else {// 服务器请求失败...
                    // On a non-success status, result.msg is shown as the error text.
                    MyToast.showError(result.msg, mActivityContext);
                    // 回到登录页
                    Intent intent = new Intent(mActivityContext, LoginActivity.class);
                    mActivityContext.startActivity(intent);
                    //结束当前页面
                    WelcomeActivity.this.finish();
                }
            }
        });
    }
}
