/*
 * Registration step that collects a password, name, gender, email and SMS code, checks them in
 * validate() and exposes the accepted values through getters. Tapping the send button clears the
 * stored code and requests a new one in the background through ApiModel. On success the returned
 * string is kept in BaseApplication, and validate() compares the typed code against it. Two
 * main-thread Handlers tick once a second: handler locks the send button for a resend delay, and
 * handler_code empties the stored code when its lifetime runs out. The constructor starts both
 * countdowns, so the button begins disabled.
 */
package com.dranefen.doctor.android.activity.register;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.LineEditText;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述 注册-基本信息
 */
public class StepBasicInfo extends RegisterStep implements TextWatcher {

    private LineEditText mEtPwd;
    private LineEditText mEtRePwd;
    private LineEditText mEtName;
    private RadioGroup mRgGender;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private LineEditText mEtEmail;
    /**
     * Set by any text edit and cleared by doNext(); isChange() reports it.
     */
    private boolean mIsChange = true;
    private String mPassword;
    private String mEmail;
    private String mName;
    private String mCode;
    private EditText mEtCode;
    private BootstrapButton mBtnSendCode;
    /**
     * Remaining resend seconds. Starting from 60 the button shows 59 down to 1, then the next tick
     * resets this to 60 and re-enables it.
     */
    private int mReSendTime = 60;
    /**
     * Remaining lifetime of the stored SMS code in seconds. When a tick finds it at 1, the stored
     * code is emptied.
     */
    private int mCodeTime = 300;

    public StepBasicInfo(RegisterActivity activity, View contentRootView) {
        super(activity, contentRootView);
        handler.sendEmptyMessage(0);
        handler_code.sendEmptyMessage(0);
    }

    @Override
    public void initViews() {
        mEtPwd = (LineEditText) findViewById(R.id.password);
        mEtRePwd = (LineEditText) findViewById(R.id.password2);
        mEtName = (LineEditText) findViewById(R.id.name);
        mRgGender = (RadioGroup) findViewById(R.id.gender);
        mRbMale = (RadioButton) findViewById(R.id.male);
        mRbFemale = (RadioButton) findViewById(R.id.female);
        mEtEmail = (LineEditText) findViewById(R.id.email);
        mEtCode = (EditText) findViewById(R.id.code);
        mBtnSendCode = (BootstrapButton) findViewById(R.id.sendcode);
    }

    @Override
    public void initEvents() {
        mEtPwd.addTextChangedListener(this);
        mEtRePwd.addTextChangedListener(this);
        mEtName.addTextChangedListener(this);
        mRbMale.addTextChangedListener(this);
        mRbFemale.addTextChangedListener(this);
        mEtEmail.addTextChangedListener(this);
        mEtCode.addTextChangedListener(this);
        mBtnSendCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the stored code first means an older code stops matching in validate()
                // until the new one arrives.
                BaseApplication.getInstance().mCodeString = "";
                sendSMSCode();
                // mReSendTime was reset to 60 when the previous countdown ended, so this disables
                // the button again and starts a new 59-second countdown.
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void doNext() {
        mIsChange = false;
        mOnNextActionListener.next();
    }

    @Override
    public boolean validate() {
        // 判断所有的信息都输入了，并且有短信验证码才可以提交注册
        if (isNull(mEtCode)) {
            showCustomToast("请输入短信验证码");
            mEtCode.requestFocus();
        } else {
            mCode = mEtCode.getText().toString().trim();
            // The stored value is emptied on each send tap and when handler_code's countdown
            // expires, so a code only passes while it is still live.
            if (!mCode.equals(BaseApplication.getInstance().mCodeString)) {
                showCustomToast("短信验证码不正确");
            } else {
                if (isNull(mEtPwd)) {
                    showCustomToast("请输入密码");
                    mEtPwd.requestFocus();
                } else {
                    String pwd = mEtPwd.getText().toString().trim();
                    // For example, "abc12" (5 characters) is rejected, while "abc123" passes.
                    if (pwd.length() < 6) {
                        showCustomToast("密码不能小于6位");
                        mEtPwd.requestFocus();
                    } else {
                        if (isNull(mEtRePwd)) {
                            showCustomToast("请重复输入一次密码");
                            mEtRePwd.requestFocus();
                        } else {
                            String rePwd = mEtRePwd.getText().toString().trim();

                            if (!pwd.equals(rePwd)) {
                                showCustomToast("两次输入的密码不一致");
                                mEtRePwd.requestFocus();
                            } else {
                                mPassword = pwd;

                                if (isNull(mEtName)) {
                                    showCustomToast("请输入姓名");
                                    mEtName.requestFocus();
                                } else {
                                    String name = mEtName.getText().toString().trim();
                                    mName = name;

                                    if (isNull(mEtEmail)) {
                                        showCustomToast("请输入邮箱");
                                        mEtEmail.requestFocus();
                                    } else {
                                        String mail = mEtEmail.getText().toString().trim();

                                        if (!matchEmail(mail)) {
                                            // A missing ASCII '@' (such as a full-width one) gets
                                            // a specific hint. Any other mismatch gets the generic
                                            // format message.
                                            if (mail.indexOf("@") == -1) {
                                                MyToast.showCustomToast("请输入英文@符号");
                                            } else {
                                                MyToast.showCustomToast("邮箱格式不正确");
                                            }
                                        } else {
                                            mEmail = mail;
                                            return true;
                                        }
                                    }
                                }
                            }
                        }


                    }
                }

            }
        }
        return false;
        }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit marks the step as changed again, even after doNext() has cleared the flag.
        mIsChange = true;
    }

