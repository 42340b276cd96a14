/*
 * Edits two free-text profile fields, the resume and the specialty, prefilled from the current
 * user. A shared TextWatcher sets mIsChanged, so pressing back with unsaved edits shows a
 * save-or-discard dialog. Saving sends both fields through ApiModel.updateAdvInfo. On success the
 * worker thread updates the in-memory user and its JSON file, then the UI shows a toast and
 * closes. mIsLoading, set for the length of an upload, blocks repeat taps on the header button and
 * suppresses the back prompt.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人简介设置界面
 */
public class UserSettingJJActivity extends BaseActivity implements TextWatcher {
    private EditText mJianliEdit;//简介
    private EditText mTechangEdit;//特长
    /**
     * mJL and mTC are snapshots taken in onPreExecute on the UI thread, so the worker thread reads
     * fixed values.
     */
    private String mJL;//简介
    private String mTC;//特长
    /** 判断是否有改变，有改变返回时提示保存  */
    private boolean mIsChanged = false;
    /** 是否在数据传输状态  */
    private boolean mIsLoading = false;
    /** 返回提示对话框 */
    private BaseDialog mBackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_usersetting_jj);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mJianliEdit = (EditText)findViewById(R.id.jj_jl_edit);//简介
        mTechangEdit = (EditText) findViewById(R.id.jj_tc_edit);//特长
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while an upload is running are ignored, because onPreExecute sets
                // mIsLoading.
                if (!mIsLoading) {
                    updateAdvInfo();
                }
            }
        });
        // Both boxes share one watcher, so an edit to either marks the screen as changed.
        mJianliEdit.addTextChangedListener(this);
        mTechangEdit.addTextChangedListener(this);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("个人简介");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("保存");

        // Fills the boxes before mIsChanged is reset below, so text placed by loadData does not
        // count as an edit.
        loadData();

        //返回弹出对话框初始化
        initBackDialog();
        //改变值置空
        mIsChanged = false;
    }

    @Override
    protected void onbackClick() {
        // While an upload runs, back skips the prompt and goes straight to the base handling.
        if (mIsChanged&&!mIsLoading) {
            mBackDialog.show();
        } else {
            super.onbackClick();
        }
    }
    /**
     * 加载数据信息
     */
    private void loadData(){
       //初始化数据-个人简历同特长
        String jl = BaseApplication.getInstance().mCurrentUser.getINDIVIDUALRESUME();
        String tc = BaseApplication.getInstance().mCurrentUser.getSPECIALTY();
        // The "未设置" placeholder stored on the user leaves the box empty instead of showing it as
        // text.
        if(!jl.equals("未设置")){mJianliEdit.setText(jl);}
        if(!tc.equals("未设置")){mTechangEdit.setText(tc);}
    }

    /**
     * 更新简介信息
     */
    private void updateAdvInfo() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //界面显示加载
                showLoadingMask("正在提交...", true);
                // Set here and cleared in onPostExecute, bracketing the whole request.
                mIsLoading = true;
                mTC = mTechangEdit.getText().toString().trim();
                mJL = mJianliEdit.getText().toString().trim();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                //拼接需要服务器保存的信息数据
                JSONObject data = new JSONObject();
                try {
                    // Both fields are always sent together, even if only one changed or one is
                    // empty.
                    data.put("INDIVIDUALRESUME", mJL);
                    data.put("SPECIALTY", mTC);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.status = 0;
                    msg.msg = "数据读取错误";
                    return msg;
                }
                //调用接口更新服务端用户信息数据
                ApiModel api = new ApiModel();
                msg = api.updateAdvInfo(data);

                //同时更新缓存的数据
                if (msg.status != 0) {
                    BaseApplication.getInstance().mCurrentUser.setINDIVIDUALRESUME(mJL);
                    BaseApplication.getInstance().mCurrentUser.setSPECIALTY(mTC);
                    Gson gs = new Gson();
                    FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                // The changed flag that follows survives only a failed save (true && status 0), so
                // back still prompts; any success clears it.
                super.onPostExecute(result);
                //隐藏加载界面
                hideLoadingMask();
                //恢复初始化改变状态
                mIsChanged = mIsChanged && result.status == 0;
                mIsLoading = false;
                //验证提交是否成功
                if(result.status == 0){
                    // On failure the message is shown and the screen stays open for another try.
                    MyToast.showInfo(result.msg, mActivityContext);
                }else{
                    //成功提示
                    MyToast.showCustomToast("保存成功");
                    //保存后关闭页面
                    finish();
                }
            }

        });
    }

    //返回对话框初始化
    private void initBackDialog() {
        mBackDialog = BaseDialog.getDialog(this, "提示", "内容已经修改，是否保存?", "保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the same upload as the header button, without the mIsLoading check made
                // there.
                updateAdvInfo();
            }
        }, "放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 信息输入改变监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, including deleting text or typing and then undoing it, leaves the flag true
        // until a save succeeds.
        mIsChanged = true;
    }
    @Override
    public void afterTextChanged(Editable s) {

    }
}
