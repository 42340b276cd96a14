/*
 * Collects a keyword and opens the search result screen with it, reusing the add-patient layout
 * with its QR-code section hidden. Pressing search also asks the application's patient-list
 * fragment to load patients from the network before the result screen is started.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.PatientListItem;

import java.util.ArrayList;
import java.util.List;

public class LocalSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private LinearLayout mScanCodeLayout;
    private BootstrapButton mBtnSearch;
	List<PatientListItem> mSFItems = new ArrayList<PatientListItem>();
	private BootstrapEditText mKeyword;

	public  final int REQUEST_CODE_SCAN = 1;
	private String mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Reuses the add-patient layout; it is set before super.onCreate so initViews can find its
		// views.
		setContentView(R.layout.activity_add_patient);
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void initViews()
	{
        super.initViews();
        mScanCodeLayout = (LinearLayout) findViewById(R.id.patient_add_qrcode_layout);
        mKeyword = (BootstrapEditText) findViewById(R.id.patient_add_keyword);
        mBtnSearch = (BootstrapButton) findViewById(R.id.patient_add_search_btn);

        mKeyword.setHint("输入关键字");
        mScanCodeLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents()
	{
		super.initEvents();
		mBtnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

                // The fragment is reached through BaseApplication, so it must already exist when
                // this button is pressed, or these calls fail.
                BaseApplication.getInstance().mPatientAllFragment.isLoading = false;
                BaseApplication.getInstance().mPatientAllFragment.getPtFromNet();

				// Only surrounding spaces are trimmed. An empty keyword is still passed on, and
				// the result screen then matches every patient.
				mKey = mKeyword.getText().toString().trim();
				Intent intent = new Intent(LocalSearchActivity.this, LocalSearchResultActivity.class);
				intent.putExtra("mkey", mKey);
				startActivity(intent);

			}
		});
	}

    @Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void init()
	{
		super.init();
		mLayoutHeader.setHeaderTitle("查找患者");
		mLayoutHeader.setBackArrow();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
