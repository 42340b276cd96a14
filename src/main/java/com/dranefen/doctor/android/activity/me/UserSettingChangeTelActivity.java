/*
 * Changes the signed-in user's phone number in two steps. The send-code button validates the
 * number, asks ApiModel.isExistTelPhone whether it is already registered and, if not, requests an
 * SMS code and starts a countdown on the button. The header's save button re-validates the number,
 * requires a non-empty code and sends both to ApiModel.changeTel. mTel and mCode are set only by
 * the validation methods and read later by the background tasks, so each request uses the values
 * read at its own click. On status 1 the cached user gets the new number, is serialized with Gson
 * to a file named by the user ID, and the screen closes.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingChangeTelActivity extends BaseActivity {
    private EditText mTvTelNew,mTvCode;
    private Button mBtnSendCode;

    /**
     * 重发按钮记数
     */
    private int  mReSendTime=60;
    /**
     * Drives the resend countdown on the main thread: each message lowers the counter, shows it on
     * the disabled button and schedules the next tick one second later. From 60 the first tick
     * shows 59 and the last shows 1; the tick after that resets the counter to 60 and re-enables
     * the button, about 59 seconds after the first tick.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mReSendTime>1){
                mReSendTime--;
                // The first tick disables the button, so a new code cannot be requested until the
                // countdown ends.
                mBtnSendCode.setEnabled(false);
                mBtnSendCode.setText("重发("+mReSendTime+")");
                handler.sendEmptyMessageDelayed(0, 1000);
            }else {
                mReSendTime=60;
                mBtnSendCode.setEnabled(true);
                mBtnSendCode.setText("重发");
            }
        }
    };

    /**
     * Written by validateTel and validateTelAndCode on the UI thread and read by the async tasks
     * started after them.
     */
    private String mTel,mCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_tel);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mBtnSendCode=(Button)findViewById(R.id.change_tel_sendcode);
        mTvTelNew=(EditText)findViewById(R.id.change_tel_new);
        mTvCode=(EditText)findViewById(R.id.change_tel_code);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mBtnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a valid number reaches the registration check; the SMS request and the
                // countdown start from that check's success callback.
                if (validateTel()) isExistTel();
            }
        });
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateTelAndCode()) saveData();
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("修改手机号");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("保存");
    }

    private boolean validateTel(){
        mTel=mTvTelNew.getText().toString();
        // An empty field gets the enter-number prompt before the format check runs.
        if (mTel==null||mTel.equals("")){
            MyToast.showCustomToast("输入手机号");
            return false;
        }
        if (!matchPhone(mTel)) {
            MyToast.showCustomToast("手机号格式不正确");
            return false;
        }
        return true;
    }
    /**
     * 匹配手机号
     * @param phoneNum
     * @return true 匹配 false 不匹配
     */
    private boolean matchPhone(String phoneNum){
        // matches() needs the whole string to fit: either exactly 11 digits, or "+" followed by at
        // least three digits. "12345678901" and "+861" pass, while "1234567890" (10 digits) and
        // "123 4567 8901" fail.
        Pattern pattern=Pattern.compile("(\\d{11})|(\\+\\d{3,})");
        return pattern.matcher(phoneNum).matches();
    }
    private boolean validateTelAndCode(){
        // validateTel reads the field again and reassigns mTel, so the save request uses the
        // number in the field at save time.
        if (validateTel()){
            mCode=mTvCode.getText().toString();
            if (mCode==null||mCode.equals("")) {
                MyToast.showCustomToast("输入验证码");
                return false;
            }
            return true;
        }
        return false;
    }
    private void isExistTel(){
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg mMsg=new Msg();
                Map<String,String>data=new HashMap<String,String>();
                try {
                    // The key names differ between requests ("telPhone" here, "TELPHONE" in
                    // sendSMSCode, "TEL" in saveData) and are sent exactly as written.
                    data.put("telPhone",mTel);
                }catch (Exception e){
                    e.printStackTrace();
                    mMsg.status=0;
                    mMsg.msg="数据读取错误";
                    return mMsg;
                }
                mMsg=new ApiModel().isExistTelPhone(data);
                return mMsg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                if (result.status==1){
                    // msg 为 "true" 表示该手机号已注册
                    if (!result.msg.equals("true")){
                        sendSMSCode();
                        // The countdown starts at once, alongside the SMS request, so the button
                        // stays disabled for the full countdown even if sending the code then
                        // fails.
                        handler.sendEmptyMessage(0);
                    }else MyToast.showError("该手机号已注册!!",mActivityContext);
                }else MyToast.showCustomToast(result.msg);
            }
        });
    }
    private void sendSMSCode(){
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMask("正在发送短信验证码", true);
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg mMsg=new Msg();
                Map<String,String>data=new HashMap<String,String>();
                try {
                    data.put("TELPHONE",mTel);
                }catch (Exception e){
                    e.printStackTrace();
                    mMsg.status=0;
                    mMsg.msg="数据读取错误";
                    return mMsg;
                }
                mMsg=new ApiModel().changeTelSendSmsCode(data);
                return mMsg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                // Success only confirms the send; the code is entered by the user and checked when
                // saveData submits it.
                if (result.status==1){
                    MyToast.showCustomToast("验证码发送成功，请稍候...");
                }else MyToast.showCustomToast(result.msg);
            }
        });
    }
    private void saveData(){
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMask("正在发送数据...", true);
            }
            @Override
            protected Msg doInBackground(Void... params) {
                Msg mMsg=new Msg();
                JSONObject js=new JSONObject();
                JSONObject data=new JSONObject();
                try {
                    // The body is nested as {"DATA":{"TEL":number},"VCODE":code}, with the code
                    // beside the data object rather than inside it.
                    js.put("TEL",mTel);
                    data.put("DATA",js);
                    data.put("VCODE", mCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mMsg= new ApiModel().changeTel(data);
                return mMsg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                // Only status 1 updates the cached user; any other status shows a failure toast
                // and leaves the screen open for another try.
                if (result.status==1){
                    BaseApplication.getInstance().mCurrentUser.setTEL(mTel);
                    Gson gs = new Gson();
                    FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
                    MyToast.showCustomToast("修改成功");
                    // Closing here follows the local update and the file write, so the previous
                    // screen sees the new number in the cached user.
                    finish();
                }else  MyToast.showCustomToast("修改失败");
            }
        });
    }

}
