/*
 * Shows a patient's check records as three counts (laboratory, imaging and pathology) taken from
 * the application-wide checkObjs array, and opens the screens that list, add or photograph
 * records. A pull-down refresh runs getAllRecordCheck. It first empties every list in checkObjs,
 * then fetches all records for mApplication.mPatientIdForCheck in the background, and refills the
 * slots before refreshUI redraws the counts. onResume also calls refreshUI, so the counts are
 * recomputed from checkObjs each time the activity comes back to the front. The patient passed in
 * as "mPtUser" supplies the ID and name that the category rows send on.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.material.widget.PaperButton;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Method;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.labcheck.AddOrUpdateRecordActivity;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck_new.CheckActivity;
import com.dranefen.doctor.android.labcheck_new.CheckPicAddActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LabCheckActivity extends BaseActivity
{
    /**
     * Picture beside the photo button; it is hidden together with the button when records are not
     * editable.
     */
    private ImageView mPic;

    private PatientListItem mPtUser;  // 病人对象 - 个人信息

    private LinearLayout pdLabcheck, pdImagecheck, pdBingliCheck;
    private TextView mLabCheckCount, mImagecheckCount, mBingliCheckCount;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private ScrollView mRefreshScrollView;


    /**
     * Holds one entry per category that came back with records: its display name under "name" and
     * its checkObjs index under "pos". It is cleared and rebuilt on each successful refresh.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    private PaperButton takePic;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate so it is in place for the findViewById lookups
        // in initViews.
        setContentView(R.layout.activity_labcheck);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initEvents()
    {
        super.initEvents();

        mPtrFrameLayout.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // A pull starts a refresh only when the scroll view cannot scroll further up; in
                // the middle of the content a pull just scrolls.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRefreshScrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // The refresh header stays open until onPostExecute calls refreshComplete.
                getAllRecordCheck();
            }
        });

        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(LabCheckActivity.this, AddOrUpdateRecordActivity.class);
                // mType -1 is kept distinct from the 0, 1 and 2 that the three category rows send
                // to CheckActivity.
                intent.putExtra("mType", -1);
                startActivity(intent);
            }
        });

        //化验检查
        pdLabcheck.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each category row opens the same CheckActivity with the patient's ID and name;
                // only mType differs: 0 for laboratory, 1 for imaging, 2 for pathology.
                Intent intent = new Intent(mActivityContext, CheckActivity.class);
                intent.putExtra("uid", mPtUser.getUSERID());
                intent.putExtra("uname", mPtUser.getUSERNAME());
                intent.putExtra("mType", 0);
                mActivityContext.startActivity(intent);
            }
        });
        //影像检查
        pdImagecheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mPtUser == null) return;
                Intent intent = new Intent(mActivityContext, CheckActivity.class);
                intent.putExtra("uid", mPtUser.getUSERID());
                intent.putExtra("uname", mPtUser.getUSERNAME());
                intent.putExtra("mType", 1);
                mActivityContext.startActivity(intent);
            }
        });
        //病理检查
        pdBingliCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivityContext, CheckActivity.class);
                intent.putExtra("uid", mPtUser.getUSERID());
                intent.putExtra("uname", mPtUser.getUSERNAME());
                intent.putExtra("mType", 2);
                mActivityContext.startActivity(intent);
            }
        });
        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture-adding screen with no extras; init hides this button when
                // records are not editable.
                Intent intent = new Intent();
                intent.setClass(mActivityContext, CheckPicAddActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void initViews()
    {
        super.initViews();
        mRefreshScrollView = (ScrollView) findViewById(R.id.scrollrefresh);
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

        pdLabcheck = (LinearLayout) findViewById(R.id.patient_detail_labcheck_layout);
        pdImagecheck = (LinearLayout) findViewById(R.id.patient_detail_imagecheck_layout);
        pdBingliCheck = (LinearLayout) findViewById(R.id.patient_detail_binglicheck_layout);
        mLabCheckCount = (TextView) findViewById(R.id.patient_detail_labcheck_level);
        mImagecheckCount = (TextView) findViewById(R.id.patient_detail_imagecheck_level);
        mBingliCheckCount = (TextView) findViewById(R.id.patient_detail_binglicheck_level);
        takePic = (PaperButton) this.findViewById(R.id.take_pic);

        mPic = (ImageView) findViewById(R.id.take_pic_img);
    }

    @Override
    protected void init()
    {
        super.init();
        // The patient comes from the "mPtUser" extra; the category row handlers read its ID and
        // name.
        mPtUser = (PatientListItem) getIntent().getSerializableExtra("mPtUser");

        mLayoutHeader.setHeaderTitle("化验检查");
        mLayoutHeader.setBackArrow();
        // Read-only mode hides the photo button and its picture; edit mode adds the menu icon to
        // the header instead.
        if (BaseApplication.getInstance().isEditable)
        {
            mLayoutHeader.setMenuMoreIcon();
        }
        else
        {
            takePic.setVisibility(View.GONE);

            mPic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshUI();
    }

    /**
     * Derives the three counts from checkObjs. Slot 33 is pathology, and slots 30 to 32 together
     * are imaging. Laboratory is what Method.getRecordSize reports from index 0, minus both. For
     * example, a total of 10, with 2 in slot 33 and 1, 0 and 2 in slots 30 to 32, shows 5
     * laboratory, 3 imaging and 2 pathology. Slots 30 to 33 must hold List objects, or the casts
     * and size calls fail.
     */
    private void refreshUI()
    {
        int bingliSize = ((List) mApplication.checkObjs[33]).size();
        int imageSize =
                ((List) mApplication.checkObjs[32]).size() +
                        ((List) mApplication.checkObjs[31]).size() +
                        ((List) mApplication.checkObjs[30]).size();

        mBingliCheckCount.setText("" + bingliSize);

        mLabCheckCount.setText("" + (Method.getRecordSize(mApplication.checkObjs, 0) - bingliSize - imageSize));

        mImagecheckCount.setText("" + (imageSize));
    }

    private void getAllRecordCheck()
    {
        // Each refresh creates its own cached thread pool to run the task on.
        new AsyncTask<Void, Void, Msg>()
        {

            @Override
            protected void onPreExecute()
            {
                // Every non-null list in checkObjs is emptied on the UI thread before the request,
                // so a category missing from the response ends up with a count of 0.
                super.onPreExecute();
                // remove all of checkObjs;
                for (int i = 0; i < mApplication.checkObjs.length; i++)
                    if (mApplication.checkObjs[i] != null)
                        ((List) mApplication.checkObjs[i]).clear();
            }

            @Override
            protected Msg doInBackground(Void... voids)
            {
                Msg result = new Msg();
                Map<String, String> requestData = new HashMap<>();
                // The patient ID sent here comes from the application object, not from mPtUser.
                requestData.put("PATIENTID", mApplication.mPatientIdForCheck);

                return new ApiModel().getAllMedicalRecord(requestData);
            }

            @Override
            protected void onPostExecute(Msg result)
            {
                super.onPostExecute(result);
                // Status 1 means success. Any other status shows result.msg as an error toast and
                // leaves the emptied lists in place.
                if (result.status == 1)
                {
                    try
                    {
                        data.clear();

                        // Walks every category index in CheckUtils.checkEngName. The field with
                        // that name is pulled out of the response, and a non-empty value is parsed
                        // into a list of the entity class that CheckUtils.getClsName names for the
                        // same index, replacing that checkObjs slot. An empty value leaves the
                        // slot as the list cleared in onPreExecute.
                        for (int i = 0; i < CheckUtils.checkEngName.length; i++)
                        {
                            String jsonArr = Case.getValueByField(result.msg, CheckUtils.checkEngName[i]);
                            String clsName = "com.dranefen.doctor.android.entity." + CheckUtils.getClsName(i);
                            if (!jsonArr.isEmpty())
                            {
                                mApplication.checkObjs[i] = Case.fromJsonArray(jsonArr, clsName);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("name", CheckUtils.checkChnName[i]);
                                map.put("pos", i);
                                data.add(map);
                            }
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        // A parse failure stops the loop, so later slots stay empty, but refreshUI
                        // below still runs with whatever was filled so far.
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    refreshUI();
                }
                else
                {
                    MyToast.showError(result.msg, mActivityContext);
                }
                // Called on both success and failure, so the pull-to-refresh header closes whether
                // or not the request succeeded.
                mPtrFrameLayout.refreshComplete();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
