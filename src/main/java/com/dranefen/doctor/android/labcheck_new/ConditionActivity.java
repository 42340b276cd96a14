/*
 * Edits a patient's basic condition record: gender, birth date, kidney diagnoses, onset and biopsy
 * dates, creatinine, other diseases, height, weight and dialysis type. When the activity starts
 * with a "patient" extra, initData copies that record into the fields and marks the matching
 * choices in the flag arrays. Pickers, dialogs and the dialysis radio group then update the fields
 * and flags as the user edits. The header save button, or the "保存" choice in the back prompt,
 * calls savedata. savedata compares each field against the loaded record, collects values into a
 * DATA object and hands it to uploadUserInfo, which posts it on a background thread and closes the
 * screen only when the server reports success.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.timepickview.TimePickerView;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnItemClickListener for both AlertViews, and onItemClick tells them apart by
 * comparing references.
 */
public class ConditionActivity extends BaseActivity implements com.example.alertview.OnItemClickListener {
    /**
     * Set by savedata when a field differs from the loaded record and never set back to false, so
     * it stays true after the first save attempt that sets it.
     */
    private Boolean isDataChange = false;
    /**
     * Patient record from the intent; savedata uses it as the baseline for detecting changes.
     */
    private PatientListItem user;

    // 基本信息
    private BootstrapEditText txtGender;
    /**
     * Holds the birth date as a year-month-day string, not an age; savedata converts it to the
     * BIRTHDAY value.
     */
    private BootstrapEditText txtAge;
    private BootstrapEditText txtClinicaldiagnosis;
    private BootstrapEditText txtRenalpathdiag;
    private BootstrapEditText txtDateRenaldiseaseonset;
    private BootstrapEditText txtDateRenalbiopsy;
    private BootstrapEditText txtCrea;
    private BootstrapEditText txtOthers;
    private BootstrapEditText txtHeight;
    private BootstrapEditText txtWeight;
    private RadioGroup isDialysisRg;
    private RadioButton rbNoDialysis;
    private RadioButton rbHemoDialysis;
    private RadioButton rbPeritonealDialysis;
    /**
     * Dialysis code: 0 none, 1 haemodialysis, 2 peritoneal. checkChangeListener keeps it in step
     * with the radio group.
     */
    private Integer isDialysis = 0;

    /**
     * Index into pd of the stored pathology conclusion, passed to the radio picker as its
     * preselection; stays 0 when nothing matches.
     */
    private int checkIndex = 0;

    // 弹出框
    private AlertView sexAlertView;// 性别选择器
    private AlertView HintAlertView;// 保存提示框

    // 时间选择器
    private TimePickerView pvTimeBorn;// 出生日期
    private TimePickerView pvTimeDrt;// 肾病初发时间
    private TimePickerView pvTimeDry;// 肾病穿刺时间

