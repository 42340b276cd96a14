/*
 * Shows chart pages for one check item, chosen by the "typePos" extra, in a pager with a tab
 * indicator. InitData takes the item's names from CheckUtils and parses the UIConfigManager.xml
 * rules. For each declared field of the item's entity class, it collects the display label and
 * field name of the field's numeric (type 0) config entries. CheckChartsAdapter gets both lists
 * plus the application and the item index. The header's right button, labelled 列表, opens
 * CheckListActivity for the same item.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.litesuits.android.log.Log;
import com.material.widget.NoScrollViewPager;
import com.material.widget.TabIndicator;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck.ParamInfo;
import com.dranefen.doctor.android.labcheck.ParamInfoParser;
import com.dranefen.doctor.android.labcheck.PullParamInfoParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CheckChartsActivity extends BaseActivity {
	private NoScrollViewPager viewPager;
	private TabIndicator indicator;
	private String recordNameEn;
	private String recordNameCHN;
	private List<String> listContent = new ArrayList<String>();
	private List<String> listFieldName = new ArrayList<String>();
	private ParamInfoParser parser;
	/**
	 * Rules parsed from the config asset. When they are null, no fields are collected and the
	 * pager gets empty lists.
	 */
	private List<ParamInfo> books;
	private Integer pos;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_charts);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		viewPager = (NoScrollViewPager) findViewById(R.id.pager);
		indicator = (TabIndicator) findViewById(R.id.indicator);
	}
	
	@Override
    protected void initEvents() {
	    super.initEvents();
	    mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivityContext,CheckListActivity.class);
				intent.putExtra("typePos", pos);
			    startActivity(intent);
			}
		});
	}
	
	@Override
    protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setRightBtnText("列表");
		InitData();
	}
	
	private void InitData() {
	    //页面名称数据初始化
	    pos = getIntent().getIntExtra("typePos", 0);
	    recordNameEn = CheckUtils.checkEngName[pos];
	    recordNameCHN = CheckUtils.checkChnName[pos];
	    mLayoutHeader.setHeaderTitle(recordNameCHN);
	    
	    //键 数据
	    try {
			InputStream is = this.getAssets().open("UIConfigManager.xml");
			parser = new PullParamInfoParser();
			books = parser.parse(is);
			
			Field[] field = Class.forName(
		               "com.dranefen.doctor.android.entity."+CheckUtils.getClsName(pos))
		                .getDeclaredFields();//拿字段
		        for (Field f : field) {

		            String fildName = f.getName();
		            if(null == books){
		                continue;
		            }
		            // A field with several matching numeric entries is added once per entry.
		            for (ParamInfo pi : books) {
		                if (pi.getOwnerTable().equals("T_" + recordNameEn)) {
		                    if (pi.getFieldName().equals(fildName)) {
		                        int type = pi.getFieldType();
		                        if (type != 0) {
		                            continue;
		                        }
		                        // Both lists grow in the same step, so entry k of listContent
		                        // labels field k of listFieldName.
		                        listContent.add(pi.getDisplay());
		                        listFieldName.add(fildName);
		                    }
		                }
		            }
		        }
		        if (listContent.size() != listFieldName.size()) {
		            throw new IllegalStateException("检查项配置错误");
		        }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Failures are only logged, and the adapter is still built from whatever was collected
			// before the failure.
			Log.e("反序列化异常", e);
		}
	    
	    CheckChartsAdapter adapter = new CheckChartsAdapter(
				getSupportFragmentManager(), mApplication, mActivityContext, recordNameEn,
				pos, listContent, listFieldName);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
	}
	
	
}
