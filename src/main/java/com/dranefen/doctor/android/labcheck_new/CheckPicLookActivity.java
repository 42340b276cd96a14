/*
 * Shows one picture-recognition task whose id arrives as the "TID" extra. A background request
 * fetches the task as JSON, which is parsed into a CheckPic. That result drives three things:
 * loading the picture, setting the status text, and, on success, offering a header button that
 * opens the first parsed record. The picture is looked for on the SD card before the network, then
 * saved locally. Its path goes into img_path so a tap can open a full-screen preview. The bitmap
 * field is written on a worker thread and read back in onPostExecute.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.util.CommonUtils;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.CheckPic;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck.ViewRecordActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CheckPicLookActivity extends BaseActivity{
	/**
	 * Stays unset until the picture has loaded; the image tap handler reads it to build the
	 * preview.
	 */
	private String img_path;// 大图的路径
	private ImageView image_main;
	private TextView txtAlert;
	
	/**
	 * Shared between LoadImageByName's worker thread and its onPostExecute, and recycled in
	 * onDestroy.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_check_pic_look);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		image_main = (ImageView) findViewById(R.id.image_main);
		txtAlert = (TextView) findViewById(R.id.txt_alert);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		image_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any picture has loaded, img_path is unset and a tap does nothing.
				if(!Check.checkStr(img_path).isEmpty()){
					Bundle bundle = new Bundle();
					ArrayList<PhotoModel> photoModels = new ArrayList<PhotoModel>();
					PhotoModel photoModel = new PhotoModel(img_path);
					photoModels.add(photoModel);
					// A one-element list with position 0 makes the preview open on this single
					// picture.
					bundle.putSerializable("photos", photoModels);
					bundle.putInt("position", 0);
					CommonUtils.launchActivity(mActivityContext,PhotoPreviewActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		// CheckPicRecordActivity supplies this extra from the tapped row's TID.
		String strTid = getIntent().getStringExtra("TID");
		getCheckResult(strTid);
		this.mLayoutHeader.setBackArrow();
		this.mLayoutHeader.setHeaderTitle("检查识别");
	}
	/**
	 * 获取识别任务详情
	 * 
	 * @param strTid
	 */
	private void getCheckResult(final String strTid) {
		AsyncTask<Void, Void, Msg> mGetCaseTask = new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();// 显示正在加载框
			}
			@Override
			protected Msg doInBackground(Void... nulls) {
				Msg msg = new Msg();

				Map<String, String> requestData = new HashMap<String, String>();
				requestData.put("taskID", strTid);
				msg = new ApiModel().GetMRTaskInfo(requestData);
				return msg;
			}
			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				stopProgressDialog();// 隐藏正在加载框
				// Status 1 means msg.msg holds the task JSON; otherwise msg.msg is shown as the
				// error text.
				if (msg.status == 1) {// 加载成功
					initListView(msg.msg);
				} else {// 加载失败
					MyToast.showError(msg.msg,mActivityContext);
				}
			}
		};
		// Each call runs on a newly created cached thread pool.
		mGetCaseTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	private void initListView(String msg){		
		final String recordName;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<CheckPic>() {}.getType();
			final CheckPic chkPic = gson.fromJson(msg, type);
			
			// The picture loads asynchronously with its own progress dialog while the status text
			// below is set.
			if (!Check.checkStr(chkPic.getCHKPIC()).isEmpty())
			LoadImageByName(chkPic.getCHKPIC());
			
			recordName = chkPic.getRECORDNAME();
			// STATE 2 is success and 3 is failure with REMARK as the reason; any other value is
			// treated as not finished.
			if(chkPic.getSTATE()==2){ //成功
				txtAlert.setText("温馨提示: 识别成功");
				// The record class is resolved by name at runtime. A name that does not map to an
				// existing class ends in the ClassNotFoundException catch below.
				String clsName = "com.dranefen.doctor.android.entity."+CheckUtils.getClsName(recordName);
				// MRDATA is read from the raw JSON string rather than from the parsed CheckPic.
				String mrData = Case.getValueByField(msg, "MRDATA");
				System.out.println(mrData);
				@SuppressWarnings("unchecked")
				final List<Object> objs = 
						Case.fromJsonArray(mrData, clsName);
						
				// Only the first parsed record is passed on; with an empty list the header button
				// is never set up.
				if(objs.size()>0){
					mLayoutHeader.setRightBtnText("查看");
					final Object obj = objs.get(0);
					mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(mActivityContext,ViewRecordActivity.class);
							mIntent.putExtra("typePos",CheckUtils.getIndexByEn(recordName));
							Bundle mBundle=new Bundle();
							// The record class must implement Serializable, or this cast throws
							// ClassCastException when the button is tapped.
							mBundle.putSerializable("Object", (Serializable) obj);
							mIntent.putExtras(mBundle);
							startActivity(mIntent);
						}
					});
				}
			}else if(chkPic.getSTATE()==3){//失败
				txtAlert.setText("识别失败: "+chkPic.getREMARK());
			}else{ //还没完成识别
				txtAlert.setText("温馨提示:  尚未识别完毕");
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void LoadImageByName(final String filename) {
		AsyncTask<Void, Void, Msg> mLoadCaseTask = new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();// 显示正在加载框
			}
			@Override
			protected Msg doInBackground(Void... nulls) {
				Msg msg = new Msg();
				Map<String, String> FileData = new HashMap<String, String>();
				FileData.put("fileName", filename);
				
				//从本地找
				bitmap = ImageModel.getBitmapFromSD(filename);
				//找不到则从网上拿数据
				if (bitmap==null){
					bitmap = new ApiModel().getImageFile(FileData);
				}
				// The result travels through the bitmap field, not through msg, which stays a
				// freshly created Msg.
				return msg;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				stopProgressDialog();// 隐藏正在加载框
				if (bitmap != null) {
					image_main.setImageBitmap(bitmap);
					// The preview path and the save path are the same, so the full-screen preview
					// shows the saved copy.
					img_path = mApplication.PATH_FILE + filename;
					PhotoUtils.savePhotoToSDCard(bitmap, mApplication.PATH_FILE + filename, 100);
				} else {// 加载失败
					MyToast.showError(msg.msg, mActivityContext);
				}
			}
		};
		mLoadCaseTask.executeOnExecutor(Executors.newCachedThreadPool());

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a bitmap that was actually loaded is recycled.
		if(bitmap!=null)
			bitmap.recycle();
	}
}
