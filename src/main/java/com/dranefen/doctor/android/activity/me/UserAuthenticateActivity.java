/*
 * Lets a doctor submit an authentication request by one of three methods chosen with a radio
 * group: a badge photo (mStyle 0), a practising certificate number (1) or a department phone
 * number (2). The header's submit button either sends the typed text straight to authentic, or for
 * a photo first uploads the saved picture through uploadAvatar and sends the file name the server
 * returns. The picture comes from the gallery or camera via the dialog on the image view, and
 * onActivityResult saves a local copy whose name is kept in pathForTJ. A successful request sets
 * the current user's auth state to 0 and closes the screen.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticateActivity extends BaseActivity {

    private RadioGroup mRadioGroup;
    private EditText mNbr,mTel;
    private ImageView mImageView;


    private Bitmap mUserAvatarBitmap;
    private SimpleListDialog mSimpleListDialog;
    /**
     * Path returned by takePicture, kept so onActivityResult can hand it to ImageModel.getPicture
     * when the camera returns.
     */
    private String mTakePicturePath;
    /**
     * Selected method: 0 photo, 1 certificate number, 2 department phone. It starts at 0, matching
     * init, which leaves only the image view enabled, so submitting before touching the radio
     * group uses the photo path.
     */
    private int mStyle=0;
    /**
     * Text sent as CONTENT for methods 1 and 2; it is trimmed, so input of only spaces counts as
     * empty.
     */
    private String mContent="";
    /**
     * File name of the locally saved photo, set in onActivityResult; it stays empty until a
     * picture is chosen, which blocks submission for method 0.
     */
    private String pathForTJ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userauthenticate);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRadioGroup=(RadioGroup) findViewById(R.id.radioGroup);
        mNbr=(EditText)findViewById(R.id.authentic_nbr);
        mTel=(EditText)findViewById(R.id.authentic_tel);
        mImageView=(ImageView)findViewById(R.id.authentic_image);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mStyle==-1){
                    MyToast.showCustomToast("您未选择认证方式");
                }else if(mStyle==1||mStyle==2){
                    // The request body is nested as {"Data":{"Style":n,"CONTENT":text}};
                    // uploadAvatar builds the same shape with the uploaded file name.
                    final JSONObject dataJson=new JSONObject();
                    final JSONObject dataSendJson=new JSONObject();
                    if(mStyle==1){
                        mContent=mNbr.getText().toString().trim();
                    }else if(mStyle==2){
                        mContent=mTel.getText().toString().trim();
                    }
                    if(mContent.length()==0){
                        MyToast.showCustomToast("您未填写"+(mStyle==1?"医师执业证书编号":"科室电话"));
                    }else{
                        try {
                            dataJson.put("Style",mStyle);
                            dataJson.put("CONTENT",mContent);
                            dataSendJson.put("Data",dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return ;
                        }
                        authentic(dataSendJson);
                    }
                }else if(mStyle==0){
                    if(pathForTJ.length()==0){
                        MyToast.showCustomToast("您未上传认证照片");
                    }else{
                        // The stored name is joined to the application's file directory to form
                        // the full path that is uploaded.
                        setUserAvatar(BaseApplication.getInstance().PATH_FILE+pathForTJ);
                    }
                }
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built on the first tap only and reused
                // afterwards.
                if (mSimpleListDialog == null) {
                    mSimpleListDialog = new SimpleListDialog(mActivityContext);
                    mSimpleListDialog.setTitle("上传胸牌照片");
                    mSimpleListDialog.setTitleLineVisibility(View.GONE);

                    String[] mFroms = mApplication.getResources().getStringArray(R.array.pic_from);
                    mSimpleListDialog.setAdapter(new SimpleListAdapter(mActivityContext, mFroms));

                    mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.OnSimpleListItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Position 0 of the pic_from array picks from the gallery; any other
                            // position takes a photo and keeps the path it will be written to.
                            if (position == 0) {
                                ImageModel.selectPhoto(UserAuthenticateActivity.this);
                            } else {
                                mTakePicturePath = ImageModel.takePicture(UserAuthenticateActivity.this);
                            }
                        }
                    });
                }
                mSimpleListDialog.show();
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is matched on its label text, so the layout's labels must
                // equal the three strings compared here; any other label leaves mStyle and the
                // enabled fields unchanged.
                RadioButton radioButton=(RadioButton)findViewById(mRadioGroup.getCheckedRadioButtonId());
                String value=radioButton.getText().toString();
                if(value.equals("方式一")){
                    // Each method enables only its own input and disables the other two.
                    mImageView.setEnabled(true);
                    mNbr.setEnabled(false);
                    mTel.setEnabled(false);
                    mStyle=0;
                }else if(value.equals("方式二")){
                    mImageView.setEnabled(false);
                    mNbr.setEnabled(true);
                    mTel.setEnabled(false);
                    mStyle=1;
                }else if(value.equals("方式三")){
                    mImageView.setEnabled(false);
                    mNbr.setEnabled(false);
                    mTel.setEnabled(true);
                    mStyle=2;
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("医生认证");
        mLayoutHeader.setRightBtnText("提交");
        mNbr.setEnabled(false);
        mTel.setEnabled(false);
    }

    /**
     * Entry for the photo method; it only passes the path on to uploadAvatar.
     */
    private void setUserAvatar(String originPath) {
        uploadAvatar(originPath);
    }
    /**
     * 显示并暂存用户头像
     *
     * @param originPath 源路径
     * @param newFileName 文件名
     */
    private void showAddCacheUserAvatar(String originPath, String newFileName) {
        Bitmap bitmap = ImageModel.CreateAvatar(originPath);
        if (bitmap != null) {
            // 保存到手机
            ImageModel.saveBitmapToSD(bitmap, newFileName);
            mUserAvatarBitmap = bitmap;
            mImageView.setImageBitmap(mUserAvatarBitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getPicture resolves the result of either request using the saved camera path; null means
        // no usable picture, and pathForTJ then keeps its earlier value.
        String path = ImageModel.getPicture(this, mTakePicturePath, false, requestCode, resultCode, data);
        if(path!=null){
            // 随机的文件名
            final String fileName = UUID.randomUUID().toString()+".png";
            ImageModel.saveBitmapToSD(PhotoUtils.getBitmapFromFile(path), fileName);
            // Only the bare file name is kept; the directory is added again at submit time.
            pathForTJ=fileName;
            new ImageLoader(mActivityContext, 10, 1).DisplayImage(fileName, mImageView, false, 100, 100);
        }
    }

    private void uploadAvatar(String originPath) {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            // Server-side name read from the upload response; it becomes the CONTENT of the
            // request.
            String fileName=null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMask("正在上传图片..", false);
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                List<String> data = new ArrayList<>();
                try {
                    data.add(originPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.status=0;
                    msg.msg="数据读取错误";
                    return msg;
                }
                // The single local path is uploaded as a one-element list.
                msg=new ApiModel().uploadImages(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                hideLoadingMask();
                // Status 0 means the upload failed; any other status is parsed as a JSON array
                // whose first string is the uploaded file's name.
                if (result.status == 0) {
                    MyToast.showCustomToast("上传失败");
                } else {
                    JSONArray data;
                    try {
                        data = new JSONArray(result.msg);
                        if (data != null) {
                            try {
                                // getString(0) throws for an empty array, which ends here with a
                                // toast and no request sent.
                                fileName=data.getString(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyToast.showInfo("上传失败", mActivityContext);
                                return;
                            }
                            final JSONObject dataJson=new JSONObject();
                            final JSONObject dataSendJson=new JSONObject();
                            try {
                                dataJson.put("Style",mStyle);
                                dataJson.put("CONTENT",fileName);
                                dataSendJson.put("Data",dataJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return ;
                            }
                            authentic(dataSendJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void authentic(final JSONObject dataSendJson){
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                // Sends the JSON built by the caller unchanged.
                msg=new ApiModel().ApplyDoctorAuthentication(dataSendJson);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // On status 1 the cached user's AUTHSTATE is set to 0 locally before the screen
                // finishes, so later reads of mCurrentUser see the new state without reloading it.
                if(result.status==1){
                    mApplication.mCurrentUser.setAUTHSTATE(0);
                    MyToast.showCustomToast("已经提交认证!请稍后!");
                    finish();
                }else{
                    MyToast.showCustomToast("提交认证失败");
                }
            }
        });
    }
}
