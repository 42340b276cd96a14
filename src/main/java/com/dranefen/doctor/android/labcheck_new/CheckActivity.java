/*
 * Lists the check items of one group (laboratory, imaging or pathology, picked by the "mType"
 * extra), with how many records each has and how many are out of range, and opens a chart or list
 * screen for a tapped item. init parses the field rules from the UIConfigManager.xml asset into
 * books and sets the index window mBeginIndex..mBeginIndex+mCount. onResume rebuilds the rows from
 * the records cached in mApplication.checkObjs. Pull-to-refresh runs getAllRecord, which reloads
 * every group's records from the server into that cache and rebuilds the rows. judgeIsException
 * marks a record abnormal when a numeric field falls outside its configured min and max.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.material.widget.PaperButton;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.LoadMoreContainer;
import com.material.widget.cubeloadmore.LoadMoreHandler;
import com.material.widget.cubeloadmore.LoadMoreListViewContainer;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.ListBaseAdapter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.labcheck.AddOrUpdateRecordActivity;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck.ParamInfo;
import com.dranefen.doctor.android.labcheck.ParamInfoParser;
import com.dranefen.doctor.android.labcheck.PullParamInfoParser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CheckActivity extends BaseActivity {
    // UI Component
	private PaperButton takePic;
	private ImageView mPic;
	private ListView listView;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private CheckListAdapter adapter;
	private InputStream is;
	private ParamInfoParser parser;
	// data
	private Map<String, String> requestData = new HashMap<String, String>();
	/**
	 * Field rules parsed from the config asset. If parsing fails it stays null; then every numeric
	 * check is skipped, so no record counts as abnormal and every tapped item opens the record
	 * list.
	 */
	private List<ParamInfo> books = null;
	/**
	 * Rows shown by the adapter. The same list object is passed to CheckListAdapter, and it is
	 * cleared and refilled in place before each notifyDataSetChanged.
	 */
	private List<CheckListInfo> cInfos = new ArrayList<CheckListInfo>();
	/**
	 * Group chosen by the caller; -1 until init reads the "mType" extra.
	 */
	private int mType = -1;
	/**
	 * Window of indexes into checkObjs and the CheckUtils name tables that this group covers. It
	 * stays 0 and 0, giving no rows, when mType is not 0, 1 or 2.
	 */
	private int mBeginIndex = 0;
	private int mCount = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();

        listView = (ListView)findViewById(R.id.check_main_listview);//检验类型列表
		takePic = (PaperButton)findViewById(R.id.take_pic);
		mPic = (ImageView) findViewById(R.id.take_pic_img);
	}

	@Override
    protected void initEvents() {
	    super.initEvents();
        //下拉刷新
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh may start only when the list can be pulled down, as judged by the
				// library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The refresh indicator stays until getAllRecord's onPostExecute calls
				// refreshComplete.
				getAllRecord();//重新获取所有记录
			}
		});

		// Load-more does nothing; each load fills the whole list at once.
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
			}
		});

		//为header 右边添加按钮事件  添加按钮
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CheckActivity.this, AddOrUpdateRecordActivity.class);
				intent.putExtra("mType", mType);//种类
				// typePos is the first index of the group: 0 for mType 0, 30 for mType 1, and 33
				// for any other value, including 2 and -1.
				intent.putExtra("typePos", mType == 0 ? 0 : ((mType == 1) ? 30 : 33));//具体哪一项，默认0
				startActivity(intent);
			}
		});

		//拍照事件响应
		takePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext,CheckPicAddActivity.class);
				startActivity(intent);
			}
		});
		//view 列表各项目响应事件  点击项目 进入下一部分
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// getPos is the item index into the CheckUtils tables and checkObjs, not the row
				// position. Items without records get no row, so the two can differ.
				CheckListInfo cListInfo = (CheckListInfo) listView.getItemAtPosition(index);
				Integer position = cListInfo.getPos();
				boolean fieldTypeHasNum = false;
				try{
					//判断 点击 项目下是否含有数字  有 的进入图标
					if (null != books) {
						for (ParamInfo pi : books) {
                            if (pi.getOwnerTable().equals("T_" + CheckUtils.checkEngName[position])) {
                                int type = pi.getFieldType();
                                if (type == 0) {
                                    fieldTypeHasNum = true;
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("反序列化异常", e);
				}
				//根据是否含有数字判断跳转到列表、图表
				if (fieldTypeHasNum) {
					Intent intent = new Intent(CheckActivity.this,
							com.dranefen.doctor.android.labcheck_new.CheckChartsActivity.class);
					intent.putExtra("typePos", position);//具体哪一项名字
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityContext,CheckListActivity.class);
				    intent.putExtra("typePos", position);
					startActivity(intent);
				}
			}

		});
	}
	@Override
    public void init() {
		//读取本地配置文件
		try {
			is = getAssets().open("UIConfigManager.xml");
			parser = new PullParamInfoParser();
			books = parser.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//设置header
		mType  = getIntent().getExtras().getInt("mType", -1);//检查种类
		// Laboratory covers indexes 0-29, imaging 30-32 and pathology only 33.
		if (mType == 0) {
			mBeginIndex = 0;
			mCount = 30;
			mLayoutHeader.setHeaderTitle("实验室检查");
		} else if (mType == 1) {
			mBeginIndex = 30;
			mCount = 3;
			mLayoutHeader.setHeaderTitle("影像学检查");
		} else if (mType == 2) {
			mBeginIndex = 33;
			mCount = 1;
			mLayoutHeader.setHeaderTitle("病理学检查");
		}
		
		//规则是否可以编辑
		mLayoutHeader.setBackArrow(); //header设置返回事件
		// Without edit rights, the header's add button is not set and both photo controls are
		// hidden.
		if(BaseApplication.getInstance().isEditable){
			mLayoutHeader.setMenuMoreIcon();//header设置添加按钮
		}else{
			takePic.setVisibility(View.GONE);
			mPic.setVisibility(View.GONE);
		}
		//有无检查项目
		if (cInfos.size() <= 0) {
			loadMoreListViewContainer.setResultSize(0,0);
		} else {
			loadMoreListViewContainer.setResultSize(1,0);
		}

		// The three view IDs are the name, abnormal-count and record-count views, in the order
		// getView reads them from valueViewID.
		adapter = new CheckListAdapter(mActivityContext, cInfos, R.layout.activity_check_item,
				new int[] { R.id.check_item_name, R.id.exception, R.id.count});
		listView.setAdapter(adapter);
	}

    // Json 转换成list
	public <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        ArrayList<T> mList = new ArrayList<T>();
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
        	Gson gs = new Gson();
            mList.add(gs.fromJson(elem, cls));
        }
        return mList;
    }
	@Override
	public void onResume() {
		super.onResume();
		// Rows are rebuilt from the cached records each time the screen comes to the foreground.
		cInfos.clear();
		//系统变量下获取检验信息
		for (int i = mBeginIndex; i < mBeginIndex + mCount; i++) {
			String clsName = "com.dranefen.doctor.android.entity."
					+ CheckUtils.getClsName(i);
			// Items with no cached records get no row.
			if (((List) mApplication.checkObjs[i]).size() > 0) {
				int count = 0;
				// Each record goes through judgeIsException, which also sets its isNormal flag. A
				// record whose check throws is not counted as abnormal.
				for (CheckModel checkModel : (List<CheckModel>) (List) mApplication.checkObjs[i]) {
					try {
						if (judgeIsException(checkModel, clsName, CheckUtils.checkEngName[i])) {
							count++;
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				// A row holds the Chinese name, the record count, the abnormal count and the item
				// index i.
				CheckListInfo temp = new CheckListInfo(CheckUtils.checkChnName[i],
        				((List) mApplication.checkObjs[i]).size(), count, i);
        		cInfos.add(temp);
			}
		}
		// 判断检验list
		if (cInfos.size() <= 0) {
			loadMoreListViewContainer.setResultSize(0,0);
		} else {
			loadMoreListViewContainer.setResultSize(1,0);
		}
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	private Class getAA(String clsName) throws ClassNotFoundException{
        // 1.加载Class对象
        Class c = Class.forName(clsName);
        System.out.println("---------------------指定类的成员变量-----------------------");
        System.out.println("反射获得的类的成员变量个数");
        
        //获取Field对象的数组
        Field[] fields = c.getDeclaredFields();
        System.out.println(fields.length);
        for (Field fil : c.getDeclaredFields()) {
            System.out.print(fil.getType()+" ");
            System.out.println(fil.getName());
        }
        System.out.println("------------------------类的构造方法-----------------------");
        Constructor[] constructors = c.getDeclaredConstructors();
        for (Constructor constructor : constructors) {
            System.out.print(Modifier.toString(constructor.getModifiers())+" ");
            System.out.println(constructor.getName());
        }
        System.out.println("--------------------------成员方法--------------------------");
        Method[] methods = c.getDeclaredMethods();
        for (Method method : methods) {
            System.out.print(Modifier.toString(method.getModifiers())+" ");
            //方法的返回值类型
            System.out.print( method.getReturnType()+" ");
            System.out.println( method.getName());
        }
        System.out.println("---------------------------类的修饰符------------------------");
        //返回的是整数，是每一种修饰符的固定的整数
        int mod = c.getModifiers();
        String modifier = Modifier.toString(mod);	
        System.out.println("modifier = " + modifier);

        System.out.println("------------------------指定类的完全限定名--------------------");
        System.out.println(c.getName());
        System.out.println("------------------------指定类的父类限定名--------------------");
        System.out.println(c.getSuperclass().getName());

		return c;
	}

	//访问服务器 获取所有记录
	private void getAllRecord() {
		// Each call creates a new cached thread pool and runs the request on it. The cache and the
		// rows are updated in onPostExecute.
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... voids) {
				Msg msg = new Msg();
				requestData.clear();
				// The patient ID comes from the application object.
				requestData.put("PATIENTID", mApplication.mPatientIdForCheck);
				return new ApiModel().getAllMedicalRecord(requestData);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// A status of 1 means the request succeeded. Any other status shows result.msg as
				// an error toast.
				if (result.status == 1) {
					try {
						// Only an answer replaces the cache: the cached records of every group are
						// cleared, not just this screen's, because the loop below refills all slots.
						for (int i = 0; i< mApplication.checkObjs.length; i++) {
							if (null != mApplication.checkObjs[i]) {
								((List) mApplication.checkObjs[i]).clear();
							}
						}
						cInfos.clear();
						for (int i = 0; i < CheckUtils.checkEngName.length; i++) {
							// result.msg is searched by the item's English name to get that item's
							// JSON array text.
							String jsonArr = Case.getValueByField(result.msg, CheckUtils.checkEngName[i]);
							String clsName = "com.dranefen.doctor.android.entity."
									+ CheckUtils.getClsName(i);
							// An item whose field is empty in the response keeps the slot emptied
							// above, so stale records do not survive a refresh.
							if (!jsonArr.isEmpty()) {
								// Items of every group are cached; only items inside this screen's
								// window also become rows.
								mApplication.checkObjs[i] = Case.fromJsonArray(jsonArr, clsName);

			        			if (i < mBeginIndex || i >= mBeginIndex + mCount) {
			        				continue;
			        			}

        						// Abnormal records are counted the same way as in onResume.
        						List<CheckModel> teModels = Case.fromJsonArray(jsonArr, clsName);
                				int count = 0;
        						for (CheckModel checkModel : teModels) {
        							try {
        								if (judgeIsException(checkModel, clsName, CheckUtils.checkEngName[i])) {
        									count++;
        								}
        							} catch (IllegalAccessException e) {
        								e.printStackTrace();
        							} catch (IllegalArgumentException e) {
        								e.printStackTrace();
        							}
        						}
                				CheckListInfo temp = new CheckListInfo(CheckUtils.checkChnName[i],
                        				teModels.size(), count, i);
                        		cInfos.add(temp);
							}

						}
						adapter.notifyDataSetChanged();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}
				// This runs after both success and failure, so the empty state and the refresh
				// indicator are always settled. After a failure, the old rows stay in place.
				if (cInfos.size() <= 0) {
					loadMoreListViewContainer.setResultSize(0,0);
				} else {
					loadMoreListViewContainer.setResultSize(1,0);
				}
				mPtrFrameLayout.refreshComplete();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	//判断某一项检测是否有异常
	public Boolean judgeIsException(CheckModel object, String clsName, String recName)
			throws ClassNotFoundException, IllegalAccessException,
			IllegalArgumentException {
		Boolean isException = false;
		// isNormal is reset to true first, so only a range failure in this call leaves it false.
		object.setIsNormal(true);
		// Reads every declared field of the entity class by reflection; setAccessible allows
		// private fields to be read.
		Field[] field = Class.forName(clsName).getDeclaredFields();
		for (Field f : field) {
			f.setAccessible(true);
			String fildName = f.getName();
			String fileValue = Check.checkStr(f.get(object));
			// Fields whose text is null are skipped, and so is every field when books is null.
			if (null == fileValue || null == books) {
				continue;
			}
			for (ParamInfo pi : books) {
                // A config entry applies when its table is "T_" plus recName and its field name
                // matches. Only type 0 (numeric) entries are range-checked.
                if (pi.getOwnerTable().equals("T_" + recName)) {
                    if (pi.getFieldName().equals(fildName)) {
						int type = pi.getFieldType();
						if (type != 0) {
							continue;
						}
						// -1.0 marks an empty value and skips the range test; a recorded -1 is
						// skipped the same way. Non-numeric text makes parseDouble throw
						// NumberFormatException, which is an IllegalArgumentException. Both
						// callers catch it, so that record is not counted.
						Double value = -1.0;
						if (!(fileValue.isEmpty())) {
							value = Double.parseDouble(fileValue.toString());
						}
						Double min  = pi.getRangeValue().getMin();
						Double max =  pi.getRangeValue().getMax();
                        // A missing min becomes 0 and a missing max becomes Double.MAX_VALUE.
                        // Example: with range 3.5-9.5, the text "10.2" gives 10.2 > 9.5, so the
                        // record is abnormal.
                        min = (null == min) ? 0 : min;
                        max = (null == max) ? Double.MAX_VALUE : max;
						//检测数值有异常
                        if (value != -1.0) {
                            if (value < min || value > max) {
								object.setIsNormal(false);
								isException = true;
								// break leaves only the config loop. Later fields are still read
								// but cannot turn the result back to false.
								break;
							}
						}
					}
                }
			}
			
		}

		return isException;
	}

	//Adapter 为Listview 
	private class CheckListAdapter extends ListBaseAdapter {
		/**
		 * Holder of the row currently being bound, reused across getView calls.
		 */
		private buttonViewHolder holder;

		//为父类提供就可以了
		public CheckListAdapter(Context c, List<CheckListInfo> appList,
				int resource, int[] to) {
			super(c, appList, resource, to);
		}

		//需要重写getView
		// 每一个列表项会调用一次该方法
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row carries its holder in the tag, so its TextViews are looked up only
			// when the row is first inflated.
			if (convertView != null) {
				holder = (buttonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.activity_check_item, null);

				holder = new buttonViewHolder();

				holder.txtName = (TextView) convertView
						.findViewById(valueViewID[0]);
				holder.txtExcep = (TextView) convertView
						.findViewById(valueViewID[1]);
				holder.txtCount = (TextView) convertView
						.findViewById(valueViewID[2]);

				convertView.setTag(holder);
			}

			// 将数据绑定到UI 界面,从 mBoardList中取出数据
			final CheckListInfo appInfo = (CheckListInfo) mBoardList
					.get(position);
			if (appInfo != null) {
					holder.txtName.setText(appInfo.getName());

					// The record count is written only when it is above zero. The abnormal label
					// is shown only when there is at least one abnormal record.
					if (appInfo.getCount() > 0) {
						holder.txtCount.setText(appInfo.getCount()+"");
					}
				
				if (appInfo.getException() > 0) {
					holder.txtExcep.setVisibility(View.VISIBLE);
					holder.txtExcep.setText("异常: "+appInfo.getException());
				}else{
					holder.txtExcep.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
		//自定义类
		private class buttonViewHolder {
			TextView txtName;
			TextView txtCount;
			TextView txtExcep;
		}
	}

	//类 项目名称、 已记录多少次、多少次异常	项目位置
	class CheckListInfo {
		// 检验项目名称
		String name;
		// 已记录次数
		Integer count;
		// 异常次数
		Integer exception;
		// 检验项目pos
		Integer pos;
		
		public CheckListInfo(String strName, Integer iCount, Integer strExc,
				Integer position) {
			name = strName;
			count = iCount;
			exception = strExc;
			pos = position;
		}
		
		public CheckListInfo() {
		}
		
		public Integer getPos() {
			return pos;
		}

		public void setPos(Integer pos) {
			this.pos = pos;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public Integer getException() {
			return exception;
		}

		public void setException(Integer exception) {
			this.exception = exception;
		}
	}
}
