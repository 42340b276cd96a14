/*
 * Changes the signed-in user's password through three fields: current, new and repeated new.
 * saveData checks in order that the current-password field equals the password on the in-memory
 * current user, that both new fields are non-empty, and that they match; the first failed check
 * shows a toast and stops. Only then does an async task send a PASSWORD field to
 * ApiModel.changePwd in the background. On status 1 the new password is set on the current user,
 * the user is serialized with Gson to a file named by the user ID, and the screen closes.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingChangePwdActivity extends BaseActivity {
    private EditText mEtPwdOld,mEtPwdNew,mEtPwdNew2;

    /**
     * Snapshots taken in saveData; the async task reads mPwdNew from here both for the request and
     * for the local update.
     */
    private String mPwdOld,mPwdNew,mPwdNew2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_pwd);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mEtPwdNew=(EditText)findViewById(R.id.change_pwd_new);
        mEtPwdNew2=(EditText)findViewById(R.id.change_pwd_new2);
        mEtPwdOld=(EditText)findViewById(R.id.change_pwd_old);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("修改密码");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("保存");
    }

    private void showLoading(){
        showLoadingMask("加载中...", true);
    }
    private void hideLoading(){
        hideLoadingMask();
    }
    private void saveData(){

        mPwdOld=mEtPwdOld.getText().toString();
        mPwdNew=mEtPwdNew.getText().toString();
        mPwdNew2=mEtPwdNew2.getText().toString();
        // The current password is compared with the cached user's value on the device and is not
        // put into the request body; for example, cached "abc" and typed "abd" show the error
        // toast and send nothing.
        if (!mPwdOld.equals(BaseApplication.getInstance().mCurrentUser.getPASSWORD())){
            MyToast.showInfo("原密码错误",mActivityContext);
            return;
        }

        // Either new field being empty stops here, before the match check, so two empty fields get
        // the enter-password prompt rather than a mismatch message.
        if (mPwdNew==null||mPwdNew.equals("")||mPwdNew2==null||mPwdNew2.equals("")){
            MyToast.showInfo("请输入新的密码",mActivityContext);
            return;
        }
        // The comparison is exact and case-sensitive, so "Abc1" and "abc1" count as different.
        if (!mPwdNew.equals(mPwdNew2)){
            MyToast.showInfo("两次输入的密码不一致",mActivityContext);
            return;
        }
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
            @Override
            protected Msg doInBackground(Void... params) {
                Msg mMsg=new Msg();
                JSONObject js=new JSONObject();
                try {
                    // Only the new password is sent; the old-password check above is never
                    // repeated on this request.
                    js.put("PASSWORD",mPwdNew);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMsg= new ApiModel().changePwd(js);
                return mMsg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoading();
                // Setting the password locally after success means the next change on this device
                // checks the old-password field against the new value.
                if (result.status==1){
                    BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPwdNew);
                    Gson gs = new Gson();
                    // The updated user, including the new password, is written to the file named
                    // by the user ID.
                    FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
                    MyToast.showSuccess("修改成功", mActivityContext);
                    finish();
                }else  MyToast.showError("修改失败",mActivityContext);
            }
        });

    }

}
