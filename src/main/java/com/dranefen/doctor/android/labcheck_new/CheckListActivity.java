/*
 * Shows one category of lab or exam records as a pull-to-refresh list, with the category chosen by
 * the "typePos" intent extra. The list it shows is the one stored in mApplication.checkObjs at
 * that index. init parses range rules from the UIConfigManager.xml asset and binds the adapter.
 * onResume either shows the cached list or starts a refresh; the refresh fetches records through
 * ApiModel and replaces the shared entry. initData then sorts the list, flags each record whose
 * configured numeric field falls outside its range, and rebinds the adapter; tapping a recognised
 * record opens ViewRecordActivity.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.LoadMoreContainer;
import com.material.widget.cubeloadmore.LoadMoreHandler;
import com.material.widget.cubeloadmore.LoadMoreListViewContainer;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.ComparatorDumpItem;
import com.dranefen.doctor.android.ListBaseAdapter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck.ParamInfo;
import com.dranefen.doctor.android.labcheck.ParamInfoParser;
import com.dranefen.doctor.android.labcheck.PullParamInfoParser;
import com.dranefen.doctor.android.labcheck.ViewRecordActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 *  描述：检验单检查单公共医疗记录界面
 */
public class CheckListActivity extends BaseActivity {


    private PtrClassicFrameLayout mPtrFrameLayout; // 下拉刷新控件
    private LoadMoreListViewContainer loadMoreListViewContainer; // 上拉加载控件



