/*
 * Lets the user choose a province and then a hospital, and saves the hospital to the current
 * user's profile. Provinces come from a string-array resource and are shown in a list dialog. Each
 * province's hospital list is read from the application-wide mHospital map, or fetched from the
 * server and stored there when the province has no entry, and it then backs the autocomplete box.
 * The save button accepts only a hospital picked from the dropdown (tracked in mSelectedHos) that
 * differs from the user's current one. On success it updates the in-memory user, rewrites the
 * user's JSON file and closes.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.SYGACArrayAdapter;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.LineEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 医院界面
 */
public class UserSettingHospitalActivity extends BaseActivity implements View.OnClickListener, SimpleListDialog.OnSimpleListItemClickListener {
    /**
     * Holds the chosen province; getProv reads its trimmed text, and that text is the key into the
     * application's hospital map.
     */
    private LineEditText mProvLineEditText;
    private AutoCompleteTextView mHosAutoCompleteTextView;
    /**
     * Reloaded from the resource on every province click; onItemClick indexes it by the list
     * position.
     */
    private String[] mDocHosProvs;
    //判断是否有改变，有改变返回时提示保存
    private boolean mIsChanged = false;
    //是否在数据传输状态
    private boolean mIsLoading = false;

    /**
     * mProv and mHos are trimmed snapshots of the two fields, taken on save and again in
     * onPreExecute; doInBackground sends mHos.
     */
    private String mProv;
    private String mHos;

    /**
     * Text of the last dropdown item the user tapped; empty means nothing has been picked since
     * the last province change or save, which makes the save check fail.
     */
    private String mSelectedHos = "";

    //返回提示对话框
    private BaseDialog mBackDialog;
    /**
     * A new dialog is built on every province click and replaces this reference.
     */
    private SimpleListDialog mSimpleListDialog;

    /**
     * The list that currently feeds the hospital autocomplete adapter, taken from the
     * application's map for the current province.
     */
    private List<String> mHospitalAll = new ArrayList<>();

