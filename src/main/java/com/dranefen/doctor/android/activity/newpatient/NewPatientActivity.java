/*
 * Form for a doctor to create a patient from a name, phone, gender, birthday and area. The
 * birthday comes from a date picker, and the area is read from the shared mArea field whenever the
 * screen resumes. OK checks the name and phone, then posts them as a JSON "DATA" object in the
 * background. On success it reads the new PATIENTID, may first show a points dialog, then opens
 * CreatePatientTipsActivity and finishes. mArea is cleared on create and after a successful save,
 * so a stale area does not carry over.
 */
package com.dranefen.doctor.android.activity.newpatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.pedant.SweetAlert.KpointAlertDialog;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.timepickview.TimePickerView;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.AreaSelectedActivity;
import com.dranefen.doctor.android.entity.HttpPostOk;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPatientActivity extends BaseActivity 
{
    private BootstrapButton mOKBtn;
    private TimePickerView mTPVBirthday;

    private BootstrapEditText mName;
    private BootstrapEditText mTel;
    private BootstrapEditText mCity;
    private BootstrapEditText mBirthday;

    private RadioButton mMale;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Cleared before the layout is set, so the first onResume shows an empty city field rather
    	// than an area picked earlier.
    	BaseApplication.getInstance().mArea = "";
        setContentView(R.layout.activity_newpatient);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        mName = (BootstrapEditText) findViewById(R.id.creatept_name);
        mTel = (BootstrapEditText) findViewById(R.id.creatept_tel);
        mBirthday = (BootstrapEditText) findViewById(R.id.creatept_age);
        mCity = (BootstrapEditText) findViewById(R.id.creatept_city);
        mMale = (RadioButton) findViewById(R.id.creatept_male);
        mOKBtn = (BootstrapButton) findViewById(R.id.creatept_ok_btn);
    }

    @Override
    protected void initEvents()
    {
        super.initEvents();
        mBirthday.setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Preloads the picker with whatever date the field currently shows, then opens
                    // it.
                    mTPVBirthday.setTime(Time.str2Date(mBirthday.getText().toString()));
                    mTPVBirthday.show();
                }
            }
        );

        mCity.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This activity is not told the choice directly; onResume copies
                // mApplication.mArea into the city field when the screen comes back.
                startActivity(AreaSelectedActivity.class);
            }
        });

        mOKBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String mNameString = mName.getText().toString().trim();
                final String mGenderString;
                // Gender defaults to "f" whenever the male button is not checked.
                if (mMale.isChecked())
                {
                    mGenderString = "m";
                }
                else
                {
                    mGenderString = "f";
                }

                Long mBirthdayLong = Time.strToLong(mBirthday.getText().toString());
                final String mAreaString = mCity.getText().toString().trim();
                // Only an empty name is rejected; area and birthday are sent even when blank.
                if (mNameString.length() <= 0)
                {
                    MyToast.showCustomToast("请填写患者姓名！");
                    return;
                }

                final String mTelString = mTel.getText().toString().trim();
                final String s = mGenderString;
                final Long mBirthdayLong1 = mBirthdayLong;
                // Requires 11 digits starting with 1 and a second character from the class; for
                // example 13812345678 passes, while 12812345678 fails on its second digit.
                Pattern p = Pattern.compile("^(1[3,4,5,7,8])\\d{9}$");
                if (p.matcher(mTelString).matches() == false)
                {
                    MyToast.showCustomErrorToast("手机号格式错误");
                    return;
                }

                new AsyncTask<Void, Void, Msg>()
                {
                    @Override
                    protected void onPreExecute()
                    {
                        super.onPreExecute();
                    }

                    @Override
                    protected Msg doInBackground(Void... voids) 
                    {
                        Msg msg = new Msg();

                        JSONObject data = new JSONObject();
                        JSONObject dataSend = new JSONObject();
                        // A JSONException is only logged, and the request is still sent with
                        // whatever keys were added.
                        try 
                        {
                            data.put("USERNAME", mNameString);
                            data.put("TEL", mTelString);
                            data.put("AREA", mAreaString);
                            data.put("BIRTHDAY", mBirthdayLong1);
                            data.put("GENDER", s);
                            dataSend.put("DATA", data);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        msg = new ApiModel().NewPatientByDoctor(dataSend);
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(Msg msg)
                    {
                        super.onPostExecute(msg);

                        // On success msg.msg is read twice: once as a JSONObject for PATIENTID,
                        // and once through Gson as HttpPostOk for the optional KPOINTINFO.
                        if (msg.status == 1)
                        {
                            try
                            {
                                JSONObject mJsonObject = new JSONObject(msg.msg);
                                // A missing PATIENTID throws a JSONException, which is caught
                                // below, so no screen opens and the form is not cleared.
                                mUserId = mJsonObject.getString("PATIENTID");
                                final Intent intent = new Intent(NewPatientActivity.this, CreatePatientTipsActivity.class);
                                intent.putExtra("userid", mUserId);

                                HttpPostOk curScoreBase = new HttpPostOk();

                                Gson gson = new Gson();
                                Type type = new TypeToken<HttpPostOk>() {}.getType();
                                curScoreBase = gson.fromJson(msg.msg, type);

                                // The tips screen is opened from the points dialog, or directly
                                // if the reply has no KPOINTINFO.
                                if (curScoreBase.getKPOINTINFO() != null) {
                                    int curScore = curScoreBase.getKPOINTINFO().getVALUE();
                                    String showText = curScoreBase.getKPOINTINFO().getINFO();
                                    // A positive point value picks dialog style 0 and zero or less
                                    // picks 1; for example VALUE 5 gives 0 and VALUE 0 gives 1.
                                    int alertType = 1;
                                    if (curScore > 0) {
                                        alertType = 0;
                                    } else {
                                        alertType = 1;
                                    }

                                    new KpointAlertDialog(mActivityContext, alertType).setTitleText(showText).setConfirmClickListener(new KpointAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(KpointAlertDialog sweetAlertDialog)
                                        {
                                            // With the dialog, leaving this screen waits until the
                                            // user confirms.
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                            .show();
                                } else {
                                    startActivity(intent);
                                    finish();
                                }

                                // Runs right after navigation is started or the dialog is shown,
                                // so the form is emptied either way; the city field is refreshed
                                // from mArea on the next onResume.
                                mName.setText("");
                                mTel.setText("");
                                mBirthday.setText("");
                                mApplication.mArea = "";
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else 
                        {
                            // Any non-1 status shows the server's message text as an error.
                            MyToast.showError(msg.msg, mActivityContext);
                        }
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });
    }

    @Override
    protected void init()
    {
        super.init();
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("新建患者");
        
        // Built in init and used by the birthday click handler, so it must exist before that field
        // can be tapped.
        mTPVBirthday = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        mTPVBirthday.setCancelable(true);
        mTPVBirthday.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date)
            {
                // Writes the chosen date in year-month-day form, the text that Time.strToLong
                // converts on submit.
                mBirthday.setText(Time.date2StrYMD(date));
            }
        });
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        // Runs on every return to this screen, including the return from AreaSelectedActivity, so
        // the field shows the latest shared area.
        mCity.setText(mApplication.mArea);
    }
}
