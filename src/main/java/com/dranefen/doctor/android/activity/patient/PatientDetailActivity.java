/*
 * Shows one patient's profile to a doctor, with counts of that patient's drug, lab-check and
 * blood-pressure records and links to screens for each kind of detail. The patient is either
 * fetched from the server by id (type 0) or taken as an object from the intent (type 1); in the
 * second case, when the viewer is not the creator, the name is masked and chat, download and
 * editing are turned off. The record lists live in shared application fields (mPatientIdForCheck,
 * checkObjs, bpList, drugUseList). They are seeded from a cache file kept per doctor and patient,
 * then reloaded by background API calls, and onDestroy writes them back to that file. Downloading
 * the medical record needs a valid email on the doctor's account; otherwise a dialog asks for one,
 * saves it and then retries the download.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.Method;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatActivity;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.DrugInfo;
import com.dranefen.doctor.android.entity.DrugListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.labcheck.BpChartActivity;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck_new.CheckPicAddActivity;
import com.dranefen.doctor.android.labcheck_new.CheckPicRecordActivity;
import com.dranefen.doctor.android.labcheck_new.DrugAddActivity;
import com.dranefen.doctor.android.labcheck_new.PatientMedicalRecordEntity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.popupwindow.PatientDetailPopupWindow;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;
import com.dranefen.doctor.android.view.HandyTextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that the email AlertView built in showAlertView reports its
 * button presses to onItemClick.
 */
public class PatientDetailActivity extends BaseActivity implements OnItemClickListener {

    private LinearLayout pdHuaYancheck, pdDrug, pdBptrend, pdBasicInfo, pdHis, pdWarn, pdSymptom;
    private HandyTextView mHTVChat, mHTVDown;
    public Button mCTVAnalysis;
    private PatientDetailPopupWindow mPopupWindow;
    public String userId;
    public String userNickname;
    /**
     * Stays "0" unless a type 0 launch supplies a "permission" extra; it is forwarded to the chat
     * screen as is.
     */
    public String userPermission = "0";
    private PatientListItem mPtUser;
    private CircleImageView mUserAvatarView;
    private TextView mUsername, mTel, mBasicInfo, mBPCount, mDRUGCount, mCHECKCount;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LinearLayout mRefeshLayout;
    private ImageLoader mImageLoader = new ImageLoader(mActivityContext, 1, 1);
    /**
     * Launch mode from the "type" extra: 0 means only a patient id is known and the profile must
     * be fetched, 1 means a full PatientListItem came with the intent.
     */
    private int mTYPE = 0;
    /**
     * Together with mTYPE it decides visibility. When mTYPE is 1 and this is false, the tel, chat
     * and download views are hidden and the basic-info screen is opened as private.
     */
    private boolean mIsCreator = false;
    /**
     * Set only by the pull-to-refresh handler and cleared only when the check fetch finishes.
     * While it is true, getAllRecordsForAllPatient skips the cache and getAllRecordCheck skips its
     * progress dialog.
     */
    private boolean refresh = false;
    private AlertView mAlertViewExt;//窗口拓展例子
    private EditText etName;//拓展窗口支持的自定义的控件
    private InputMethodManager imm;
    private BaseDialog mDownloadDialog;

