/*
 * Lets the user choose one medication photo, by camera or gallery, and a start date with an
 * optional end date, then uploads both in two background steps. The add-image button opens an
 * action sheet, and the chosen item goes to SelectPicture. onActivityResult then receives the
 * picture, stores its path in imgPath and shows a preview. The upload button first sends the image
 * file, takes the first server path from the JSON array that comes back, and passes it to
 * addRecord. addRecord posts the dates and that path for the current check patient. Each date
 * picker reads the other date's text view, so a start date later than the end date is refused.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.PaperButton;
import com.material.widget.timepickview.TimePickerView;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the action sheet's item listener: alertShow passes this, so the sheet's
 * selections arrive in onItemClick.
 */
public class DrugPicAddActivity extends BaseActivity implements OnItemClickListener {


    /**
     * A new sheet is built on every alertShow call, and this field holds only the latest one.
     */
    private AlertView mAlertView;
    private SelectPicture selectPicture;
    @Bind(R.id.image_main)
    ImageView imageMain;
    @Bind(R.id.btn_add_image)
    PaperButton btnAddImage;
    @Bind(R.id.txt_alert)
    TextView txtAlert;
    @Bind(R.id.update_load_image)
    PaperButton uploadImage;
    @Bind(R.id.cancel)
    ImageView cancel;
    @Bind(R.id.start_time)
    TextView startTime;
    @Bind(R.id.layout_start)
    LinearLayout LayoutStart;
    @Bind(R.id.end_time)
    TextView endTime;
    @Bind(R.id.layout_end)
    LinearLayout layoutEnd;
    @Bind(R.id.la_clear_end)
    TextView clearEndTime;
    /**
     * An empty string means no picture has been chosen. The upload check and the preview tap both
     * test it with isEmpty, and reSet returns it to empty.
     */
    private String  imgPath="";//图片路径
    /**
     * Both pickers are built in init(), and the date-row handlers in initEvents call them, so the
     * pickers must exist before a row can be tapped.
     */
    private TimePickerView pvStartTime;
    private TimePickerView pvEndTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The layout has to be set before ButterKnife.bind, because bind looks up every @Bind id
        // in that content view; called earlier, it would find nothing to bind.
        setContentView(R.layout.activity_drug_pic_add);
        ButterKnife.bind(this);
    }

    @Override
    protected void initEvents() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily on the first add-image tap; onItemClick uses it and expects that
                // tap to have come first, and onActivityResult creates it when it is missing.
                if (selectPicture == null)
                    selectPicture = new SelectPicture(mActivityContext, DrugPicAddActivity.this);
                alertShow();
            }
        });
       uploadImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The start date is checked before the photo, so when both are missing only the
               // date message ("please fill in the medication start date") appears. The photo
               // message ("no medication photo added") comes second.
               if(startTime.getText().toString().isEmpty()){
                   MyToast.showInfo("请填写用药开始日期！",mActivityContext);
               }else if( imgPath.isEmpty()){
                   MyToast.showInfo("未添加用药照片！",mActivityContext);
               }else {
                   uploadCheckImages();
               }

           }
       });
        imageMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The preview opens only once a picture path exists. ImageBrowserActivity receives
                // the local file path under "path", with "image_photo" as the image type.
                if(!imgPath.isEmpty()){
                    Intent intent = new Intent(mActivityContext,ImageBrowserActivity.class);
                    intent.putExtra("image_type","image_photo");
                    intent.putExtra("path",imgPath);
                    startActivity(intent);
                }

            }
        });
        LayoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // With no start date shown, the picker opens on today. Otherwise it opens on the
                // shown text, parsed back with str2Date, so reopening the picker starts from the
                // current choice.
                if(startTime.getText().toString().isEmpty()){
                    pvStartTime.setTime(Time.nowDate());
                }else {
                    pvStartTime.setTime(Time.str2Date(startTime.getText().toString()));
                }
                pvStartTime.show();
            }
        });
        layoutEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This mirrors the start row: the picker opens on today or on the end date already
                // shown.
                if(endTime.getText().toString().isEmpty()){
                    pvEndTime.setTime(Time.nowDate());
                }else {
                    pvEndTime.setTime(Time.str2Date(endTime.getText().toString()));
                }

                pvEndTime.show();
            }
        });
        clearEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Emptying the text is what removes the end date, because addRecord leaves ENDDATE
                // out whenever this view is empty.
                endTime.setText("");
                clearEndTime.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void init() {
        pvStartTime = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvStartTime.setCancelable(true);
        pvStartTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                // Both days are compared as strToLong of their formatted day strings, so any time
                // of day in the picked Date is dropped. Equal days pass, because only a strictly
                // later start is refused. For example, with the end at day D, picking D keeps it,
                // and picking D+1 shows the toast and leaves the start text unchanged.
                String strEndDate=endTime.getText().toString();
                if(strEndDate.isEmpty()){
                    startTime.setText(Time.date2StrYMD(date));
                }else{
                    Long lEndDate=Time.strToLong(strEndDate);
                    Long lStartDate=Time.strToLong(Time.date2StrYMD(date));
                    if(lStartDate>lEndDate) {
                        MyToast.showInfo("开始日期不得迟于结束日期", mActivityContext);
                    }else{
                        startTime.setText(Time.date2StrYMD(date));
                    }
                }
            }
        });

        pvEndTime = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvEndTime.setCancelable(true);
        pvEndTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // This mirrors the start picker: only an end strictly before the shown start is
                // refused, and a refused pick leaves the end text as it was.
                String strStartDate=startTime.getText().toString();
                if(strStartDate.isEmpty()){
                    endTime.setText(Time.date2StrYMD(date));
                }else{
                    Long lStartDate=Time.strToLong(strStartDate);
                    Long lEndDate=Time.strToLong(Time.date2StrYMD(date));
                    if(lEndDate<lStartDate) {
                        MyToast.showInfo("结束日期不得早于开始日期", mActivityContext);
                    }else{
                        endTime.setText(Time.date2StrYMD(date));
                    }
                }
                // The clear link is made visible after this picker's selection, so the user can
                // drop the end date again.
                clearEndTime.setVisibility(View.VISIBLE);

            }
        });
    }

    public void alertShow() {
        // The other-buttons array sets the sheet's item order: taking a photo is index 0 and
        // choosing from the album is index 1, matching the positions handled in onItemClick.
        mAlertView = new AlertView("选择图片", null, "取消"
                , null, new String[]{"拍照", "从相册选择"}, this, AlertView.Style.ActionSheet, this).setCancelable(true);
        mAlertView.show();
    }

    private void reSet() {
        imgPath="";
    }

    private void uploadCheckImages(){
        // Step one of the upload sends only the image file. The record itself is sent afterwards
        // by addRecord from onPostExecute.
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg mMsg = new Msg();
                List<String> files=new ArrayList<String>();
                // The list always holds the single chosen path.
                files.add(imgPath);
               return new ApiModel().uploadImages(files);
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // Status 1 means msg holds a JSON array of stored file names. Only the first one
                // is used, since exactly one file was sent.
                if (result.status == 1) {
                    List<String> paths=new ArrayList<>();
                    Gson gs = new Gson() ;
                    paths = gs.fromJson(result.msg,new TypeToken<List<String>>(){}.getType());
                    // This chains into step two. The progress dialog just stopped is started again
                    // by addRecord's onPreExecute.
                    addRecord(paths.get(0));
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Second step: sends the record built from the on-screen dates and the uploaded path, for the
     * patient being checked, as CheckPicAddActivity sends its sheets.
     */
    private void addRecord(final String imgPaths){
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg s = new Msg();

                try {
                    JSONObject data = new JSONObject();
                    JSONObject jtmp = new JSONObject();
                    // The start text is known to be non-empty here, because the upload button
                    // refuses to start without it.
                    jtmp.put("STARTDATE", Time.strToLong(startTime.getText().toString()));
                    if(!endTime.getText().toString().isEmpty()){
                        // ENDDATE is sent only when an end date is shown. With no end date, the
                        // object carries just STARTDATE and CHKPIC.
                        jtmp.put("ENDDATE", Time.strToLong(endTime.getText().toString()));
                    }
                    jtmp.put("CHKPIC", imgPaths);
                    data.put("DATA", jtmp);
                    // The patient comes from the application object, not from this screen.
                    data.put("PATIENTID", mApplication.mPatientIdForCheck);
                    s = new ApiModel().AddOrUpdateMulMRPic(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return s;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                if (result.status == 1) {
                    // Only the path is cleared; the preview and the dates stay on screen. Pressing
                    // upload again therefore shows the no-photo message until a new picture is
                    // picked.
                    reSet();
                    MyToast.showSuccess("上传成功", mActivityContext);
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick changes nothing, so any earlier picture and path stay in
        // place.
        if (resultCode == RESULT_OK) {
            if (selectPicture == null)
                selectPicture = new SelectPicture(mActivityContext, DrugPicAddActivity.this);
            // doPhoto resolves the file path from the request code and the returned intent. That
            // path becomes the value the upload and preview handlers use.
            imgPath=selectPicture.doPhoto(requestCode, data);
            // The file is decoded at its full size, with no sampling options.
            Bitmap bm = BitmapFactory.decodeFile(imgPath);
            imageMain.setImageBitmap(bm);
        }
        // The superclass call runs for every result, OK or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Positions follow the order of the array in alertShow; any other position is ignored.
        switch (position) {
            case 0:
                selectPicture.takePhoto();
                break;
            case 1:
                selectPicture.pickPhoto();
                break;
            default:
                break;
        }
    }



}
