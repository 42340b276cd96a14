/*
 * Lets the signed-in user edit their email address; init fills the field with the current user's
 * stored email, and the header's right button calls saveData. saveData checks that the text is
 * non-empty and passes matchEmail, then runs an async task that sends an EMAIL field to
 * ApiModel.updateBasicInfo off the UI thread. On status 1 the in-memory current user gets the new
 * email, is serialized with Gson to a file named by the user ID, and the screen closes; any other
 * status only shows an error toast.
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

public class UserSettingChangeEmailActivity extends BaseActivity{
    private EditText mEtEmailNew;

    /**
     * Holds the input as read in saveData; both the background request and the success handler
     * read this field, not the EditText.
     */
    private String mEmailNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that any view lookups during the base class's
        // creation steps find this screen's views.
        setContentView(R.layout.activity_change_email);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mEtEmailNew=(EditText)findViewById(R.id.change_email_new);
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
        mLayoutHeader.setHeaderTitle("修改邮箱");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("保存");
        // Prefills the stored email, so saving without editing still sends a request with the same
        // value.
        mEtEmailNew.setText(BaseApplication.getInstance().mCurrentUser.getEMAIL());
    }

    private void showLoading(){
        showLoadingMask("加载中...", true);
    }
    private void hideLoading(){
        hideLoadingMask();
    }
    private void saveData(){
        mEmailNew=mEtEmailNew.getText().toString();
        // Empty input skips the format check and the request and goes straight to the enter-email
        // prompt in the else branch.
        if (mEmailNew!=null&&!mEmailNew.equals("")){
            if (!matchEmail(mEmailNew)) {
                MyToast.showInfo("邮箱格式错误",mActivityContext);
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
                        // With a non-null key and a String value, put does not throw here, so the
                        // object always carries EMAIL.
                        js.put("EMAIL",mEmailNew);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mMsg= new ApiModel().updateBasicInfo(js);
                    return mMsg;
                }

                @Override
                protected void onPostExecute(Msg result) {
                    super.onPostExecute(result);
                    hideLoading();
                    // Only status 1 counts as success, and the cached user is changed only after
                    // that, so a failed request leaves the local copy as it was.
                    if (result.status==1){
                        BaseApplication.getInstance().mCurrentUser.update("EMAIL",mEmailNew);
                        Gson gs = new Gson();
                        // Writing the whole user object keeps the on-device copy in step with the
                        // in-memory one after the change.
                        FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
                        MyToast.showSuccess("修改成功", mActivityContext);
                        finish();
                    }else MyToast.showError("修改失败", mActivityContext);
                }
            });

        }else {
            MyToast.showInfo("请输入邮箱",mActivityContext);
        }
    }

}