    /**
     * Snapshot of this patient's check, BP and drug lists; it is filled as each fetch completes
     * and written out as JSON in onDestroy.
     */
    private PatientMedicalRecordEntity mEntity = new PatientMedicalRecordEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. mTYPE is assigned only in init, so the branch
        // below follows the "type" extra only if init has run by this point; otherwise mTYPE keeps
        // 0 and the profile is fetched by id.
        setContentView(R.layout.activity_patient_detail);
        super.onCreate(savedInstanceState);
        if (mTYPE == 0) {
            getPtInfoFromNet();
        } else if (mTYPE == 1) {
            initData();
        }
        // The drug dictionary is requested on every creation, whatever the launch type.
        getDrugInfo();
    }

    /**
     * Reads the launch extras into fields and sets the initial visibility; the intent must carry
     * extras, because getExtras() is dereferenced directly.
     */
    @Override
    protected void init() {
        super.init();
        // isEditable is an application-wide flag, so it is reset to true on each launch. The type
        // 1 non-creator path and getIsSF may clear it again, which hides the header popup menu.
        BaseApplication.getInstance().isEditable = true;
        mLayoutHeader.setHeaderTitle("详细资料");
        mLayoutHeader.setBackArrow();
        // Uses the count views, so initViews must already have run or these fields are still null.
        mDRUGCount.setText("[加载中...]");
        mCHECKCount.setText("[加载中...]");
        mBPCount.setText("[加载中...]");
        mTYPE = getIntent().getExtras().getInt("type", 0);
        mIsCreator = getIntent().getExtras().getBoolean("isCreator");
        if (mTYPE == 0) {
            userId = getIntent().getExtras().getString("uid");
            userNickname = getIntent().getExtras().getString("nickname");
            // Only type 0 reads "permission"; in type 1 the field keeps its default "0".
            userPermission = getIntent().getExtras().getString("permission");
            mLayoutHeader.setMenuMoreIcon();
        } else if (mTYPE == 1) {
            if (mIsCreator) {
                mHTVChat.setVisibility(View.VISIBLE);
                mHTVDown.setVisibility(View.VISIBLE);
                userNickname = "";
                // Type 1 carries the patient as a Serializable extra under "patient"; mPtUser must
                // not be null, because its id is read right after.
                mPtUser = (PatientListItem) getIntent().getExtras().getSerializable("patient");
            } else {
                mTel.setVisibility(View.INVISIBLE);
                mHTVChat.setVisibility(View.INVISIBLE);
                mHTVDown.setVisibility(View.INVISIBLE);
                userNickname = "";
                mPtUser = (PatientListItem) getIntent().getExtras().getSerializable("patient");
                // Non-creators viewing a passed-in patient get read-only access across the app
                // through the shared flag.
                BaseApplication.getInstance().isEditable = false;
            }
            // userId comes from the passed object here, while type 0 took it straight from the
            // "uid" extra.
            userId = mPtUser.getUSERID();
            // The relation check can still hide the tel, chat and download views and turn editing
            // off after these defaults are applied.
            getIsSF();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRefeshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        // Pull-to-refresh reloads the profile and all three record kinds. The pull is allowed only
        // when mRefeshLayout is scrolled to its top.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRefeshLayout, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // mPatientIdForCheck is set in getAllRecordsForAllPatient and cleared in
                // onDestroy, so no reload starts before a patient has been loaded.
                if (mApplication.mPatientIdForCheck != null) {
                    // Setting refresh first makes the initData → getAllRecordsForAllPatient path
                    // skip its cache handling, so the three record fetches are started only by the
                    // explicit calls below.
                    refresh = true;
                    getPtInfoFromNet();
                    getAllRecordDrug();
                    getAllRecordCheck();
                    getAllRecordBP();
                }
            }
        });
        mHTVChat = (HandyTextView) findViewById(R.id.patient_detail_chat);
        mHTVDown = (HandyTextView) findViewById(R.id.patient_detail_down);
        mCTVAnalysis = (Button) findViewById(R.id.patient_detail_analysis);
        pdBasicInfo = (LinearLayout) findViewById(R.id.patient_detail_basicinfo_layout);
        pdBptrend = (LinearLayout) findViewById(R.id.patient_detail_bptrend_layout);
        pdHuaYancheck = (LinearLayout) findViewById(R.id.patient_detail_huayancheck_layout);
        pdDrug = (LinearLayout) findViewById(R.id.patient_detail_drug_layout);
        pdHis = (LinearLayout) findViewById(R.id.patient_detail_his_layout);
        pdWarn = (LinearLayout) findViewById(R.id.patient_detail_warn_layout);
        pdSymptom = (LinearLayout) findViewById(R.id.patient_detail_symptom_layout);
        mUserAvatarView = (CircleImageView) findViewById(R.id.patient_avatar);
        mUsername = (TextView) findViewById(R.id.patient_name);
        mTel = (TextView) findViewById(R.id.patient_tel);
        mBasicInfo = (TextView) findViewById(R.id.patient_detail_basicinfo_level);
        mBPCount = (TextView) findViewById(R.id.patient_detail_bptrend_level);
        mDRUGCount = (TextView) findViewById(R.id.patient_detail_drug_level);
        mCHECKCount = (TextView) findViewById(R.id.patient_detail_huayan_level);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mHTVChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Every click handler here does nothing until mPtUser is set, either from the
                // intent or after getPtInfoFromNet succeeds.
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, ChatActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("uid", mPtUser.getUSERID());
                    bd.putString("uname", mPtUser.getUSERNAME());
                    bd.putString("uavatar", mPtUser.getPIC());
                    // Marks the chat as opened from a patient profile. The nickname is blank for
                    // type 1 launches, because init sets it to "".
                    bd.putBoolean("isfrompatient", true);
                    bd.putString("nickname", userNickname);//自己给病人备注的昵称
                    bd.putString("permission", userPermission);
                    bd.putString("gender", mPtUser.getGENDER());
                    intent.putExtras(bd);
                    mActivityContext.startActivity(intent);
                }
            }
        });
        mHTVDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    // The email must pass matchEmail before a download is attempted; otherwise the
                    // user is asked for an address, and saveData retries the download after
                    // storing it.
                    if (matchEmail(BaseApplication.getInstance().mCurrentUser.getEMAIL()))
                    {
                        DownloadMRXls();
                    }else
                    {
                        showAlertView();
                    }
                }
            }
        });
        mCTVAnalysis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, com.dranefen.doctor.android.activity.patient.MedicalResultAnalysisActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    intent.putExtra("TYPE", "znzl");
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdBasicInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, PatientBasicInfoActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    // isPrivate is true only for a type 1 non-creator view. For example, mTYPE 1
                    // with mIsCreator false gives true, while mTYPE 0 gives false whatever
                    // mIsCreator holds.
                    intent.putExtra("isPrivate", mTYPE != 1 || mIsCreator ? false : true);
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdBptrend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, BpChartActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdHuaYancheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, LabCheckActivity.class);
                    // The lab-check screen receives the whole PatientListItem rather than only its
                    // id.
                    intent.putExtra("mPtUser", mPtUser);
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdDrug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, PatientHisDrugActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    intent.putExtra("uname", mPtUser.getUSERNAME());
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdHis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, PatientHisDetailActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    intent.putExtra("uname", mPtUser.getUSERNAME());
                    // The history screen is given the RENALFUNC record name and its title, so it
                    // shows the renal function trend.
                    intent.putExtra("recordname", "RENALFUNC");
                    intent.putExtra("title", "肾功能趋势");
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdWarn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, PatientHisWarnActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    intent.putExtra("uname", mPtUser.getUSERNAME());
                    mActivityContext.startActivity(intent);
                }
            }
        });
        pdSymptom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mPtUser != null) {
                    Intent intent = new Intent(mActivityContext, PatientSymptomActivity.class);
                    intent.putExtra("uid", mPtUser.getUSERID());
                    mActivityContext.startActivity(intent);
                }
            }
        });
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens only while the shared isEditable flag is true, so read-only
                // views get no add actions.
                if (BaseApplication.getInstance().isEditable) {
                    // The popup is built once on the first click and reused; later clicks only
                    // show it again.
                    if (mPopupWindow == null) {
                        mPopupWindow = new PatientDetailPopupWindow(mActivityContext, dp2px(130), ViewGroup.LayoutParams.WRAP_CONTENT);
                        mPopupWindow.setOnPtDetailPopupItemClickListner(new PatientDetailPopupWindow.OnPtDetailPopupItemClickListner() {
                            @Override
                            public void onAddHuaYan(View view) {
                                Intent intent = new Intent(mActivityContext, CheckPicAddActivity.class);
                                startActivity(intent);
                            }
                            @Override
                            public void onAddDrug(View view) {
                                startActivity(DrugAddActivity.class);
                            }
                            @Override
                            public void onHis(View view) {
                                startActivity(CheckPicRecordActivity.class);
                            }
                        });
                    }
                    // Anchored under the header's right button, offset by 10 px right and 25 px
                    // down.
                    mPopupWindow.showAsDropDown(mLayoutHeader.getRightBtn(), 10, 25);
                }
            }
        });
    }
    /**
     * Builds the email prompt: a cancel button, one "完成" button and an inflated form holding
     * etName. imm is stored in a field because onItemClick uses it to hide the keyboard.
     */
    private void showAlertView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 属性设置，和支持的自定义控件
        mAlertViewExt = new AlertView("提示", "为了接收病历，请修改你的邮箱！", "取消", null,  new String[]{"完成"}, this, AlertView.Style.Alert, this);
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        etName = (EditText) extView.findViewById(R.id.etName);
        // "未设置" is the placeholder for an unset email; it is not copied into the field, so the
        // user starts from an empty box.
        if (!mApplication.mCurrentUser.getEMAIL().equals("未设置"))
            etName.setText(mApplication.mCurrentUser.getEMAIL());
        // While the keyboard is active and the field has focus, the dialog is raised by 120;
        // otherwise its bottom margin goes back to 0.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {//输入法弹出时上移弹窗
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                boolean isOpen= imm.isActive();
                mAlertViewExt.setMarginBottom(isOpen&&hasFocus ? 120:0);
                System.out.println(isOpen);
            }
        });
        mAlertViewExt.addExtView(extView);//在AlertView中添加拓展布局
        mAlertViewExt.show();
    }
    /**
     * Fills the header from mPtUser, so it runs only after mPtUser is set: either after init (type
     * 1) or after a successful network fetch (type 0).
     */
    private void initData() {
        // A gender of exactly "男" gives the male default avatar and any other value the female
        // one; the default stays visible until the loader shows PIC.
        if (mPtUser.getGENDER().equals("男")) {
            mUserAvatarView.setImageResource(R.drawable.touxiang_m);
        } else {
            mUserAvatarView.setImageResource(R.drawable.touxiang_f);
        }
        mImageLoader.DisplayImage(mPtUser.getPIC(), mUserAvatarView, false, 128, 128);
        // The name falls back in order: username with nickname, nickname alone, username alone,
        // then user id. For example, username "张三" with nickname "老张" shows "张三(老张)".
        if (IsNotNull(userNickname) && IsNotNull(mPtUser.getUSERNAME())) {
            mUsername.setText(mPtUser.getUSERNAME() + "(" + userNickname + ")");
        } else if (IsNotNull(userNickname)) {
            mUsername.setText(userNickname);
        } else if (IsNotNull(mPtUser.getUSERNAME())) {
            mUsername.setText(mPtUser.getUSERNAME());
        } else {
            mUsername.setText(mPtUser.getUSERID());
        }
        // The mask overrides the name chosen above, keeping only the first character. For example,
        // "张三" becomes "张**".
        if (mTYPE == 1 && !mIsCreator) {
            // An empty or missing USERNAME shows "**" alone.
            String maskedName = mPtUser.getUSERNAME();
            mUsername.setText((maskedName != null && maskedName.length() > 0 ? maskedName.subSequence(0, 1) : "") + "**");
            mTel.setVisibility(View.INVISIBLE);
        }
        // Gender and age are written even when the view was hidden, so making it visible later
        // shows current text.
        mTel.setText(mPtUser.getGENDER() + " , " + mPtUser.getAGE());
        // The completeness figure and the record loading both depend on fields of mPtUser, so they
        // come after it is shown.
        refreshBasicInfoUI();
        //请求检查记录血压记录，用药记录
        getAllRecordsForAllPatient();
    }
    /**
     * Counts eight missing basic fields, each shown as "-" or, for CREA, as 0, and shows
     * completeness out of nine.
     */
    private void refreshBasicInfoUI(){
        int count = 0;
        if (mPtUser.getDATE_RENALDISEASEONSET().equals("-"))
            count++;
        if (mPtUser.getDATE_RENALBIOPSY().equals("-"))
            count++;
        if (mPtUser.getConcurrent().equals("-"))
            count++;
        if (mPtUser.getCLINICALDIAGNOSIS().equals("-"))
            count++;
        if (mPtUser.getRENALPATHDIAG().equals("-"))
            count++;
        if (mPtUser.getCREA() == 0)
            count++;
        if (mPtUser.getHEIGHT().equals("-"))
            count++;
        if (mPtUser.getWEIGHT().equals("-"))
            count++;
        // The percentage is rounded. With 3 missing fields it is (9-3)/9.0*100 = 66.67, shown as
        // 67%; with all 8 missing it is 1/9.0*100 = 11.1, shown as 11%; with none missing it shows
        // 100%.
        mBasicInfo.setText(Math.round((9 - count) / 9.0 * 100) + "%");
    }
    /**
     * Fetches the profile by userId on a background thread; the UI is updated in onPostExecute.
     */
    private void getPtInfoFromNet() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                // The request key is "patientId"; the record fetches below use other key
                // spellings.
                data.put("patientId", userId);
                msg = new ApiModel().getPtInfo(data);
                if (1 == msg.status) {
                    Gson gson = new Gson();
                    try {
                        // mPtUser is assigned on the worker thread and read later by initData on
                        // the UI thread in onPostExecute.
                        mPtUser = gson.fromJson(msg.msg, PatientListItem.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.status = 0;
                        msg.msg = "数据加载失败";
                        return msg;
                    }
                    // A server reply that parses to null is turned into a failure, so initData is
                    // not reached with no patient.
                    if(mPtUser == null){
                        msg.status = 0;
                        msg.msg = "数据加载失败";
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // On failure an error mask is shown, and tapping it hides the mask and repeats the
                // whole fetch.
                if (result.status == 0) {
                    showLoadingErrorMask("网络不给力啊\n轻点屏幕重新加载").setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            hideLoadingErrorMask();
                            getPtInfoFromNet();
                        }
                    });
                } else {
                    // On success initData fills the header and goes on to load the records.
                    initData();
                }
            }
        });
    }
    /**
     * Asks the server to produce the medical record file for this one patient; success is judged
     * only by whether a File came back.
     */
    private void DownloadMRXls() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMask("正在下载病历...", true);
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Map<String, String> data = new HashMap<String, String>();
                // The patient list is sent as a JSON array string holding one id. For example,
                // userId "123" becomes ["123"].
                String str = "[\"" + userId + "\"]";

                data.put("pidList", str);
                Log.d("333", str);
                File file = new ApiModel().getMRXlsFile(data);
                Msg msg = new Msg();
                // A null file sets status 0, which leads to the failure toast instead of the
                // success dialog.
                if (file != null) {
                    msg.status = 1;
                } else
                    msg.status = 0;
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                if (result.status == 1) {
                    // The success dialog is rebuilt on each successful download before it is
                    // shown.
                    initDownLoadOk();
                    mDownloadDialog.show();
                } else {
                    MyToast.showCustomToast("病历下载失败!!");
                }
            }
        });
    }

    /**
     * Builds a one-button notice whose OK handler does nothing beyond dismissal; outside touches
     * do not close it.
     */
    private void initDownLoadOk() {
        mDownloadDialog = BaseDialog.getDialog(mActivityContext, "提示", "病历下载成功,已发送到您的邮箱!!", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int which) {

            }
        });
        mDownloadDialog.setCanceledOnTouchOutside(false);

    }
    /**
     * Handles the email AlertView: the keyboard is hidden and the dialog margin reset for any
     * button before the click is examined.
     */
    @Override
    public void onItemClick(Object o,int position){
        //处理AlertView的按钮点击
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0); //强制隐藏键盘
        mAlertViewExt.setMarginBottom(0);
        // Only clicks from this dialog with a position other than -1 are validated; a -1 position
        // closes without saving.
        if (o==mAlertViewExt&&position!=-1) {
            String name = etName.getText().toString().trim();
            if (name != null && !name.equals("")) {//判断是否输入了文字
                if (!matchEmail(name)) {
                    MyToast.showInfo("邮箱格式错误", mActivityContext);
                } else {
                    // A trimmed, non-empty address that passes matchEmail is sent to the server;
                    // an empty one or a badly formed one only gets a toast.
                    saveData(name);//写入数据
                }
            } else {//没有输入邮箱时提示
                MyToast.showInfo("请输入邮箱", mActivityContext);
            }
        }
    }
    /**
     * Persists the shared record lists for the current patient and then clears the patient id, so
     * the cache file outlives this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEntity.setUserId(mApplication.mPatientIdForCheck);
        mEntity.setCheckObjs(mApplication.checkObjs);
        mEntity.setBPObjs(mApplication.bpList);
        mEntity.setDrugList(mApplication.drugUseList);
        Gson gs = new Gson();
        String content = gs.toJson(mEntity);
        // The file name joins the doctor id and the patient id, for example "d1_p9_PatientCheck";
        // getAllRecordsForAllPatient reads the same name.
        String mFileNameOfPatientCheck = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_" + mApplication.mPatientIdForCheck + "_PatientCheck";
        FileUtils.writeTxtFile(mActivityContext, mFileNameOfPatientCheck, content);
        // Clearing the id must come after the file name is built, because the name uses it.
        mApplication.mPatientIdForCheck = null;
    }

    /**
     * Sends the new email to the server. Only on success is the in-memory user changed, the user
     * JSON rewritten to a file named by the user id, and the download retried.
     */
    private void saveData(final String mEmailNew) {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                JSONObject data = new JSONObject();
                try {
                    data.put("EMAIL", mEmailNew);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg = new ApiModel().updateBasicInfo(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    BaseApplication.getInstance().mCurrentUser.update("EMAIL",mEmailNew);
                    Gson gs = new Gson();
                    FileUtils.writeTxtFile(mActivityContext,
                            BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
                    // The download is retried right away, now that the email on the account has
                    // been updated.
                    DownloadMRXls();
                } else {
                    MyToast.showError("修改失败",mActivityContext);
                }
            }
        });
    }

    /**
     * Registers the patient as the current one for the shared record lists, then loads the lists
     * from the cache file or from the server.
     */
    private void getAllRecordsForAllPatient() {

        // All record fetch methods read the patient id from this shared field, not from userId, so
        // it must be set before any of them runs.
        mApplication.mPatientIdForCheck = mPtUser.getUSERID();
        mEntity.setUserId(mApplication.mPatientIdForCheck);
        // During a pull-to-refresh nothing happens here, because the refresh handler has already
        // started all three fetches.
        if (!refresh) {
            String mFileNameOfPatientCheck = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_" + mApplication.mPatientIdForCheck + "_PatientCheck";
            String content = FileUtils.readTxtFile(mActivityContext, mFileNameOfPatientCheck);
            if (content != null) {
                Type type = new TypeToken<PatientMedicalRecordEntity>() {
                }.getType();

                try {
                    Gson gson = new Gson();
                    mEntity = gson.fromJson(content, type);
                    new JSONObject(content).get("CheckObjs");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mEntity == null) {
                    mEntity = new PatientMedicalRecordEntity();
                }
                // Cached lists replace the shared ones, so the counts show at once, before any
                // network reply.
                mApplication.bpList = mEntity.getBPObjs();
                mApplication.drugUseList = mEntity.getDrugList();
                mApplication.checkObjs = mEntity.getCheckObjs();

                refreshUI();
                // Each kind is fetched only when its cached list is empty. For example, a cache
                // with BP records but no drugs triggers only the drug fetch.
                if (Method.getRecordSize(mApplication.checkObjs, 0) <= 0)
                    getAllRecordCheck();
                if (mApplication.bpList.size() <= 0)
                    getAllRecordBP();
                if (mApplication.drugUseList.size() <= 0)
                    getAllRecordDrug();
            } else {
                // Without a cache file, all three kinds are fetched.
                getAllRecordBP();
                getAllRecordCheck();
                getAllRecordDrug();
            }
        }
    }
    /**
     * Loads the general drug dictionary into the shared drugDataList, on its own new thread pool
     * instead of through putAsyncTask.
     */
    private void getDrugInfo(){
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().GetDrugInfo(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DrugInfo>>() {
                    }.getType();
                    // The parsed dictionary replaces any earlier one; a failed request leaves the
                    // old value and shows the server message.
                    mApplication.drugDataList = gson.fromJson(result.msg, type);
                    if (mApplication.drugDataList != null && mApplication.drugDataList.size() == 0) {
                    }
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
    /**
     * Reloads every lab-check category for the current patient. This fetch also ends a
     * pull-to-refresh.
     */
    private void getAllRecordCheck() {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The modal progress dialog is used only for normal loads; during a pull the
                // refresh header already shows progress.
                if (!refresh)
                    startProgressDialog("获取数据...");
                mCHECKCount.setText("加载中...");
                // Existing category lists are emptied in place before the request; null slots are
                // skipped.
                for (int i = 0; i < mApplication.checkObjs.length; i++) {
                    if(mApplication.checkObjs[i] != null)
                        ((List) mApplication.checkObjs[i]).clear();
                }

            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                Map<String, String> requestData = new HashMap<String, String>();
                // Unlike the BP fetch, no RECORDNAME is sent, and the reply is read field by field
                // below.
                requestData.put("PATIENTID", mApplication.mPatientIdForCheck);
                msg = new ApiModel().getAllMedicalRecord(requestData);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // refreshComplete and the reset of refresh happen only here, so the pull indicator
                // stops when the check fetch returns, even if the BP or drug fetch is still
                // running.
                mPtrFrameLayout.refreshComplete();
                refresh = false;
                if (result.status == 1) {
                    try {
                        // Slot i of checkObjs matches checkEngName[i] and the entity class named
                        // by getClsName(i), so checkObjs needs at least as many slots as
                        // checkEngName. An exception stops the loop and leaves the later slots
                        // cleared.
                        for (int i = 0; i < CheckUtils.checkEngName.length; i++) {
                            String jsonArr = Case.getValueByField(result.msg, CheckUtils.checkEngName[i]);
                            String clsName = "com.dranefen.doctor.android.entity." + CheckUtils.getClsName(i);
                            // An empty field leaves that slot as the list emptied in onPreExecute.
                            if (!jsonArr.isEmpty())
                                mApplication.checkObjs[i] = Case.fromJsonArray(jsonArr, clsName);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The snapshot and the count are updated even if parsing stopped early.
                    mEntity.setCheckObjs(mApplication.checkObjs);
                    mCHECKCount.setText(Method.getRecordSize(mApplication.checkObjs,0) + "");
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Reloads the patient's blood-pressure records, parsed from the BPRECORD field as
     * BloodPressure entities.
     */
    private void getAllRecordBP() {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The shared list is cleared first, so an empty field or a parse error leaves a
                // count of 0.
                mApplication.bpList.clear();
                mBPCount.setText("加载中...");
            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                Map<String, String> requestData = new HashMap<String, String>();
                requestData.put("PATIENTID", mApplication.mPatientIdForCheck);
                // Asks the shared medical-record endpoint for the BPRECORD kind only.
                requestData.put("RECORDNAME", "BPRECORD");
                msg = new ApiModel().getAllMedicalRecord(requestData);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    try {
                        String jsonArr = Case.getValueByField(result.msg, "BPRECORD");
                        String clsName = "com.dranefen.doctor.android.entity.BloodPressure";
                        // A non-empty array replaces the list object itself rather than refilling
                        // the cleared one.
                        if (!jsonArr.isEmpty())
                            mApplication.bpList = Case.fromJsonArray(jsonArr, clsName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    mEntity.setBPObjs(mApplication.bpList);
                    mBPCount.setText(mApplication.bpList.size() + "");
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Reloads the patient's drug-use list from the drug list endpoint.
     */
    private void getAllRecordDrug() {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared before the request, so a failed request also leaves the list empty.
                mApplication.drugUseList.clear();
                mDRUGCount.setText("加载中...");

            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                // This endpoint takes the key "patientID", which differs from the "PATIENTID" used
                // by the record endpoint.
                data.put("patientID", mApplication.mPatientIdForCheck);
                msg = new ApiModel().getDrugList(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    Type type = new TypeToken<List<DrugListItem>>() {
                    }.getType();
                    try {
                        Gson gson = new Gson();
                        // A parse error keeps the list cleared in onPreExecute. A null result
                        // keeps it as well.
                        List<DrugListItem> drugs = gson.fromJson(result.msg, type);
                        if (drugs != null)
                            mApplication.drugUseList = drugs;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The snapshot and the count always follow the shared list, whether it was
                    // replaced or left cleared.
                    mEntity.setDrugList(mApplication.drugUseList);
                    mDRUGCount.setText(mApplication.drugUseList.size() + "");
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Counts are redrawn from the shared lists each time the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * Shows only the current sizes of the shared lists and does not fetch; check records are
     * counted with Method.getRecordSize over all categories from index 0.
     */
    private void refreshUI() {
        mDRUGCount.setText(mApplication.drugUseList.size() + "");
        mCHECKCount.setText(Method.getRecordSize(mApplication.checkObjs,0)+"");
        mBPCount.setText(mApplication.bpList.size() + "");
    }

    /**
     * Asks whether the doctor has a relation to this patient; it is called only for type 1
     * launches.
     */
    private void getIsSF() {
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... arg0) {
                Msg msg = new Msg();
                Map<String, String> requestData = new HashMap<String, String>();
                // The patient is identified by userId under the key "PID".
                requestData.put("PID", userId);
                msg = new ApiModel().isSFRelationForDoc(requestData);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    // Contact features stay on only when the server answers exactly "true" and the
                    // viewer is the creator; a status other than 1 leaves the visibility set by
                    // init.
                    if (result.msg.equals("true") && mIsCreator) {
                        mHTVChat.setVisibility(View.VISIBLE);
                        mHTVDown.setVisibility(View.VISIBLE);
                    } else {
                        // A creator without the relation loses the tel, chat and download views
                        // and editing, the same as a non-creator.
                        mTel.setVisibility(View.INVISIBLE);
                        mHTVChat.setVisibility(View.INVISIBLE);
                        mHTVDown.setVisibility(View.INVISIBLE);
                        BaseApplication.getInstance().isEditable = false;
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

}