    /**
     * Records which field opened the list dialog; onItemClick acts only when it is R.id.prov.
     */
    private int currFocusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of super.onCreate, so it is in place before anything the base
        // class runs from there.
        setContentView(R.layout.activity_usersetting_hos);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mProvLineEditText = (LineEditText) findViewById(R.id.prov);
        mHosAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.hos);

    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mProvLineEditText.setOnClickListener(this);
        mHosAutoCompleteTextView.setOnClickListener(this);

        mHosAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembering the tapped item lets save tell a picked hospital from typed text.
                Object item = parent.getItemAtPosition(position);
                mHosAutoCompleteTextView.setText((String) item);
                mSelectedHos = (String) item;
            }
        });

        mHosAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the dropdown on every touch, so the list shows without typing; returning
                // false lets the normal touch handling (focus, cursor, click) still run.
                mHosAutoCompleteTextView.showDropDown();
                return false;
            }
        });

        //保存按钮监听
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProv = mProvLineEditText.getText().toString().trim();
                mHos = mHosAutoCompleteTextView.getText().toString().trim();

                int count = mHosAutoCompleteTextView.getThreshold();
                // Checks run in order and stop at the first failure. For example, province set and
                // "Foo" typed without tapping an item: mSelectedHos is "", so the third branch
                // shows its toast.
                if (mProv.length() == 0) {//验证选择省市对象
                    MyToast.showCustomToast("您未选择省市!!");
                } else if (mHos.length() == 0) {//验证选择医院对象
                    MyToast.showCustomToast("您未选择医院!!");
                }  else if (!mHos.equals(mSelectedHos.trim())) {//需要通过点击选择，而不是输入
                    MyToast.showCustomToast("您需要点击选择医院，而不是直接输入!!");
                }//验证医院是否改变，若改变则保存
                else if (!mHos.equals(BaseApplication.getInstance().mCurrentUser.getHOSPITAL())) {
                    // Cleared before the upload, so a further save needs a fresh pick from the
                    // dropdown.
                    mSelectedHos = "";
                    updateAdvInfo();
                }
            }
        });

    }


    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("医院");

        mLayoutHeader.setBackArrow();
        //设置标题栏右侧为保存按钮，监听在initEvent中生成
        mLayoutHeader.setRightBtnText("保存");

        loadData();

        //返回弹出对话框初始化
        initBackDialog();
        //改变值置空
        mIsChanged = false;
    }


    //返回按键处理
    @Override
    protected void onbackClick() {
        // Prompts only when there are unsaved changes and no upload is running; otherwise the base
        // back handling runs.
        if (mIsChanged && !mIsLoading) {
            mBackDialog.show();
        } else {
            super.onbackClick();
        }
    }

    private void loadData() {
    }

    private void updateAdvInfo() {
        // Runs through the base class's putAsyncTask; onPreExecute and onPostExecute touch views,
        // and doInBackground does the network call.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //界面显示加载
                showLoadingMask("正在提交...", true);
                // Reading the fields on the UI thread gives doInBackground a fixed value to send.
                mProv = mProvLineEditText.getText().toString().trim();
                mHos = mHosAutoCompleteTextView.getText().toString().trim();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                //拼接需要服务器保存的信息数据
                JSONObject data = new JSONObject();
                try {
                    // Only the HOSPITAL key is sent; the province is not part of the request.
                    data.put("HOSPITAL", mHos);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.status = 0;
                    msg.msg = "数据读取错误";
                    return msg;
                }
                //调用接口更新服务端用户信息数据
                ApiModel api = new ApiModel();
                // The returned Msg replaces the local one; status 0 means failure and any other
                // value is treated as success.
                msg = api.updateAdvInfo(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                //隐藏加载界面
                hideLoadingMask();
                //恢复初始化改变状态
                mIsChanged = false;
                mIsLoading = false;
                //验证提交是否成功
                if (result.status == 0) {
                    // On failure the server message is shown and the screen stays open so the user
                    // can retry.
                    MyToast.showInfo(result.msg, mActivityContext);
                } else {
                    //成功提示
                    MyToast.showCustomToast("保存成功");
                    //更新数据,同时更新缓存的数据
                    BaseApplication.getInstance().mCurrentUser.setHOSPITAL(mHos);
                    Gson gs = new Gson();
                    // Persists the whole updated user as JSON through FileUtils, keyed by the
                    // user's ID, so the cached copy matches the server.
                    FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
                    finish();
                }
            }

        });
    }

    //返回对话框初始化
    private void initBackDialog() {
        // "Save" reruns the same upload as the header button; "Discard" closes the dialog and the
        // screen without saving.
        mBackDialog = BaseDialog.getDialog(this, "提示", "内容已经修改，是否保存?", "保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prov:// 省份选择框
                // The province array is reloaded on every click and kept in mDocHosProvs, so
                // onItemClick can map the tapped position back to a name.
                mDocHosProvs = mActivityContext.getResources().getStringArray(R.array.doc_hos_prov);
                showSimpleListDialog(mDocHosProvs, "选择省市");
                mProvLineEditText.clearFocus();
                currFocusId = R.id.prov;
                break;
            case R.id.hos:
                // Without a province this only warns; focus still moves to the hospital box.
                if (getProv().length() == 0) {
                    MyToast.showCustomToast("请选择省市");
                }
                currFocusId = R.id.hos;
                mHosAutoCompleteTextView.requestFocus();
                break;
        }
    }

    //显示选择列表对话框
    private void showSimpleListDialog(String[] arr, String title) {
        mSimpleListDialog = new SimpleListDialog(mActivityContext);
        mSimpleListDialog.setTitle(title);
        mSimpleListDialog.setTitleLineVisibility(View.GONE);
        mSimpleListDialog.setAdapter(new SimpleListAdapter(mActivityContext, arr));
        // This activity is the listener, so a tapped row lands in onItemClick together with
        // currFocusId.
        mSimpleListDialog.setOnSimpleListItemClickListener(this);
        mSimpleListDialog.show();
        mSimpleListDialog.setCanceledOnTouchOutside(true);
    }

    public String getProv() {
        return mProvLineEditText.getText().toString().trim();
    }

    //省信息设置
    @Override
    public void onItemClick(int position) {
        // Only the province case exists, so a selection made while currFocusId is anything else is
        // ignored.
        switch (currFocusId) {
            case R.id.prov:
                String textProv = mDocHosProvs[position];
                mProv = textProv;
                mProvLineEditText.setText(mProv);
                // Clearing the pick stops a hospital chosen under the previous province from
                // passing the save check.
                mSelectedHos = "";
                mProvLineEditText.clearFocus();

                boolean isExit = false;
                // Scans the map's keys for an exact match with the trimmed province text, the same
                // test as a key lookup.
                Iterator<Map.Entry<String, List<String>>> iter = BaseApplication.getInstance().mHospital.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<String>> entry = iter.next();
                    Object key = entry.getKey();
                    if(getProv().equals((String)key)){
                        isExit = true;
                        break;
                    }
                }
                if(!isExit){
                    Log.e(getProv(),"没有数据");
                    // Not cached: the list is fetched in the background and the adapter is
                    // replaced when the reply arrives.
                    getHospitalByProv();
                }else{
                    Log.e(getProv(),"有数据");
                    // Cached: the stored list is reused and no request is made.
                    mHospitalAll = BaseApplication.getInstance().mHospital.get(getProv());

                    SYGACArrayAdapter<String> arrayAdapter = new SYGACArrayAdapter<String>(mActivityContext,android.R.layout.simple_list_item_1, mHospitalAll);
                    mHosAutoCompleteTextView.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * Asks the server for the hospitals of the current province; on success it stores the parsed
     * list in the application map under that province and rebinds the autocomplete.
     */
    private void getHospitalByProv(){
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                //拼接请求参数
                Map<String, String> data = new HashMap<>();
                try {
                    // The province is read from the field while the task runs, not captured when
                    // the task is created.
                    data.put("province", getProv());
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.status = 0;
                    msg.msg = "数据读取错误";
                    return msg;
                }
                //调用接口获取医院列表
                ApiModel api = new ApiModel();
                // On success the reply's msg field is expected to hold a JSON array of hospital
                // names.
                msg = api.GetHospitalList(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                //验证获取是否成功
                if (result.status == 1) {

                    //将返回结果解析为医院列表
                    Type type = new TypeToken<List<String>>() {}.getType();
                    Gson gson = new Gson();
                    List<String> hospital = new ArrayList<String>();
                    hospital = gson.fromJson(result.msg, type);
                    // Caching under the province lets later selections of the same province skip
                    // the request.
                    BaseApplication.getInstance().mHospital.put(getProv(),hospital);
                    mHospitalAll = BaseApplication.getInstance().mHospital.get(getProv());

                    SYGACArrayAdapter<String> arrayAdapter = new SYGACArrayAdapter<String>(mActivityContext, android.R.layout.simple_list_item_1, mHospitalAll);
                    mHosAutoCompleteTextView.setAdapter(arrayAdapter);
                } else {
                    // On failure the server message is shown, and the adapter keeps whatever list
                    // it had before.
                    MyToast.showCustomToast(result.msg);
                }
            }

        });
    }

}
