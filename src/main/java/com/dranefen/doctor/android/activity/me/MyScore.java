/*
 * Shows the user's score rank title and score, fetched once when the screen starts. Two buttons
 * open MedicalResultAnalysisActivity and differ only in the TYPE extra, "score_market" or
 * "score_limits". initData sends an empty parameter map in the background. On a non-zero status it
 * copies the returned rank title and score into the application-wide current user. The labels are
 * always filled from that current user, so a failed fetch still shows the values it already held.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.MedicalResultAnalysisActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的积分
 * 
 */
public class MyScore extends BaseActivity {

    /**个人积分*/
    private TextView laScoreLevel ;
    private TextView laScoreValue;
    private Button btnScoreMarker;//查看积分规则
    private Button btnScoreLimits; // 升级所需积分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_score);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        laScoreLevel = (TextView) findViewById(R.id.score_level);
        laScoreValue = (TextView) findViewById(R.id.score_value);
        btnScoreMarker = (Button) findViewById(R.id.score_marker);
        btnScoreLimits = (Button) findViewById(R.id.btn_score_limit);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        btnScoreMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityContext, MedicalResultAnalysisActivity.class);
                intent.putExtra("TYPE", "score_market");
                startActivity(intent);
            }
        });
        btnScoreLimits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityContext, MedicalResultAnalysisActivity.class);
                intent.putExtra("TYPE", "score_limits");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("我的积分");

        initData();
    }


    /******************************************  解析 ******************************************/
    /*
     * 获取积分信息
     */
    private void initData() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... strings) {
                Msg msg = new Msg();

                Map<String, String> data = new HashMap<String, String>();

                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetKPointInfo(data);

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();

                // Any non-zero status counts as success here; result.msg is then a JSON object
                // parsed as CurrentUser.
                if (result.status != 0) {
                    // 根据json生成bean
                    Type type = new TypeToken<CurrentUser>() {
                    }.getType();
                    Gson gson = new Gson();
                    CurrentUser temp = (CurrentUser) gson.fromJson(result.msg, type);

                    // Prefixing with "" turns a number into text and a null into the text "null";
                    // a score of 120 shows as "120".
                    laScoreLevel.setText(""+temp.getScoreRankTitle());
                    laScoreValue.setText(""+temp.getSCORE());

                    // Storing the values on the shared current user makes them visible to other
                    // screens without another fetch.
                    BaseApplication.getInstance().mCurrentUser.setScoreRankTitle(temp.getScoreRankTitle());
                    BaseApplication.getInstance().mCurrentUser.setSCORE(temp.getSCORE());
                }

                // Runs whatever the result: after success it repeats the values just set, and
                // after failure it shows the cached ones.
                laScoreLevel.setText(""+BaseApplication.getInstance().mCurrentUser.getScoreRankTitle());
                laScoreValue.setText(""+BaseApplication.getInstance().mCurrentUser.getSCORE());
            }
        });
    }
}
