/*
 * Collects the doctor's province, hospital, department and professional title for step 3 of
 * registration. Province, department and title are chosen in a list dialog filled from
 * string-array resources, and currFocusId records which field opened it so onItemClick writes the
 * choice to the right field. Picking a province fills the hospital autocomplete, from the
 * application-wide per-province cache when it has an entry, otherwise from a background server
 * request whose result is then cached. validate requires all four fields in order, and doNext
 * simply calls back the activity's next().
 */
package com.dranefen.doctor.android.activity.register;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.SYGACArrayAdapter;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.LineEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 注册第3步:详细信息
 * 
 */
public class StepAdvInfo extends RegisterStep implements View.OnClickListener,SimpleListDialog.OnSimpleListItemClickListener {

	private LineEditText mLevalSelector;//职称
	private LineEditText mDepSelector;//科室
	private AutoCompleteTextView mHosSelector;//医院
	private LineEditText mProvSelector;//省份
	
	private SimpleListDialog mSimpleListDialog;
	
	private String mDocLeval = ""; //职称
	private String mDocDep = ""; // 科室
	private String mDocHosProv =""; // 省市
	
	private String[] mDocLevals;
	private String[] mDocDeps;
	private String[] mDocHosProvs;
	/**
	 * View id of the selector whose dialog was last opened; onItemClick switches on it to decide
	 * which array the chosen position indexes.
	 */
	private int currFocusId;
	/**
	 * Never changed in this class, so after validation the activity always routes through doNext.
	 */
	private boolean mIsChange = true;
	
    private List<String> mHospitalAll = new ArrayList<String>();  // 保存医院的所有数据
    private List<String> mHospitalTemp = new ArrayList<String>();
    
	public StepAdvInfo(RegisterActivity activityContext, View root) {
		super(activityContext, root);
	}

	@Override
	public void initViews() {
		mHosSelector = (AutoCompleteTextView) findViewById(R.id.hos);
		mLevalSelector = (LineEditText) findViewById(R.id.leval);
		mDepSelector = (LineEditText)findViewById(R.id.dep);
		mProvSelector=(LineEditText)findViewById(R.id.prov);
	}

