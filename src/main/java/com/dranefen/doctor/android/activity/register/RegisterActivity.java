/*
 * Runs a four-step registration wizard on a ViewFlipper whose children 0 to 3 hold the phone,
 * basic-info, practice-info and photo steps. mCurrentStepIndex (1 to 4) picks the step. initStep
 * builds that step's object on first use, sets the header title and relabels the buttons. next()
 * and doPrevious() change the index and flip the view together, so the two stay matched. Back, the
 * previous button and the header back action share one rule: at step 1 a confirm dialog offers to
 * quit, otherwise the wizard steps back. Gallery, camera and crop results go to the photo step,
 * and the protected getters read values entered in each step.
 */
package com.dranefen.doctor.android.activity.register;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, RegisterStep.onNextActionListener,OnItemClickListener{
	private ViewFlipper mVfFlipper;
	private BootstrapButton mBtnPrevious;
	public BootstrapButton mBtnNext;
	/**
	 * 1-based step number; the shown flipper child is always one less, e.g. step 3 shows child 2,
	 * because every change to it is paired with initStep and a one-child flip.
	 */
	private int mCurrentStepIndex = 1;

	/**
	 * The step whose validate and doNext the buttons drive; each time it is replaced it is
	 * registered with this activity as its next-action listener, so the step can call back next().
	 */
	private RegisterStep mCurrentStep;
	private AlertView mAlertViewBack;//温馨提示框
	
	private StepTel mStepTel;
	private StepBasicInfo mStepBasicInfo;
	private StepAdvInfo mStepAdvInfo;
	private StepPhoto mStepPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mVfFlipper = (ViewFlipper) findViewById(R.id.reg_vf_viewflipper);
		// Starts on the first child to match the initial step index of 1.
		mVfFlipper.setDisplayedChild(0);
		mBtnPrevious = (BootstrapButton) findViewById(R.id.reg_btn_previous);
		mBtnNext = (BootstrapButton) findViewById(R.id.reg_btn_next);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mLayoutHeader.getRightBtn().setOnClickListener(this);
	}
	
	/**
	 * A new dialog is built each time; this activity is its item listener, and onItemClick
	 * compares the sender with this field to know the click came from it.
	 */
	public void alertShowBack(){
        mAlertViewBack = new  AlertView("系统提示", "确认要放弃注册么?", "取消",new String[]{"确定"}, null,mActivityContext, AlertView.Style.Alert, this).setCancelable(true);

        mAlertViewBack.show();
	}
	
	@Override
	public void onBackPressed() {
		// At step 1 there is nothing to go back to, so leaving needs confirmation; at step 3, for
		// example, this returns to step 2 instead.
		if (mCurrentStepIndex <= 1) {
			alertShowBack();
		} else {
			doPrevious();
		}
	}

	@Override
	protected void onbackClick() {
		if (mCurrentStepIndex <= 1) {
			alertShowBack();
		} else {
			doPrevious();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_previous:
			if (mCurrentStepIndex <= 1) {
				alertShowBack();
			} else {
				doPrevious();
			}
			break;
		case R.id.reg_btn_next:
			// Steps 1 to 3 go through doNext, which can advance the wizard; at step 4 there is no
			// further page, so after validation the photo step's own doNext runs directly,
			// bypassing isChange.
			if (mCurrentStepIndex < 4) {
				doNext();
			} else {
				if (mCurrentStep.validate()) {
					mCurrentStep.doNext();
				}
			}
			break;
		// The header's right button behaves exactly like the next button.
		case R.id.header_right_btn:
			if (mCurrentStepIndex < 4) {
				doNext();
			} else {
				if (mCurrentStep.validate()) {
					mCurrentStep.doNext();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap myBitmap;
		switch (requestCode) {
		case 0:// 相册的返回
			if(data!=null && resultCode==RESULT_OK){
				
				// The path is read from the picked image's "_data" column through the content
				// resolver. Images that PhotoUtils judges large are passed to cropPhoto, and
				// smaller ones are set on the photo step directly.
				if (data != null && resultCode == RESULT_OK && data.getData() != null) {
					// 更新头像
					if(!FileUtils.isSdcardExist()){
						showCustomToast("SD卡不可用,请检查");
						return;
					}
					Uri uri = data.getData();
					String[] proj = { "_data" };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow("_data");
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							// 获取图像的路径
							String picPath = cursor.getString(column_index);
							myBitmap = BitmapFactory.decodeFile(picPath); // 读文件
							if(PhotoUtils.bitmapIsLarge(myBitmap)){
								PhotoUtils.cropPhoto(this,this,picPath);
							}else{
								mStepPhoto.setUserPhoto(myBitmap, picPath);
							}
						}
					}
				} 
			}
			break;
		case 1: // 调用照相机返回
			
			// Reads back the file the photo step chose as the camera output path, then applies the
			// same size check as the gallery case.
			if (resultCode == RESULT_OK && mStepPhoto != null) {
				String takePicturePath = mStepPhoto.getTakePicturePath();
				
				myBitmap = BitmapFactory.decodeFile(takePicturePath); // 返回位图
				if(PhotoUtils.bitmapIsLarge(myBitmap)){
					PhotoUtils.cropPhoto(this,this,takePicturePath);
				}else{
					mStepPhoto.setUserPhoto(myBitmap, takePicturePath);
				}
				
			}
			break;
		case 2://图片裁剪的返回
			// The cropped file's path is expected in the "path" extra; nothing is set if that path
			// or its decoded bitmap is null.
			if(resultCode==RESULT_OK){
				String picPath=data.getStringExtra("path");
				if(picPath!=null){
					myBitmap=BitmapFactory.decodeFile(picPath);
					if(myBitmap!=null && mStepPhoto!=null)
						mStepPhoto.setUserPhoto(myBitmap,picPath);
				}
			}
			break;
		}
	}


	/**
	 * 点击了下一步
	 */
	public void next() {
		// The index is raised before initStep so that the new step's object and labels are the
		// ones prepared; the flipper then shows the next child with left-push animations.
		mCurrentStepIndex++;
		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);

		mVfFlipper.setInAnimation(this, R.anim.push_left_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_left_out);
		mVfFlipper.showNext();
	}

	/**
	 * 初始化界面
	 */
	private RegisterStep initStep() {
		// Each step object is created on its first visit and kept, so moving back and forth reuses
		// it along with the values typed into it; step 4 does not call setNextArrow.
		RegisterStep step = null;
		switch (mCurrentStepIndex) {
		case 1:
			if (mStepTel == null) {
				mStepTel = new StepTel(this, mVfFlipper.getChildAt(0));
			}
			mLayoutHeader.setHeaderTitle("注册新账号");
			mLayoutHeader.setNextArrow();
			mBtnPrevious.setText("返    回");
			mBtnNext.setText("下一步");

			step = mStepTel;
			break;
		case 2:
			if (mStepBasicInfo == null) {
				mStepBasicInfo = new StepBasicInfo(this, mVfFlipper.getChildAt(1));
			}
			mLayoutHeader.setHeaderTitle("设置基本信息");
			mLayoutHeader.setNextArrow();
			mBtnPrevious.setText("上一步");
			mBtnNext.setText("下一步");

			step = mStepBasicInfo;
			break;
		case 3:
			if (mStepAdvInfo== null) {
				mStepAdvInfo= new StepAdvInfo(this, mVfFlipper.getChildAt(2));
			}
			mLayoutHeader.setHeaderTitle("设置执业信息");
			mLayoutHeader.setNextArrow();
			mBtnPrevious.setText("上一步");
			mBtnNext.setText("下一步");

			step = mStepAdvInfo;
			break;
		case 4:
			if (mStepPhoto == null) {
				mStepPhoto = new StepPhoto(this, mVfFlipper.getChildAt(3));
			}
			mLayoutHeader.setHeaderTitle("设置头像");
			mBtnPrevious.setText("上一步");
			mBtnNext.setText("注    册");

			step = mStepPhoto;
			break;
		}
		return step;
	}

	private void doPrevious() {
		// Mirrors next(): the index is lowered first, then the step is rebuilt and the view flips
		// back with right-push animations; callers only reach here when the index is above 1.
		mCurrentStepIndex--;
		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);

		mVfFlipper.setInAnimation(this, R.anim.push_right_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_right_out);
		mVfFlipper.showPrevious();
	}

	private void doNext() {
		// Nothing happens when validation fails; a step that reports a change runs its own doNext,
		// which for StepAdvInfo just calls next(), otherwise the wizard advances at once.
		if (mCurrentStep.validate()) {
			if (mCurrentStep.isChange()) {
				mCurrentStep.doNext();
			} else {
				next();
			}
		}
	}

	@Override
	protected void putAsyncTask(AsyncTask<Void, Void, Msg> task) {
		super.putAsyncTask(task);
	}

	protected void showCustomToast(String text) {
		MyToast.showInfo(text, mActivityContext);
	}

	protected void showCustomErrorToast(String text) {
		MyToast.showError(text, mActivityContext);
	}

	protected int getScreenWidth() {
		return mScreenWidth;
	}

	protected BaseApplication getBaseApplication() {
		return mApplication;
	}

	/**
	 * These getters return an empty string when the step holding the value has not been visited
	 * yet, e.g. getHospital before step 3 was ever shown.
	 */
	protected String getPassword() {
		String str = "";
		if (mStepBasicInfo != null) {
			str = mStepBasicInfo.getPassword();
		}
		return str;
	}

	protected String getPhoneNumber() {
		String str = "";
		if (mStepTel != null) {
			str = mStepTel.getPhoneNumber();
		}
		return str;
	}
	
	protected String getVCode() {
		String str = "";
		if (mStepBasicInfo != null) {
			str = mStepBasicInfo.getCode();
		}
		return str;
	}
	
	protected String getName() {
		String str = "";
		if (mStepBasicInfo != null) {
			str = mStepBasicInfo.getName();
		}
		return str;
	}
	
	protected String getGender() {
		String str = "";
		if (mStepBasicInfo != null) {
			str = mStepBasicInfo.getGender();
		}
		return str;
	}
	
	protected String getHospital() {
		String str = "";
		if (mStepAdvInfo != null) {
			str = mStepAdvInfo.getHospital();
		}
		return str;
	}
	
	protected String getDept() {
		String str = "";
		if (mStepAdvInfo != null) {
			str = mStepAdvInfo.getDept();
		}
		return str;
	}
	
	protected String getLevel() {
		String str = "";
		if (mStepAdvInfo != null) {
			str = mStepAdvInfo.getLevel();
		}
		return str;
	}
	
	protected String getEmail() {
		String str = "";
		if (mStepBasicInfo != null) {
			str = mStepBasicInfo.getEmail();
		}
		return str;
	}

	@Override
	protected void init() {
		super.init();
		// Prepares step 1 at start-up, because next() and doPrevious() only run on later moves.
		mCurrentStep = initStep();
		mCurrentStep.setOnNextActionListener(this);
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Only position 0, the single confirm entry, closes the activity; -1 and any other
		// position leave the wizard open.
		if (o == mAlertViewBack) {
			if (position != -1) {
				if(position==0){
					finish();
				}
			}
		}
	}


}