    @Override
    public boolean isChange() {
        return mIsChange;
    }
    
    public String getPassword() {
        return mPassword;
    }
    public String getName() {
        return mName;
    }
    public String getGender() {
        // Returns "f" whenever the male button is not checked, including when neither button is
        // checked.
        return mRbMale.isChecked() ? "m" : "f";
    }

    public String getCode() { return mCode; }

    public String getEmail() {
        return mEmail;
    }




    /**
     * 短信验证码
     *
     */
    private void sendSMSCode() {
        // Posts the task through putAsyncTask. The pre- and post-execute steps run on the UI
        // thread and show and hide the loading mask around the request.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mActivity.showLoadingMask("正在发送短信验证码", true);
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg ret = new Msg();
                Map<String, String> data = new HashMap<String, String>();

                // If reading the phone number throws, the task returns status 0 with an error
                // message and skips the network call.
                try {
                    data.put("TELPHONE",getPhoneNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                    ret.status = 0;
                    ret.msg = "数据读取错误";
                    return ret;
                }

                ret = new ApiModel().regSendSmsCode(data);
                return ret;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                mActivity.hideLoadingMask();
                // Status 1 means the SMS was sent. msg then carries the code as a JSON string,
                // which Gson turns into a plain String.
                if (result.status == 1) {
                    showCustomToast("验证码发送成功，请稍候...");
                    Type type = new TypeToken<String>() {
                    }.getType();
                    Gson gson = new Gson();
                    BaseApplication.getInstance().mCodeString =gson.fromJson(result.msg, type);
                    // Removing the pending tick before posting a new one keeps a single countdown
                    // chain. Two chains would decrement mCodeTime twice per second.
                    handler_code.removeMessages(0);
                    handler_code.sendEmptyMessage(0);
                    // This runs before the queued message is handled on the same thread, so the
                    // first tick lowers a fresh 300 to 299.
                    mCodeTime = 300;
                } else {
                    // On failure the server's message, or the local read-error text, is shown as
                    // is.
                    showCustomToast(result.msg);
                }
            }
        });

    }
    /**
     * Each message re-posts itself one second later while mReSendTime is above 1, updating the
     * button label. The final tick re-enables the button and restores 60 for the next send.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mReSendTime > 1) {
                mReSendTime--;
                mBtnSendCode.setEnabled(false);
                mBtnSendCode.setText("重发(" + mReSendTime + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mReSendTime = 60;
                mBtnSendCode.setEnabled(true);
                mBtnSendCode.setText("重发");
            }
        }
    };
    /**
     * Counts the code lifetime down by re-posting itself every second. On expiry it clears the
     * stored code so validate() rejects it, and resets the counter to 300.
     */
    Handler handler_code = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mCodeTime > 1) {
                mCodeTime--;
                handler_code.sendEmptyMessageDelayed(0, 1000);
            } else {
                mCodeTime = 300;
                BaseApplication.getInstance().mCodeString = "";
            }
        }
    };
   }