	@Override
	public void initEvents() {
		mHosSelector.setOnClickListener(this);
		mHosSelector.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the suggestion list on any touch; returning false lets the view still
				// handle the touch, so focus and typing keep working.
				mHosSelector.showDropDown();
				return false;
			}
		});
		
		mLevalSelector.setOnClickListener(this);
		mDepSelector.setOnClickListener(this);
		mProvSelector.setOnClickListener(this);
	}
	
	public String getHospital(){
		return mHosSelector.getText().toString().trim();
	}
	
	public String getDept(){
		return mDepSelector.getText().toString().trim();
	}
	
	public String getLevel(){
		return mLevalSelector.getText().toString().trim();
	}
	
	public String getProv(){
		return mProvSelector.getText().toString().trim();
	}

	
    /**
     * A fresh dialog is built on each call; the positions it reports index into arr, which the
     * caller also keeps in a field so onItemClick can look the choice up.
     */
    private void showSimpleListDialog(String[] arr,String title){
    	mSimpleListDialog = new SimpleListDialog(mContext);
    	mSimpleListDialog.setTitle(title);
    	mSimpleListDialog.setTitleLineVisibility(View.GONE);
    	mSimpleListDialog.setAdapter(new SimpleListAdapter(mContext, arr));
    	mSimpleListDialog.setOnSimpleListItemClickListener(this);
    	mSimpleListDialog.show();
    	mSimpleListDialog.setCanceledOnTouchOutside(true);
    }
	
	@Override
	public void onItemClick(int position) {
		boolean isExit = false;
		switch (currFocusId) {
		case R.id.prov:
			// Looks for the chosen province as a key in the cache; isExit ends true only if a key
			// matched, because the loop breaks on the match.
			mDocHosProv = mDocHosProvs[position];
			mProvSelector.setText(mDocHosProv);
			 Iterator<Map.Entry<String, List<String>>> iter = BaseApplication.getInstance().mHospital.entrySet().iterator();
		    	while(iter.hasNext()){
		    		Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) iter.next();
		    		Object key = entry.getKey();
		    		if(getProv().equals((String)key)){
		    			isExit = true;
		    			break;
		    		}else{
		    			isExit = false;
		    		}
		    	}
		    	if(!isExit){
		    		Log.e(getProv(), "没有数据");
		    		// On a miss the list is fetched in the background and the adapter is set when
		    		// it arrives; on a hit the cached list is shown at once.
		    		getHospitalByProv();
		    	}else{
		    		Log.e(getProv(), "有数据");
		    		mHospitalAll = BaseApplication.getInstance().mHospital.get(getProv());
		    		SYGACArrayAdapter<String> arrayAdapter = new SYGACArrayAdapter<String>(mContext,
							android.R.layout.simple_list_item_1, mHospitalAll);
		    		mHosSelector.setAdapter(arrayAdapter);
		    		arrayAdapter.notifyDataSetChanged();
		    	}
			break;
		case R.id.dep:
			mDocDep = mDocDeps[position];
			mDepSelector.setText(mDocDep);
			break;
		case R.id.leval:
			mDocLeval = mDocLevals[position];
			mLevalSelector.setText(mDocLeval);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prov:
			// The array is reloaded on each click and kept in mDocHosProvs so onItemClick can turn
			// the chosen position back into the province text.
			mDocHosProvs = mContext.getResources().getStringArray(R.array.doc_hos_prov);
			showSimpleListDialog(mDocHosProvs,"选择省市");
			currFocusId = R.id.prov;
			break;
		case R.id.hos:
			// With no province set this field only shows a warning; its suggestions come from the
			// province choice and its dropdown from the touch listener.
			if(getProv().length()==0){
				MyToast.showCustomToast("请选择省市");
			}
			break;
		case R.id.dep:
			mDocDeps = mContext.getResources().getStringArray(R.array.doc_dep);
			showSimpleListDialog(mDocDeps,"选择科室");
			currFocusId = R.id.dep;
			break;
		case R.id.leval:
			mDocLevals = mContext.getResources().getStringArray(R.array.doc_leval);
			showSimpleListDialog(mDocLevals,"选择职称");
			currFocusId = R.id.leval;
			break;
		}
	}

	@Override
	public void doNext() {
		mOnNextActionListener.next();
	}

	@Override
	public boolean validate() {
		// Fields are checked in on-screen order and only the first empty one is reported; with
		// province and hospital set but no department, only the department toast shows.
		if (isNull(mProvSelector)) {
			showCustomToast("请选择省市");
			return false;
		}else if (isNull(mHosSelector)) {
			showCustomToast("请选择医院");
			return false;
		} else if (isNull(mDepSelector)) {
			showCustomToast("请选择科室");
			return false;
		} else if (isNull(mLevalSelector)) {
			showCustomToast("请选择职称");
			return false;
		}
		return true;
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}
	
    /**
     * Requests the hospital names for the current province text. On status 1, result.msg is parsed
     * as a JSON string array, cached under the province and bound to the autocomplete; otherwise
     * result.msg is shown as a toast.
     */
    private void getHospitalByProv() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg m = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				try {
					data.put("province", getProv());
				} catch (Exception e) {
					e.printStackTrace();
					// Building the request map failed, so a status-0 message is returned without
					// calling the server.
					m.status = 0;
					m.msg = "数据读取错误";
					return m;
				}
				ApiModel model = new ApiModel();
				return model.GetHospitalList(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// The loading mask is hidden on both success and failure.
				mActivity.hideLoadingMask();
				if (result.status == 1) {
					Type type = new TypeToken<List<String>>() {
					}.getType();
					Gson gson = new Gson();
					List<String> hospital = new ArrayList<String>();
					hospital = gson.fromJson(result.msg, type);
					// Caching under the province means a later pick of the same province skips the
					// request.
					BaseApplication.getInstance().mHospital.put(getProv(), hospital);
					mHospitalAll = BaseApplication.getInstance().mHospital.get(getProv());
					SYGACArrayAdapter<String> arrayAdapter = new SYGACArrayAdapter<String>(mContext,
							android.R.layout.simple_list_item_1, mHospitalAll);
					mHosSelector.setAdapter(arrayAdapter);
				}else{
					showCustomToast(result.msg);
				}
			}

		});
	}
}
