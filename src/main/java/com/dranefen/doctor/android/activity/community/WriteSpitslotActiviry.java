/*
 * Lets the user write a post of at most 80 characters with an optional picture and submit it. A
 * picture is picked through PhotoSelectorActivity; onActivityResult stores the pick in
 * photoModels, and showSelectPic previews the first photo and sets pic non-empty. Publishing then
 * takes one of two paths. With a picture, uploadImg sends the photos first, keeps the first
 * returned path as pic, and then calls writeSpitslot. Without one, writeSpitslot runs at once. The
 * content and pic fields carry state from the click handler into both background tasks. On success
 * the new post goes back to the caller as a result extra.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.PaperButton;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.model.ApiModel;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.dranefen.doctor.android.util.Msg;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//编写吐槽
public class WriteSpitslotActiviry extends BaseActivity {
	private EditText mContent;
	private ImageView mPic;
	private PaperButton mSelectButton;
	/**
	 * Empty means no picture is chosen. showSelectPic sets it to a non-empty marker so publishing
	 * goes through uploadImg. A successful upload replaces it with the first uploaded path, which
	 * is then sent as PIC.
	 */
	private String pic = "";
	/**
	 * Holds the trimmed text captured when publish is tapped. writeSpitslot reads it on its
	 * background thread and again when building the result.
	 */
	private String content;

	/**
	 * Replaced on each non-empty pick. Only its first entry is previewed, but uploadImg uploads
	 * the paths of all of them.
	 */
	private List<PhotoModel> photoModels = new ArrayList<PhotoModel>();
	// 图片路径
	private List<String> files = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_writespitslot);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mContent = (EditText) findViewById(R.id.spitslot_content);
		mPic = (ImageView) findViewById(R.id.spitslot_img);
		mSelectButton = (PaperButton) findViewById(R.id.select_spitslot_img);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		// Both the image and the select button open the selector with request code 0, so
		// onActivityResult handles them the same way.
		mPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext,
						PhotoSelectorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("mtype", 1);
				startActivityForResult(intent, 0);
			}

		});
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty, and the trimmed text is what gets stored
				// and sent.
				if (mContent.getText().toString().trim().length() == 0) {
					MyToast.showCustomToast("请填写吐槽内容!");
				} else {
					content = mContent.getText().toString().trim();
					// With a picture chosen, the post is sent only from uploadImg after a
					// successful upload. A failed upload shows the error and sends nothing.
					if (pic.length() != 0) {
						uploadImg();
					} else {
						writeSpitslot();
					}
				}
			}
		});
		mSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext,
						PhotoSelectorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("mtype", 1);
				startActivityForResult(intent, 0);
			}

		});

		mContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp; // 当前文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the full new text so afterTextChanged can measure it.
				temp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cursor positions are read before deleting, because the deletion range is counted
				// back from them.
				selectionStart = mContent.getSelectionStart();
				selectionEnd = mContent.getSelectionEnd();
				// Over 80 characters, the characters past the limit just before the cursor are
				// removed and the cursor is put where they began. For example, typing an 81st
				// character in the middle deletes that character and leaves 80.
				if (temp.length() > 80) {
					// Example: with 78 characters, pasting five so the cursor ends at 43 gives 83
					// and excess 3. Characters 40 to 43, the last three pasted, are removed and
					// the cursor moves to 40.
					int excess = temp.length() - 80;
					s.delete(selectionStart - excess, selectionEnd);
					int tempSelection = selectionStart - excess;
					mContent.setText(s);
					mContent.setSelection(tempSelection);
					MyToast.showCustomToast("您输入的字数超过了限制80!");
				}
			}
		});

	}

	protected void uploadImg() {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				// Cleared first so a repeated upload does not send paths twice.
				files.clear();
				for (PhotoModel pm : photoModels) {
					files.add(pm.getOriginalPath());
				}
				ApiModel am = new ApiModel();
				msg = am.uploadImages(files);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				// Status 1 means success, and result.msg is then read as a JSON array of uploaded
				// paths.
				if (result.status == 1) {
					List<String> list = new ArrayList<String>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<String>>() {
					}.getType();
					try {
						list = gson.fromJson(result.msg, type);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}

					try {
						JSONArray josnArray = new JSONArray(result.msg);
						// Only the first path becomes pic, so the post carries a single picture.
						pic = josnArray.getString(0);
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// The post is sent only once pic holds the uploaded path. This task's dialog
					// is already stopped, and writeSpitslot starts its own.
					writeSpitslot();
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty pick leaves the earlier selection and preview unchanged.
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data != null && data.getExtras() != null) {
				List<PhotoModel> picked = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (picked == null || picked.isEmpty()) {
					return;
				}
				photoModels.clear();
				photoModels = picked;
				showSelectPic();

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showSelectPic() {
		ViewGroup.LayoutParams ps = mPic.getLayoutParams();
		// Once a picture is chosen, the preview becomes 500 pixels tall and full width.
		ps.height = 500;
		ps.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mPic.setLayoutParams(ps);

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivityContext));
		String path = "file://" + photoModels.get(0).getOriginalPath();
		imageLoader.displayImage(path, mPic);
		// Any non-empty value sends publish down the upload path. uploadImg fills in the real path
		// later.
		pic = "111";
		mSelectButton.setVisibility(View.VISIBLE);
	}

	protected void writeSpitslot() {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
				// Publish stays disabled until onPostExecute re-enables it, so a second tap cannot
				// send a duplicate while the request runs.
				mLayoutHeader.getRightBtn().setEnabled(false);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				// The body has the shape {"DATA": {"MCONTENT": content, "PIC": pic}}. PIC is empty
				// when no picture was chosen.
				JSONObject data = new JSONObject();
				JSONObject sendData = new JSONObject();
				try {
					data.put("MCONTENT", content);
					data.put("PIC", pic);
					sendData.put("DATA", data);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				ApiModel am = new ApiModel();
				msg = am.WriteSpitslotInfo(sendData);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				mLayoutHeader.getRightBtn().setEnabled(true);
				if (result.status == 1) {
					String cid = "";
					try {
						// The new post's id is read from the CID field of the response. If reading
						// fails, cid stays empty.
						cid = Case.getValueByField(result.msg, "CID");
						cid = Case.jsonStr2Str(cid);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The caller gets a post built locally from the sent values plus the new id,
					// under the detail extra.
					SpitslotInfo temp = new SpitslotInfo();
					temp.setCID(cid);
					temp.setUSERID(mApplication.mCurrentUser.getUSERID());
					temp.setPIC(pic);
					temp.setMCONTENT(content);
					Intent intent = new Intent();
					intent.putExtra("detail", temp);
					setResult(RESULT_OK, intent);

					MyToast.showSuccess(result.msg, "", true, mActivityContext);
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("编写吐槽");
		mLayoutHeader.setRightBtnText("发表");
	}
}
