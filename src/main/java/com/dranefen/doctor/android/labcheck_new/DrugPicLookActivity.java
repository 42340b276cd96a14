/*
 * Shows the recognition result for one medication-photo task, whose id arrives as the "TID" intent
 * extra. init starts getCheckResult, which fetches the task in the background and hands its JSON
 * to initListView. initListView fills the status line and drug fields from the parsed DrugPic, and
 * when a picture name is present it starts LoadImageByName. The loader uses a copy on the SD card
 * if there is one, otherwise it downloads the image. It then saves the image under the app's file
 * path and stores that path in imgPath, so tapping the image opens it full screen.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.DrugPic;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class DrugPicLookActivity extends BaseActivity{

    /**
     * The field is written on the background thread and read in onPostExecute, which carries the
     * loaded image between the two.
     */
    private Bitmap bitmap;
    /**
     * The path stays empty until the image has loaded, so taps on the image before then do
     * nothing.
     */
    private String  imgPath="";//图片路径

    ImageView imageMain;

    TextView txtAlert;

    TextView startTime;

    TextView endTime;


    TextView drugName;

    TextView drugRate;

    TextView drugSqec;

    LinearLayout drugInfoLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews finds every view by id in this layout, so the layout is set here, before
        // super.onCreate.
        setContentView(R.layout.activity_drug_pic_look);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageMain=(ImageView) findViewById(R.id.image_main);
        txtAlert=(TextView)findViewById(R.id.txt_alert);
        startTime=(TextView)findViewById(R.id.start_time);
        endTime=(TextView)findViewById(R.id.end_time);
        drugName=(TextView)findViewById(R.id.drug_name);
        drugRate=(TextView)findViewById(R.id.durg_rate);
        drugSqec=(TextView)findViewById(R.id.drug_spec);
        drugInfoLayout=(LinearLayout)findViewById(R.id.layout_druginfo);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        imageMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!imgPath.isEmpty()){
                    Intent intent = new Intent(mActivityContext,ImageBrowserActivity.class);
                    intent.putExtra("image_type","image_photo");
                    intent.putExtra("path",imgPath);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void init() {
        super.init();
        String strTid=getIntent().getStringExtra("TID");
        getCheckResult(strTid);
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("用药识别");
    }

    private void getCheckResult(final String strTid){
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg mMsg = new Msg();
                Map<String, String> requestData = new HashMap<>();
                // The server expects the task id under the key "taskID".
                requestData.put("taskID", strTid);

                return new ApiModel().GetMRTaskInfo(requestData);

            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                if (result.status == 1) {
                    // Status 1 means msg holds the task as JSON, which initListView parses into a
                    // DrugPic.
                    initListView(result.msg);
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void initListView(String msg){
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<DrugPic>(){}.getType();
            DrugPic chkPic =gson.fromJson(msg, type);
            // The image load runs asynchronously. The text fields below are filled at once,
            // without waiting for it.
            if(!Check.checkStr(chkPic.getCHKPIC()).isEmpty()){
                LoadImageByName(chkPic.getCHKPIC());
            }

            // STATE 2 means recognised and shows the drug details. STATE 3 means failed and shows
            // REMARK. Any other value is treated as not yet recognised.
            if(chkPic.getSTATE()==2){
                txtAlert.setText("温馨提示: 识别成功");
                drugInfoLayout.setVisibility(View.VISIBLE);

                // The dates arrive in seconds and are multiplied by 1000 for the millisecond-based
                // formatter; for example, 1,600,000,000 becomes 1,600,000,000,000.
                startTime.setText(Time.long2ShortStrYMD(chkPic.getTRDATA().getSTARTDATE()*1000));
                // An end date that is null or 0 means the course is ongoing, and it is shown as
                // "至今" ("until now").
                if(chkPic.getTRDATA().getENDDATE()==null||chkPic.getTRDATA().getENDDATE()==0){
                    endTime.setText("至今");
                }else {
                    endTime.setText(Time.long2ShortStrYMD(chkPic.getTRDATA().getENDDATE()*1000));
                }
                drugName.setText(chkPic.getTRDATA().getDRUGNAME());
                drugRate.setText(chkPic.getTRDATA().getFREQUENCE());
                // The dosage line reads "一次" ("once") followed by the spec and the unit, giving
                // the amount per dose.
                drugSqec.setText("一次"+chkPic.getTRDATA().getDRUGSPEC()+chkPic.getTRDATA().getDRUGUNIT());
            }else if(chkPic.getSTATE()==3){
                txtAlert.setText("识别失败: "+chkPic.getREMARK());
                // INVISIBLE hides the drug details but keeps their space, so the layout does not
                // shift between states.
                drugInfoLayout.setVisibility(View.INVISIBLE);
            } else {
                txtAlert.setText("温馨提示:  尚未识别完毕");
                drugInfoLayout.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void LoadImageByName(final String filename){
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg msg = new Msg();
                Map<String, String> FileData = new HashMap<>();
                FileData.put("fileName",filename);
                // Prefer the locally cached copy, fall back to downloading it
                bitmap = ImageModel.getBitmapFromSD(filename);
                if(bitmap==null) {
                    bitmap = new ApiModel().getImageFile(FileData);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                if (bitmap!= null) {
                    imageMain.setImageBitmap(bitmap);
                    // The bitmap is written at quality 100 to PATH_FILE plus the file name.
                    // imgPath then points to that file for the full-screen viewer.
                    PhotoUtils.savePhotoToSDCard(bitmap,mApplication.PATH_FILE+filename,100);
                    imgPath=mApplication.PATH_FILE+filename;
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