    /**
     * Reused request parameters; they are cleared and refilled on every refresh, so values from an
     * earlier request never leak into the next one.
     */
    private Map<String, String> requestData = new HashMap<>();
    private ListView listView;
    private RecordListAdapter adapter;
    private List<CheckModel> cmList;
    /**
     * Index into CheckUtils.checkEngName, CheckUtils.checkChnName and mApplication.checkObjs, so
     * all three must line up for the same category.
     */
    private int recordTypePos; // 记录的标志位
    private String recordNameEn; // 记录的名称英文
    private String recordNameCHN; // 记录的名称中文
    private ComparatorDumpItem mySort;
    private InputStream is;
    private ParamInfoParser parser;
    /**
     * Range rules parsed from the asset; it stays null if parsing fails, and judgeIsException then
     * skips every check, so no record is flagged.
     */
    private List<ParamInfo> books = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the shared per-category list directly; an empty list means nothing is cached yet.
        List<CheckModel> temp = (List<CheckModel>)mApplication.checkObjs[recordTypePos];
        if(temp.size() <= 0) {
            // No cached data, so a refresh is triggered after 150 ms through the frame's message
            // queue; it runs the same path as a manual pull-down.
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(true);
                }
            }, 150);
        }
        else {
            // The cache is non-empty here, so the records are shown without any network call.
            int rsize = ((List<CheckModel>)mApplication.checkObjs[recordTypePos]).size();
            if(rsize <= 0)
                loadMoreListViewContainer.setResultSize(0,0);
            else
                loadMoreListViewContainer.setResultSize(1,0);
            initData();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // Ties the "last updated" time shown by the refresh header to this activity.
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(lvItemClickListener);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down is allowed only when the list itself can be pulled down, which
                // keeps the refresh from starting while the user is scrolling the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getAllRecordLists();
            }
        });

        // The load-more callback is empty, so every record comes from the single refresh request.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {
            }
        });
    }

    @Override
    protected void init() {

        // Loads the field range rules once per activity; both catch blocks only log the error,
        // leaving books null.
        try {
            is = this.getAssets().open("UIConfigManager.xml");
            parser = new PullParamInfoParser();
            books = parser.parse(is);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 记录的标志位
        recordTypePos = getIntent().getIntExtra("typePos", 0);
        // The English name is both the request's recordName and the field read from the response;
        // with "T_" in front, it is also the table name matched in the range rules.
        recordNameEn = CheckUtils.checkEngName[recordTypePos]; // 记录名称英文,和数据库对应
        recordNameCHN = CheckUtils.checkChnName[recordTypePos]; // 记录名称中文

        mLayoutHeader.setHeaderTitle(recordNameCHN);
        mLayoutHeader.setBackArrow();

        // 检验单数据填充
        cmList = (List<CheckModel>) mApplication.checkObjs[recordTypePos];
        // The adapter is first built around the object currently in checkObjs; a refresh replaces
        // that object, which is why initData builds a new adapter.
        adapter = new RecordListAdapter(mActivityContext, cmList, R.layout.activity_check_list_item, new int[]{
                R.id.check_item_title, R.id.isException, R.id.hasImage});
        listView.setAdapter(adapter);
    }

    /**
     * 请求服务器:获取所有此类的检验单记录和此类检验名称的英文名，转化成onemedical对象，添加到属性变量中（ Android 检验单公共类）
     */
    private void getAllRecordLists() {
        // Fetches all records of this category for the current patient; each call runs on a newly
        // created cached thread pool.
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg result = new Msg();
                // Clears the previous request's values before the two keys are set again.
                requestData.clear();
                requestData.put("PATIENTID", mApplication.mPatientIdForCheck);
                requestData.put("recordName", recordNameEn);
                result = new ApiModel().getAllMedicalRecord(requestData);
                return result;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // Status 1 is treated as success; any other status shows result.msg as an error,
                // and the old list is kept.
                if (result.status == 1) {
                    // The old list is emptied before it is replaced, because the current adapter
                    // may still refer to that object.
                    if (mApplication.checkObjs[recordTypePos] != null) {
                        ((List<CheckModel>) mApplication.checkObjs[recordTypePos]).clear();
                    }

                    String jsonArr;
                    try {
                        // 将接收到的zhiliao,转化成json字符串
                        jsonArr = (String) Case.getValueByField(result.msg, recordNameEn);
                        // The entity class is built from the category index, so the parsed
                        // elements match the type that judgeIsException later reflects on.
                        String clsName = "com.dranefen.doctor.android.entity." +  CheckUtils.getClsName(recordTypePos);
                        // The shared entry now points to a new list object, and initData rebinds
                        // the adapter to it.
                        mApplication.checkObjs[recordTypePos] = Case.fromJsonArray(jsonArr, clsName);
                        initData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }

                // Whatever the outcome, the load-more footer is told whether any records exist: 0
                // when there is no list or it is empty, 1 otherwise.
                if(mApplication.checkObjs[recordTypePos] == null)
                    loadMoreListViewContainer.setResultSize(0,0);
                else {
                    int rsize = ((List<CheckModel>)mApplication.checkObjs[recordTypePos]).size();
                    if(rsize <= 0)
                        loadMoreListViewContainer.setResultSize(0,0);
                    else
                        loadMoreListViewContainer.setResultSize(1,0);
                }
                // Always ends the pull-down animation, on success and on failure alike.
                mPtrFrameLayout.refreshComplete();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 跳转到查看检验单界面
     */
    private AdapterView.OnItemClickListener lvItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            CheckModel cm = (CheckModel) listView.getItemAtPosition(position);
            // Only records with IS_AUTO_OK equal to 1 can be opened; any other value shows an info
            // toast instead.
            if(cm.getIS_AUTO_OK() == 1) {
                Intent mIntent = new Intent(mActivityContext, ViewRecordActivity.class);
                // The viewer receives the same category index, along with the record as a
                // Serializable under "Object".
                mIntent.putExtra("typePos", recordTypePos);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("Object", cm);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
            else
                MyToast.showInfo("尚未识别完毕!",mActivityContext);
        }
    };


    /**
     * Rebuilds the displayed list from the shared entry; it must run after
     * checkObjs[recordTypePos] holds a list, because the code does not check for null.
     */
    public void initData() {
        mySort = new ComparatorDumpItem(false);
        // This local variable shadows the field and reads the current shared list, which may be a
        // newer object than the one the field holds.
        List<CheckModel> cmList = (List<CheckModel>) mApplication.checkObjs[recordTypePos];
        // Sorts the shared list in place, so the cached order changes too.
        Collections.sort(cmList,mySort);
        for(CheckModel item : cmList) {
            Map<String, Object> map = new HashMap<>();
            // The stored date is multiplied by 1000 before formatting; for example, 1500000000
            // becomes 1500000000000.
            map.put("title", Time.long2StrCHN(item.getTDATE() * 1000));
            map.put("is_auto_ok", item.getIS_AUTO_OK());
            map.put("Object", item);
            map.put("Tid", item.getTID());
            String clsName = "com.dranefen.doctor.android.entity." + CheckUtils.getClsName(recordTypePos);

            try {
                // A NumberFormatException from a non-numeric field value is an
                // IllegalArgumentException, so it is caught here and the loop moves on to the next
                // record.
                Boolean isException = judgeIsException(item,clsName, recordNameEn);
                if(isException)
                    item.setIsNormal(false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        adapter.notifyDataSetChanged();
        // A new adapter is needed because a refresh may have replaced the list object that the
        // previous adapter was built on.
        adapter = new RecordListAdapter(mActivityContext,cmList,R.layout.activity_check_list_item,new int[]{R.id.check_item_title, R.id.isException, R.id.hasImage});
        listView.setAdapter(adapter);
        // The footer result size is 0 for an empty list and 1 otherwise, the same rule as after a
        // refresh.
        if(cmList.size() <= 0)
            loadMoreListViewContainer.setResultSize(0,0);
        else
            loadMoreListViewContainer.setResultSize(1,0);
    }

    /**
     * Returns true and sets the record abnormal when any numeric field configured for table "T_" +
     * recName falls outside its range. The fields are read by reflection from clsName's declared
     * fields, not from the record's runtime class.
     */
    public Boolean judgeIsException(CheckModel object, String clsName, String recName) throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException {
        Boolean isException = false;
        // Reset first, so that a record flagged earlier becomes normal again when none of its
        // values is out of range.
        object.setIsNormal(true);
        Class<?> object1 = Class.forName(clsName);
        Field[] field = object1.getDeclaredFields();
        for (Field f : field) {
            f.setAccessible(true);
            String fildName = f.getName();
            // Each field value goes through Check.checkStr, and a null result skips that field.
            String fileValue = Check.checkStr(f.get(object));
            if (fileValue == null)
                continue;
            if(books == null)
                continue;

            for (ParamInfo pi : books) {
                // A rule applies only when both its owner table and its field name match; every
                // rule is scanned for each field.
                if (pi.getOwnerTable().equals("T_" + recName)) {
                    if (pi.getFieldName().equals(fildName)) {
                        int type = pi.getFieldType();
                        // Only rules of field type 0 are range-checked; rules of other types are
                        // skipped.
                        if (type == 0) {
                            Double value = -1.0;
                            // An empty value leaves the -1.0 marker, so a parsed value of exactly
                            // -1.0 is also left unchecked.
                            if (!fileValue.isEmpty())
                                value = Double.parseDouble(fileValue.toString());
                            Double min = pi.getRangeValue().getMin();
                            Double max = pi.getRangeValue().getMax();
                            // A missing minimum becomes 0.0 and a missing maximum becomes
                            // Double.MAX_VALUE. For example, with min 3.5 and no max, the value
                            // "2.0" is flagged and "80" is not.
                            min = min == null ? 0.0 : min;
                            max = max == null ? Double.MAX_VALUE : max;
                            if (value != -1.0 && ((value < min) || (value > max))) {
                                object.setIsNormal(false);
                                isException = true;
                                // Stops scanning the rules for this field only; the remaining
                                // fields are still checked, but the record is already flagged.
                                break;
                            }
                        } else
                            continue;
                    }
                }
            }
        }
        return isException;
    }

    /**
     * 描述：检验单检查单公共医疗记录界面的适配Adapter
     */
    private class RecordListAdapter extends ListBaseAdapter {

        /**
         * A single holder field is reused across calls; it is only valid during the current
         * getView.
         */
        private buttonViewHolder holder;

        public RecordListAdapter(Context c, List<CheckModel> appList, int resource, int[] to) {
            super(c, appList, resource, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder in the tag, which saves repeating the findViewById
            // lookups.
            if (convertView != null) {
                holder = (buttonViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.activity_check_list_item, null);
                holder = new buttonViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(valueViewID[0]);
                holder.isException = (TextView) convertView.findViewById(valueViewID[1]);
                holder.hasImage = (ImageView) convertView.findViewById(valueViewID[2]);
                convertView.setTag(holder);
            }

            // A null entry leaves the recycled row's previous contents in place.
            CheckModel appInfo = (CheckModel) mBoardList.get(position);
            if (appInfo != null) {
                // 填充检验名称
                holder.txtTitle.setText(Time.long2StrCHN(appInfo.getTDATE() * 1000));
                // INVISIBLE rather than GONE, so the row layout keeps the same width whether or
                // not the marker shows.
                if (appInfo.getIsNormal())
                    holder.isException.setVisibility(View.INVISIBLE);
                else
                    holder.isException.setVisibility(View.VISIBLE);
                // 填充拍摄图片显示标志
                if (appInfo.getCHKPIC() == null || appInfo.getCHKPIC().isEmpty())
                    holder.hasImage.setVisibility(View.INVISIBLE);
                else
                    holder.hasImage.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class buttonViewHolder {
            TextView txtTitle; // 检验单标题栏
            TextView isException; // 值是否正常
            ImageView hasImage; // 检验单图标
        }

    }

}
