/*
 * Lets the user pick up to 9 photos of a check sheet, upload them, and register them for the
 * current patient. Photos are kept in photoModels; while the grid shows fewer than the limit, an
 * empty PhotoModel is appended as a trailing slot by addTag and removed by removeTag. That slot is
 * removed before the list goes to the selector, the preview or the upload. An upload runs in two
 * steps: uploadCheckImages sends the files, and on success addRecord submits the returned list
 * with PATIENTID, then the screen closes.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.PaperButton;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoItemDelete;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.discovery.DeleteMulPhotoShowAdapter;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：拍检查单并上传界面
 */
public class CheckPicAddActivity extends BaseActivity implements PhotoItemDelete.onItemClickListener, View.OnClickListener {

    private ImageView image_main;
    private PaperButton btn_add_image;
    private PaperButton update_load_image;

    private DeleteMulPhotoShowAdapter photoAdapter;
    private GridView gvPhotos; // 图片网格

    // max_img选择图片的上限
    private final int max_img = 9;

    /**
     * Paths collected for the upload; the list is rebuilt from photoModels on every upload.
     */
    private List<String> files = new ArrayList<>();
    /**
     * Selected photos, possibly followed by one empty slot entry; onActivityResult replaces the
     * list object instead of refilling it.
     */
    private ArrayList<PhotoModel> photoModels = new ArrayList<>(); // 已选图片列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_pic_add);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        btn_add_image = (PaperButton) findViewById(R.id.btn_add_image);
        update_load_image = (PaperButton) findViewById(R.id.update_load_image);
        image_main = (ImageView) findViewById(R.id.image_main);
        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's right button opens CheckPicRecordActivity.
                CheckPicAddActivity.this.startActivity(CheckPicRecordActivity.class);
            }
        });

        // 添加图片
        btn_add_image.setOnClickListener(this);
        update_load_image.setOnClickListener(this);
    }

    @Override
    public void init() {
        // Starts in single-image mode with an empty photo list.
        switchPhoto(true);
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("\u62cd\u68c0\u67e5\u5355");
        mLayoutHeader.setRightBtnText("\u5386\u53f2");
    }

    /**
     * 加载图片
     */
    private void adapterPhoto() {

        // The slot is added before binding, so the grid shows it after the real photos.
        addTag();

        // A new adapter is built on each call because photoModels may be a different list object
        // after a selection. This activity is passed as the listener for the adapter's item and
        // click events.
        photoAdapter = new DeleteMulPhotoShowAdapter(mActivityContext, photoModels
                , Case.getScreenWidth(mActivityContext)
                , 3, this, this);
        gvPhotos.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
        gvPhotos.smoothScrollToPosition(0);
    }


    /**
     * 加载相片的模式（单或多）
     *
     * @param isSingle 是否是单图模式
     */
    private void switchPhoto(boolean isSingle) {

        // Single mode clears the photos and rebinds; addTag adds nothing to an empty list. Grid
        // mode only switches visibility, so callers run adapterPhoto afterwards.
        if (isSingle) {
            image_main.setVisibility(View.VISIBLE);
            gvPhotos.setVisibility(View.GONE);

            photoModels.clear();

            adapterPhoto();
        } else {
            image_main.setVisibility(View.GONE);
            gvPhotos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one slot only when the list is non-empty, below 9, and does not already end in an
     * entry with a null path. For example, 3 photos become 4 entries, while 9 photos get no slot.
     */
    private void addTag() {
        // 未满上限时在末尾添加一个空的标签项
        if (photoModels.size() > 0
                && photoModels.size() < max_img
                && !Check.isNull(photoModels.get(photoModels.size() - 1).getOriginalPath())) {
            photoModels.add(new PhotoModel());
        }
    }

    /**
     * Removes at most one trailing entry, and only when that entry has a null original path, so
     * real photos are never dropped.
     */
    private void removeTag() {
        if (photoModels.size() > 0
                && Check.isNull(photoModels.get(photoModels.size() - 1).getOriginalPath())) {
            photoModels.remove(photoModels.size() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel and add-picture-layout ids are not bound in initEvents; they reach this
        // method through any view that has this activity as its click listener.
        if (v.getId() == R.id.cancel) {
            finish();

        } else if (v.getId() == R.id.btn_add_image) {
            // 添加图片
            toPhotoSelectorActivity();

        } else if (v.getId() == R.id.update_load_image) {
            // 提交上传图片
            if (photoModels.size() <= 0) {
                MyToast.showInfo("\u8bf7\u6dfb\u52a0\u68c0\u67e5\u5355\uff01", mActivityContext);
            } else {
                removeTag();
                uploadCheckImages();
            }
        } else if (v.getId() == R.id.layout_add_pic_vc) {
            toPhotoSelectorActivity();
        }
    }

    /**
     * 传递参数到photoselectoractivity中选择图片
     */
    private void toPhotoSelectorActivity() {
        // Removing the slot first means the selector receives only real photos as the ones already
        // selected.
        removeTag();
        Intent intent = new Intent(mActivityContext, PhotoSelectorActivity.class);
        intent.putExtra("key_max", max_img); // 传入已选的图片数目和图片最大值
        intent.putExtra("key_selected_photos", photoModels);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 0 is the one onActivityResult accepts.
        startActivityForResult(intent, 0);
    }

    private void uploadCheckImages() {
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg result = new Msg();
                // The slot was removed before this task started, so every path added here comes
                // from a real photo.
                files.clear();
                for (PhotoModel pm : photoModels) {
                    files.add(pm.getOriginalPath());
                }

                result = new ApiModel().uploadImages(files);
                return result;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // On success, result.msg holds a JSON array of strings, which is parsed and
                // wrapped as {"Data":{"CHKPICLIST":[...]}} for addRecord.
                if (result.status == 1) {

                    JSONObject checkData = new JSONObject();
                    JSONObject chkPicListData = new JSONObject();
                    List<String> chkPicList = new ArrayList<>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    chkPicList = gson.fromJson(result.msg, type);
                    // An empty list skips addRecord and shows no message.
                    if (chkPicList.size() != 0) {
                        try {
                            chkPicListData.put("CHKPICLIST", new JSONArray(gson.toJson(chkPicList)));
                            checkData.put("Data", chkPicListData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        addRecord(checkData);
                    }
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void addRecord(final JSONObject checkData) {
        new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg result = new Msg();
                try {
                    // PATIENTID is added to the same object on the background thread before the
                    // request is sent.
                    checkData.put("PATIENTID", mApplication.mPatientIdForCheck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result = new ApiModel().AddOrUpdateMulMRPic(checkData);

                return result;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                if (result.status == 1) {
                    MyToast.showSuccess("\u4e0a\u4f20\u6210\u529f", mActivityContext);
                    // The activity closes only after the record is stored; on failure it stays
                    // open and shows result.msg.
                    finish();
                } else
                    MyToast.showError(result.msg, mActivityContext);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK
                && requestCode == 0
                && data != null
                && data.getExtras() != null) {

            // Clears the old list, which the current adapter still refers to, before the returned
            // list replaces it.
            photoModels.clear();

            photoModels = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photoModels == null) {
                photoModels = new ArrayList<>();
            }
            // Returns early with an empty list if the selector sent no photos.
            if (photoModels.isEmpty()) {
                return;
            }

            switchPhoto(false);

            adapterPhoto();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(int position) {
        // The slot is removed so the preview receives only real photos.
        removeTag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", photoModels);
        bundle.putInt("position", position);
        CommonUtils.launchActivity(mActivityContext,
                PhotoPreviewActivity.class, bundle);
    }

    @Override
    public void onItemDelClick(int position) {
        // Removes the clicked entry, then any trailing slot. For example, 9 photos become 8, and
        // adapterPhoto then adds a slot for 9 entries; when nothing is left, the screen returns to
        // single mode.
        photoModels.remove(position);
        removeTag();
        if (photoModels.size() == 0)
            switchPhoto(true);
        else
            adapterPhoto();
    }

}
