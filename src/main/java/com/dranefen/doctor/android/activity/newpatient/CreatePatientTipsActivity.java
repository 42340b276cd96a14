/*
 * Confirmation screen shown after a new patient is created. init reads the created patient's id
 * from the "userid" extra, and the button opens the patient detail screen with that id passed as
 * "uid".
 */
package com.dranefen.doctor.android.activity.newpatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientDetailActivity;

public class CreatePatientTipsActivity extends BaseActivity
{
    private BootstrapButton mNext;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        setContentView(R.layout.activity_tips);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initViews() 
    {
        super.initViews();
        mNext = (BootstrapButton) findViewById(R.id.editinfo_btn);
    }

    @Override
    protected void initEvents() 
    {
        super.initEvents();

        mNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                Intent intent = new Intent(CreatePatientTipsActivity.this, PatientDetailActivity.class);
                intent.putExtra("uid", mUserId);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void init() 
    {
        super.init();
        // The launching intent must carry extras that include "userid", as NewPatientActivity
        // provides; mUserId stays null if the key is absent.
        Bundle bundle = getIntent().getExtras();
        mUserId = bundle.getString("userid");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("新建成功");
    }
}