    /**
     * Choices for the clinical diagnosis field; cld_b holds a selected flag for the entry at the
     * same index.
     */
    private String[] cld = {"肾病综合征", "急性肾小球肾炎", "慢性肾小球肾炎", "IgA肾病", "肾功能不全(未透析)", "肾功能衰竭(透析)",
            "狼疮性肾炎", "高血压肾病", "糖尿病肾病", "紫癜肾炎", "乙肝相关性肾炎", "肾盂肾炎", "其他肾病"};
    private boolean[] cld_b = new boolean[cld.length];
    /**
     * Single-choice options for the renal pathology conclusion.
     */
    private String[] pd = {"肾小球微小病变", "系膜增生性肾小球肾炎", "系膜毛细血管性肾小球肾炎", "膜性肾病",
            "局灶性阶段性肾小球硬化", "IgA肾病", "狼疮性肾炎", "紫癜肾炎", "乙肝相关性肾炎", "其他"};
    /**
     * Display names of other diseases. others_clum gives the record column at each index and
     * others_b the selected flag, so the three arrays must keep the same order and length.
     */
    private String[] others = {"高血压", "糖尿病", "红斑狼疮", "过敏性紫癜", "干燥综合症", "系统性硬化",
            "多发性骨髓瘤", "乙型肝炎", "丙型肝炎", "肿瘤病史", "高尿酸血症"};
    private String[] others_clum = {"HYPERTENTION", "DIABETESMELLITUS", "SLE", "HSP", "SS", "SSC",
            "MM", "HBV", "HCV", "TUMOR_CANCER", "HYPERURICEMIA"};
    private boolean[] others_b = new boolean[others.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_condition);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        txtGender = (BootstrapEditText) findViewById(R.id.txtgender);
        txtAge = (BootstrapEditText) findViewById(R.id.txtage);
        txtClinicaldiagnosis = (BootstrapEditText) findViewById(R.id.txtClinicaldiagnosis);
        txtRenalpathdiag = (BootstrapEditText) findViewById(R.id.txtRenalpathdiag);
        txtDateRenaldiseaseonset = (BootstrapEditText) findViewById(R.id.txtDateRenaldiseaseonset);
        txtDateRenalbiopsy = (BootstrapEditText) findViewById(R.id.txtDateRenalbiopsy);
        txtCrea = (BootstrapEditText) findViewById(R.id.txtCrea);
        txtOthers = (BootstrapEditText) findViewById(R.id.txtOthers);
        txtHeight = (BootstrapEditText) findViewById(R.id.txtHeight);
        txtWeight = (BootstrapEditText) findViewById(R.id.txtWeight);
        isDialysisRg = (RadioGroup) findViewById(R.id.isDialysisRg);
        rbNoDialysis = (RadioButton) findViewById(R.id.rbNoDialysis);
        rbHemoDialysis = (RadioButton) findViewById(R.id.rbHemoDialysis);
        rbPeritonealDialysis = (RadioButton) findViewById(R.id.rbPeritonealDialysis);
    }

    // 选择性别
    public void updateUserSex() {
        // Builds a fresh dialog on each call, and onItemClick recognises it by comparing against
        // this field.
        sexAlertView = new AlertView(null, null, null,
                new String[]{"女"}, new String[]{"男"}, this, AlertView.Style.Alert, this)
                .setCancelable(true);
        sexAlertView.show();
    }

    // 是否保存提示框
    public void showSaveHint() {
        HintAlertView = new AlertView("系统提示", "是否保存对该患者的病情修改？",
                "不保存", new String[]{"保存"}, null, mActivityContext, AlertView.Style.Alert, this)
                .setCancelable(true);
        HintAlertView.show();
    }

    /**
     * Both the header back arrow and the system back key open the save prompt instead of leaving
     * directly.
     */
    @Override
    protected void onbackClick() {
        showSaveHint();
    }

    @Override
    public void onBackPressed() {
        showSaveHint();
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        //保存
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savedata();
            }
        });

        txtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserSex();
            }
        });

        // Each date picker opens on the field's current date, or on today when the field is empty.
        // It writes the chosen day back as a year-month-day string, which savedata later converts.
        pvTimeBorn = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTimeBorn.setCancelable(true);
        pvTimeBorn.setTitle("设置出生日期");
        pvTimeBorn.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                txtAge.setText(Time.date2StrYMD(date));
            }
        });

        txtAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dryStr = txtAge.getText().toString();
                if (dryStr.isEmpty()) {
                    pvTimeBorn.setTime(Time.nowDate());
                } else {
                    pvTimeBorn.setTime(Time.str2Date(dryStr));
                }
                pvTimeBorn.show();
            }
        });

        // 肾脏疾病名称
        txtClinicaldiagnosis.setOnClickListener(new CheckBoxClickListener("肾脏疾病名称", cld, cld_b, txtClinicaldiagnosis, mActivityContext));

        // 肾病初发日期
        pvTimeDrt = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTimeDrt.setCancelable(true);
        pvTimeDrt.setTitle("设置肾病初发日期");
        pvTimeDrt.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                txtDateRenaldiseaseonset.setText(Time.date2StrYMD(date));
            }
        });

        txtDateRenaldiseaseonset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String drtStr = txtDateRenaldiseaseonset.getText().toString();
                if (drtStr.isEmpty()) {
                    pvTimeDrt.setTime(Time.nowDate());
                } else {
                    pvTimeDrt.setTime(Time.str2Date(drtStr));
                }
                pvTimeDrt.show();
            }
        });

        // 肾穿刺日期
        pvTimeDry = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTimeDry.setCancelable(true);
        pvTimeDry.setTitle("设置肾穿刺日期");
        pvTimeDry.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                txtDateRenalbiopsy.setText(Time.date2StrYMD(date));
            }
        });

        txtDateRenalbiopsy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dryStr = txtDateRenalbiopsy.getText().toString();
                if (dryStr.isEmpty()) {
                    pvTimeDry.setTime(Time.nowDate());
                } else {
                    pvTimeDry.setTime(Time.str2Date(dryStr));
                }
                pvTimeDry.show();
            }
        });

        // 其他病名称
        txtOthers.setOnClickListener(new CheckBoxClickListener("其他疾病名称", others, others_b, txtOthers, mActivityContext));

        // 透析情况
        isDialysisRg.setOnCheckedChangeListener(checkChangeListener);
    }

    @Override
    protected void init() {
        super.init();

        mLayoutHeader.setHeaderTitle("编辑基本病情");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("保存");

        // Without extras, user stays null and the fields keep their layout defaults.
        if (getIntent().getExtras() != null) {
            user = (PatientListItem) getIntent().getExtras().getSerializable("patient");
            initData();
        }
    }

    /**
     * Copies the patient record into the fields and seeds the selection state that the pickers and
     * savedata rely on: cld_b, checkIndex, others_b and isDialysis. The flag arrays are filled in
     * place rather than replaced.
     */
    private void initData() {
        txtGender.setText(user.getGENDER());
        txtAge.setText(user.getAGE_yymmdd());
        String clinicaldiagnosis = user.getCLINICALDIAGNOSIS();
        if (clinicaldiagnosis != null) {
            txtClinicaldiagnosis.setText(user.getCLINICALDIAGNOSIS());
            //设置选中
            String[] clins = clinicaldiagnosis.split(",");
            // Stored diagnoses are comma-separated names, and each one equal to a cld entry sets
            // that flag. For example, "IgA肾病,狼疮性肾炎" sets cld_b[3] and cld_b[6], and unknown names
            // are ignored.
            for (int i = 0; i < clins.length; i++) {
                for (int j = 0; j < cld.length; j++) {
                    if (clins[i].equals(cld[j])) {
                        cld_b[j] = true;
                    }
                }
            }
        }

        String renalpathdiag = user.getRENALPATHDIAG();
        if (renalpathdiag != null) {
            txtRenalpathdiag.setText(user.getRENALPATHDIAG());
            for (int i = 0; i < pd.length; i++) {
                if (pd[i].equals(renalpathdiag)) {
                    checkIndex = i;
                }
            }
        }
        // The pathology picker is attached here, after checkIndex is known, rather than in
        // initEvents.
        txtRenalpathdiag.setOnClickListener(new RadioClickListener("肾穿刺活检结论", pd, txtRenalpathdiag, mActivityContext, checkIndex));


        // A "-" value marks a missing date, height or weight in the record, and the field is then
        // left empty.
        if (!user.getDATE_RENALDISEASEONSET().equals("-")) {
            txtDateRenaldiseaseonset.setText(user.getDATE_RENALDISEASEONSET_YMD());
        }

        if (!user.getDATE_RENALBIOPSY().equals("-")) {
            txtDateRenalbiopsy.setText(user.getDATE_RENALBIOPSY_YMD());
        }

        // A creatinine of 0 is treated as unset and not shown.
        if (user.getCREA() != 0) {
            txtCrea.setText(user.getCREA()+"");
        }

        // 并发症可能以列名或中文名给出，两者都匹配
        String tempOther = "";
        // Concurrent diseases are space-separated tokens that may be column names or Chinese
        // names, so each token is tried against both lists. For "HBV 高血压" this sets others_b[7]
        // and others_b[0] and shows "乙型肝炎 高血压", in input order.
        String[] other = user.getConcurrent().split(" ");
        int i, j;
        for (i = 0; i < other.length; i++) {

            for (j = 0; j < others_clum.length; j++) {
                if (others_clum[j].equals("" + other[i])) {
                    others_b[j] = true;
                    tempOther += others[j] + " ";
                    break;
                }
            }
            for (j = 0; j < others.length; j++) {
                if (others[j].equals("" + other[i])) {
                    others_b[j] = true;
                    tempOther += others[j] + " ";
                    break;
                }

            }

        }

        // Drops the trailing space added after the last name.
        if (tempOther.length() != 0) {
            txtOthers.setText(tempOther.substring(0, tempOther.length() - 1));
        } else {
            txtOthers.setText("");
        }

        if (!user.getHEIGHT().equals("-")) {
            txtHeight.setText(user.getHEIGHT().toString());
        }
        if (!user.getWEIGHT().equals("-")) {
            txtWeight.setText(user.getWEIGHT().toString());
        }

        // Codes other than 0, 1 and 2 leave every radio button unchecked, while isDialysis keeps
        // the stored code.
        isDialysis = user.getDIALYSIS();
        switch (isDialysis) {
            case 0:
                rbNoDialysis.setChecked(true);
                break;
            case 1:
                rbHemoDialysis.setChecked(true);
                break;
            case 2:
                rbPeritonealDialysis.setChecked(true);
                break;
        }
    }

    // 透析选择
    private RadioGroup.OnCheckedChangeListener checkChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // Maps the checked button back to the dialysis code. Because this is a field initializer,
        // the listener already exists when initEvents registers it.
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            int id = radioGroup.getCheckedRadioButtonId();
            switch (id) {
                case R.id.rbNoDialysis:
                    isDialysis = 0;
                    break;
                case R.id.rbHemoDialysis:
                    isDialysis = 1;
                    break;
                case R.id.rbPeritonealDialysis:
                    isDialysis = 2;
                    break;
            }
        }
    };

    /**
     * Posts the collected changes on a background thread from a newly created cached pool, with a
     * progress dialog shown meanwhile.
     */
    private void uploadUserInfo(final JSONObject dataJsonObject) {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg result = new Msg();
                try {
                    // The patient id is added inside the background step. A JSONException here is
                    // only printed, and the request still goes out.
                    dataJsonObject.put("PATIENTID", mApplication.mPatientIdForCheck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiModel model = new ApiModel();
                result = model.AddOrUpdatePatientInfo(dataJsonObject);
                return result;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // Status 1 means success and the screen closes; otherwise the server message is
                // shown and the user stays on the form.
                if (result.status == 1) {
                    MyToast.showSuccess("保存成功!", mActivityContext);
                    ConditionActivity.this.finish();
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * In the sex chooser, position 0 is "女" and any other position gives "男". In the save prompt,
     * "不保存" falls back to the base back handling and position 0 ("保存") saves.
     */
    @Override
    public void onItemClick(Object o, int position) {

        // -1 为取消按钮
        if (o == sexAlertView && position != -1) {
            String s;
            if (position == 0)
                s = "女";
            else
                s = "男";
            txtGender.setText(s);
        }

        if (o == HintAlertView) {
            if (position == -1) {
                super.onbackClick();
            }
            if (position == 0) {
                savedata();
            }
        }
    }

    /**
     * Builds a DATA object of fields that differ from the loaded record, but both kidney dates and
     * all other-disease flags are always included. It uploads only when isDataChange is set.
     */
    private void savedata() {
        try {
            JSONObject data = new JSONObject();
            JSONObject userJson = new JSONObject();

            String strClinicaldiagnosis = txtClinicaldiagnosis.getText().toString();
            String strRenalpathdiag = txtRenalpathdiag.getText().toString();
            String drtTemp = txtDateRenaldiseaseonset.getText().toString();
            String dryTemp = txtDateRenalbiopsy.getText().toString();

            String bornTemp = txtAge.getText().toString();
            // An empty birth date becomes 0 and is then compared with the stored BIRTHDAY like any
            // other value.
            Long bornLong = bornTemp.isEmpty() ? 0L : Time.strToLong(bornTemp);
            if (user.getBIRTHDAY() != bornLong) {
                userJson.put("BIRTHDAY", bornLong);
                isDataChange = true;
            }

            if (!user.getGENDER().equals(txtGender.getText().toString())) {
                // Stored gender is compared as display text, but the value sent is "m" for "男" and
                // "f" for anything else.
                userJson.put("GENDER", txtGender.getText().toString().equals("男") ? "m" : "f");
                isDataChange = true;
            }
            // Check.checkStr is applied to the stored text before it is compared with the field
            // contents.
            if (!Check.checkStr(user.getCLINICALDIAGNOSIS()).equals(strClinicaldiagnosis)) {
                userJson.put("CLINICALDIAGNOSIS", strClinicaldiagnosis);
                isDataChange = true;
            }
            if (!Check.checkStr(user.getRENALPATHDIAG()).equals(strRenalpathdiag)) {
                userJson.put("RENALPATHDIAG", strRenalpathdiag);
                isDataChange = true;
            }

            // Both dates are sent on every save, as 0 when the field is empty.
            Long drtLong = drtTemp.isEmpty() ? 0L : Time.strToLong(drtTemp);
            userJson.put("DATE_RENALDISEASEONSET", drtLong);

            Long dryLong = dryTemp.isEmpty() ? 0L : Time.strToLong(dryTemp);
            userJson.put("DATE_RENALBIOPSY", dryLong);

            // A result of -1 is skipped, so -1 is never sent as creatinine; any other value is
            // sent when it differs from the stored one.
            Integer creaInt = Check.checkInt(txtCrea.getText().toString().trim());
            if (creaInt != -1 && user.getCREA() != creaInt) {
                userJson.put("CREA", creaInt);
                isDataChange = true;
            }
            // 其他疾病名称
            for (int i = 0; i < others_clum.length; i++) {
                // Every other-disease column is sent as 1 or 0 and marks the data changed, so each
                // save reaches uploadUserInfo even when nothing was edited.
                if (others_b[i]) {
                    userJson.put(others_clum[i], 1);
                } else {
                    userJson.put(others_clum[i], 0);
                }
                isDataChange = true;
            }

            Float intHeight = Check.checkDouble(txtHeight.getText().toString().trim());
            // Only positive height or weight values are considered. A stored "-" compares as 0, so
            // any positive entry is sent in that case.
            if (intHeight > 0) {
                if (Float.valueOf(user.getHEIGHT().equals("-") ? "0" : user.getHEIGHT()) != intHeight) {
                    userJson.put("HEIGHT", intHeight);
                    isDataChange = true;
                }
            }

            Float intWeight = Check.checkDouble(txtWeight.getText().toString().trim());
            if (intWeight > 0) {
                if (Float.valueOf(user.getWEIGHT().equals("-") ? "0" : user.getWEIGHT()) != intWeight) {
                    userJson.put("WEIGHT", intWeight);
                    isDataChange = true;
                }
            }

            if (user.getDIALYSIS()!=isDialysis){
                userJson.put("DIALYSIS", isDialysis);
                isDataChange = true;
            }
            if (isDataChange) {
                data.put("DATA", userJson);
                uploadUserInfo(data);
            }
        } catch (JSONException e) {
            // Either exception is printed and ends the save with no upload and no message to the
            // user.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
