/*
 * Lets the user reply to the question held in mApplication.mQuestionCurrent with text and up to
 * nine pictures. Pictures come from PhotoSelectorActivity and appear in a grid whose list ends
 * with an empty PhotoModel that serves as the add entry. addTag and removeTag put that entry back
 * or take it off around each step that needs only real photos. When pictures are chosen,
 * publishing uploads them first and stores the returned paths in the shared data object;
 * startAnswer then adds the question id and text and posts the reply. With no pictures it posts at
 * once. On success the screen reports RESULT_OK and closes.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoItemDelete;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.NoScrollGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQuestionActivity extends BaseActivity implements
		PhotoItemDelete.onItemClickListener, View.OnClickListener {

	private EditText mETContent;

	private NoScrollGridView mGVPic;

	private InputMethodManager imm;

	private RelativeLayout mKeyBoardLayout;

	private RelativeLayout mSelectPicLayout;

	/**
	 * Upper bound on pictures, passed to the selector. When the list holds this many, no add entry
	 * is appended.
	 */
	private final int max_img = 9;
	/**
	 * Screen width minus twice home_item_padding, for example 1080 - 2 * 24 = 1032 pixels. It is
	 * handed to the grid adapter.
	 */
	private Integer gvWidth;
	private DeleteMulPhotoShowAdapter photoAdapter;
	/**
	 * Holds the real pictures. When there are one to eight of them, a trailing empty add entry
	 * follows.
	 */
	private ArrayList<PhotoModel> photoModels = new ArrayList<PhotoModel>();

	// 图片路径files
	private List<String> files = new ArrayList<String>();

	private String content = "";

	// 上传数据
	private JSONObject sendData = new JSONObject();
	/**
	 * data collects IMAGES and HAS_IMAGE from uploadImgs and TID and CONTENT from startAnswer, and
	 * is then wrapped in sendData under Data. Both objects live on the activity, so keys put by an
	 * earlier attempt remain in later ones.
	 */
	private JSONObject data = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_answer);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mETContent = (EditText) findViewById(R.id.answer_content);
		mGVPic = (NoScrollGridView) findViewById(R.id.answer_pic_gv);
		mKeyBoardLayout = (RelativeLayout) findViewById(R.id.answer_show_keyboard);
		mSelectPicLayout = (RelativeLayout) findViewById(R.id.answer_select_pic);

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLayoutHeader.getRightBtn().setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.answer_show_keyboard)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.answer_select_pic)).setOnClickListener(this);
		mETContent.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		gvWidth = (int) (Case.getScreenWidth(mActivityContext) - mActivityContext
				.getResources().getDimension(R.dimen.home_item_padding) * 2);
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("答复问题");
		mLayoutHeader.setRightBtnText("发表");

	}

	/**
	 * Builds a new adapter over the same list on every call, after making sure the add entry is
	 * present.
	 */
	private void adapterPhoto() {
		addTag();
		photoAdapter = new DeleteMulPhotoShowAdapter(mActivityContext,
				photoModels, gvWidth, 3, this, this);

		mGVPic.setAdapter(photoAdapter);
		photoAdapter.notifyDataSetChanged();
		mGVPic.smoothScrollToPosition(0);
	}

	private void addTag() {
		// Example: three real pictures become four entries, while nine get no add entry. An empty
		// list stays empty, and a list already ending in an entry without a path is left alone.
		if (photoModels.size() > 0 && photoModels.size() < max_img
				&& !Check.isNull(photoModels.get(photoModels.size() - 1).getOriginalPath()))
			photoModels.add(new PhotoModel());
	}

	/**
	 * Removes only a trailing entry that has no path, so calling it when no add entry is present
	 * changes nothing.
	 */
	private void removeTag() {
		if (photoModels.size() > 0
				&& Check.isNull(photoModels.get(photoModels.size() - 1).getOriginalPath()))
			photoModels.remove(photoModels.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right_btn:

			content = mETContent.getText().toString().trim();
			if (content.isEmpty()) {
				MyToast.showCustomToast("请填写回复内容");
			} else {
				// The list is empty only when no picture is chosen. The add entry is appended only
				// after a real picture, and deleting the last picture clears the list.
				if(photoModels.size() == 0 ){
					startAnswer();
				}else{
					uploadImgs();
				}				
			}
			break;
		case R.id.answer_show_keyboard:
			// Focus tracks whether the keyboard is up, because hideKeyBoard drops focus and
			// showKeyBoard requests it.
			if (mETContent.hasFocus()) {
				hideKeyBoard();
			} else {
				showKeyBoard();
			}
			break;
		case R.id.answer_select_pic:
		case R.id.layout_add_pic_vc:
			toPhotoSelectorActivity();
			// 点击选择图片
			break;
		case R.id.answer_content:
			if (!mETContent.hasFocus()) {
				showKeyBoard();
			}
			break;
		default:
			break;
		}
	}

	// 上传图片
	protected void uploadImgs() {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				// Cleared first so a retry does not repeat paths.
				files.clear();
				for (PhotoModel pm : photoModels) {
					// 跳过末尾的添加图片占位项
					if(!Check.isNull(pm.getOriginalPath())){
						files.add(pm.getOriginalPath());
					}
				}
				ApiModel am = new ApiModel();
				msg = am.uploadImages(files);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status == 1) {
					List<String> list = new ArrayList<String>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<String>>() {
					}.getType();
					// result.msg is read as a JSON array of uploaded paths.
					list = gson.fromJson(result.msg, type);
					// If the server returns an empty list, the reply is sent without images.
					if (list.size() != 0) {
						try {
							// The paths are stored under IMAGES as one JSON string rather than as
							// a nested array.
							String strJson = gson.toJson(list);
							data.put("IMAGES", strJson);
							data.put("HAS_IMAGE", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The reply is posted only after a successful upload. On failure only the
					// error is shown.
					startAnswer();
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	protected void startAnswer() {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				try {
					// TID and CONTENT are rewritten on each attempt, while any IMAGES put by
					// uploadImgs stay in data.
					data.put("TID", mApplication.mQuestionCurrent.getTID()); // 问题id
					data.put("CONTENT", content);
					// The payload has the shape {"Data": {TID, CONTENT, and, when pictures were
					// uploaded, IMAGES and HAS_IMAGE}}.
					sendData.put("Data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ApiModel am = new ApiModel();
				msg = am.ReplyOrAskQuestion(sendData);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status == 1) {
					MyToast.showCustomToast("回复成功");
					// RESULT_OK tells the caller a reply was posted; no data comes back with it.
					setResult(RESULT_OK);
					finish();
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void toPhotoSelectorActivity() {
		// Takes the add entry off so the selector receives only real pictures as the current
		// selection.
		removeTag();
		Intent intent = new Intent(mActivityContext,
				PhotoSelectorActivity.class);
		intent.putExtra("key_max", max_img);
		intent.putExtra("key_selected_photos", photoModels);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				if (data != null && data.getExtras() != null) {
					// On request 0 the returned list replaces the selection. A missing list
					// becomes empty, and an empty list returns before the grid is touched.
					photoModels.clear();
					photoModels = (ArrayList<PhotoModel>) data.getExtras()
							.getSerializable("photos");
					if (photoModels == null) {
						photoModels = new ArrayList<PhotoModel>();
					}
					if (photoModels.isEmpty()) {
						return;
					}

					switchPhoto(false);
					adapterPhoto();
				}
			} else if (requestCode == 1) {
				// A RESULT_OK with request code 1 closes this screen.
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void switchPhoto(boolean isSingle) {
		// Single mode hides the grid and empties the selection. The rebuilt adapter then has no
		// add entry, because addTag skips an empty list.
		if (isSingle) {
			mGVPic.setVisibility(View.GONE);
			photoModels.clear();
			adapterPhoto();
		} else {
			mGVPic.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(int position) {
		removeTag();
		Bundle bundle = new Bundle();
		// The add entry is removed before copying, so the preview gets only real pictures and
		// position indexes into them.
		bundle.putSerializable("photos", new ArrayList<PhotoModel>(photoModels));
		bundle.putInt("position", position);
		CommonUtils.launchActivity(mActivityContext,
				PhotoPreviewActivity.class, bundle);
		// 预览的是选中的图片，"添加图片"项留在网格中
		addTag();
	}

	@Override
	public void onItemDelClick(int position) {
		// Example: in [p1, p2, add], deleting index 0 leaves [p2, add]. removeTag drops the add
		// entry and adapterPhoto puts it back. Deleting the only picture in [p1, add] leaves
		// [add], which removeTag empties, and the grid is then hidden.
		photoModels.remove(position);
		removeTag();
		if (photoModels.size() == 0) {
			switchPhoto(true);
		} else {
			adapterPhoto();
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard() {
		mETContent.clearFocus();
		// Without focus, the toggle's hasFocus check treats the keyboard as hidden next time, and
		// a tap on the field goes through onClick to showKeyBoard.
		mETContent.setFocusable(false);
		mETContent.setFocusableInTouchMode(false);
		imm.hideSoftInputFromWindow(mETContent.getWindowToken(), 0); // 隐藏键盘
		adapterPhoto();
	}

	private void showKeyBoard() {
		// Focusability is restored before requestFocus, because a view that is not focusable
		// cannot take focus.
		mETContent.setFocusable(true); // 获取焦点，弹出键盘
		mETContent.setFocusableInTouchMode(true);
		mETContent.requestFocus();
		imm.showSoftInput(mETContent, 0); // 调起键盘
		adapterPhoto();
	}

}
