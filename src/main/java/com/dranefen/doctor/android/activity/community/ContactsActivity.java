/*
 * Reads the device contacts and keeps the numbers that can be normalized to 11 digits. It posts
 * those numbers to the server and shows the doctor accounts it returns, each named after the
 * matching device contact. The result list is sorted by initials, indexed by a letter sidebar with
 * an overlay, and filtered by the search bar against a backup copy. Each row shows whether the
 * doctor is the current user, already added, or can be invited. Tapping the add button sends an
 * invite message and appends a record of it to a per-user JSON file.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.view.MyLetterListView;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity {
	
	private SearchBarView searchView;
	private TextView txtOverLay;
	private MyLetterListView listLetter;
	private ListView listContacts;
	private TextView mEmpty;

	private BaseAdapter adapter;
	/**
	 * This first holds the device contacts. Once the user types in the search bar, it is replaced
	 * by the filtered results.
	 */
	private List<ContactInfo> mContacts = new ArrayList<ContactInfo>();
	/**
	 * This is a sorted copy of the server results and the only source that search filters from.
	 * Until the server reply arrives it is empty, so searching shows nothing.
	 */
	private List<ContactInfo> backupContacts = new ArrayList<ContactInfo>();

	/**
	 * Maps a first letter to the position of the first contact with that letter. sections has the
	 * same length as the list and holds the letter only at those positions, with null elsewhere.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private Handler handler = new Handler();
	private OverlayThread overlayThread = new OverlayThread();
	
	private List<String> mTelList = new ArrayList<String>();
	private List<ContactInfo> mContactsFromNet = new ArrayList<ContactInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts);
		super.onCreate(savedInstanceState);

	}

	protected void initViews() {
		super.initViews();

		searchView = (SearchBarView) findViewById(R.id.search);
		txtOverLay = (TextView) findViewById(R.id.overlay);
		listLetter = (MyLetterListView) findViewById(R.id.letterlist);
		listContacts = (ListView) findViewById(R.id.listview);
		mEmpty = (TextView) findViewById(R.id.empty_list);
	}

	protected void initEvents() {
		super.initEvents();

		searchView.setOnSearchBarStateChnagedListener(new SearchBarView.OnSearchBarStateChangedListener()
						{
							@Override
							public void onPrepareSearch(EditText searchEidt) {
							}

							@Override
							public void onCancel(EditText searchEidt) {
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								
								// An empty query matches every entry, because contains("") is
								// true, so clearing the search restores the full list.
								String content = s.toString().trim();
								mContacts.clear();
								mContacts = getSelectContacts(content);
								setAdapter(mContacts);

							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								
							}

							@Override
							public void afterTextChanged(Editable s) {
								
							}

							@Override
							public boolean onSearchEvent(EditText searchEdit) {
								return false;
							}
		});
	}

	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("手机联系人");

		try{
		// Any exception while reading or normalizing contacts is treated as missing permission: a
		// toast is shown and the screen closes.
		mContacts = Case.getPhoneContacts(this);
		
		List<ContactInfo> temp = new ArrayList<ContactInfo>();
		for(int i = 0; i < mContacts.size(); i++){
			String tel = mContacts.get(i).getPhone();
			// A number of exactly 11 digits is kept as is.
			if(Pattern.compile("\\d{11}").matcher(tel).matches()){
				mTelList.add(tel);
			}else if(Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(tel).matches()){
				mContacts.get(i).setPhone(tel.substring(3,tel.length()));
				mTelList.add(tel.substring(3,tel.length()));
			}else{
				// Numbers in any other format, such as those containing dashes, are collected
				// here. They are removed after the loop so the indexes stay valid during it.
				temp.add(mContacts.get(i));
			}
		}
		mContacts.removeAll(temp);		
		getContacts();
		}catch(Exception e){
			e.printStackTrace();
			MyToast.showInfo("您未打开读取联系人权限",mActivityContext);
			finish();
		}	
	}
	
	private void getContacts() {
		
		 putAsyncTask(new AsyncTask<Void,Void,Msg>(){

			@Override
			protected void onPreExecute() {
			    super.onPreExecute();
			    startProgressDialog("正在加载...");
			}

			@Override
			protected Msg doInBackground(Void... params) {
				
				Msg msg = new Msg();
				
				JSONObject dataSend = new JSONObject();				
				// The request body has the form {"DATA":["13800000000", ...]}.
				JSONArray jsonArray = new JSONArray(mTelList);
				try {					
					dataSend.put("DATA", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = (new ApiModel()).CompareDoctorTels(dataSend);				
				
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				
				// A status of 1 means success. The RESULT field is parsed into ContactInfo
				// objects. If parsing throws, mContactsFromNet keeps its previous value, which at
				// first is an empty list.
				if (result.status == 1) {
					
					Type listType = new TypeToken<List<ContactInfo>>(){}.getType();
					try {
						String jsonArr = Case.getValueByField(result.msg, "RESULT");
						mContactsFromNet = Case.fromJsonArray(jsonArr, "com.dranefen.doctor.android.activity.community.ContactInfo");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					
					if(mContactsFromNet.size()==0){
						mEmpty.setVisibility(View.VISIBLE);
						listContacts.setVisibility(View.GONE);
						listLetter.setVisibility(View.GONE);
					}
					else{
						mEmpty.setVisibility(View.GONE);
						listContacts.setVisibility(View.VISIBLE);
						listLetter.setVisibility(View.VISIBLE);
					}				

					// Each server entry takes the name of the first device contact with the same
					// phone number. This must happen before resetContactLetter, which derives the
					// initials from the name.
					for(int i = 0; i < mContactsFromNet.size(); i++){
						ContactInfo temp1 = mContactsFromNet.get(i);
						for(int j = 0; j < mContacts.size(); j++){
							ContactInfo temp2 = mContacts.get(j);
							if(temp1.getPhone().equals(temp2.getPhone())){
								temp1.setName(temp2.getName());
								break;
							}
						}
					}
					resetContactLetter();
					
					// The sidebar listener is attached only after alphaIndexer exists, because the
					// listener reads it.
					listLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
					setAdapter(mContactsFromNet);
				}else{
					MyToast.showCustomToast(result.msg);
				}
				// The progress dialog is closed on both the success and the failure path.
				stopProgressDialog();
			}
				
		});		
	}

	/**
	 * The initials are computed and the list is sorted, then the first position of each letter is
	 * recorded. For sorted first letters A, A, B this gives alphaIndexer {A:0, B:2},
	 * sections[0]="A" and sections[2]="B". Position 0 is compared against " ", so its letter is
	 * always recorded.
	 */
	private void resetContactLetter() {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[mContactsFromNet.size()];

		for (int i = 0; i < mContactsFromNet.size(); i++) {
			ContactInfo mInfo = mContactsFromNet.get(i);
			String name = mInfo.getName();
			mInfo.setAllFirstLetter(GetFirstLetter.getPYSX(name));
		}

		Collections.sort(mContactsFromNet);

		for (int i = 0; i < mContactsFromNet.size(); i++) {
			ContactInfo mInfo = mContactsFromNet.get(i);
			String currentStr = mInfo.getFirstLetter();

			String previewStr = (i - 1) >= 0 ? mContactsFromNet.get(i - 1).getFirstLetter() : " ";
			
			if (!previewStr.equals(currentStr)) {
				alphaIndexer.put(currentStr, i);
				sections[i] = currentStr;
			}
		}

		// The search filters this cloned list, so later changes to mContactsFromNet do not alter
		// the search source.
		backupContacts = Case.cloneList(mContactsFromNet);

	}

	private ArrayList<ContactInfo> getSelectContacts(String con) {
		ArrayList<ContactInfo> rerurns = new ArrayList<ContactInfo>();
		// Matching is a case-insensitive substring test on the initials: "zs" becomes "ZS" and
		// matches a contact whose initials are "ZSF".
		String strSearch = con.toUpperCase();

		for (ContactInfo cInfo : backupContacts) {
			if (cInfo.getAllFirstLetter().contains(strSearch)) {
				rerurns.add(cInfo);
			}
		}
		return rerurns;
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters that no contact starts with are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listContacts.setSelection(position);
				txtOverLay.setText(sections[position]);
				txtOverLay.setVisibility(View.VISIBLE);
				// Removing the pending hide before reposting it keeps the overlay visible until
				// 1.5 seconds after the last letter change.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private void setAdapter(List<ContactInfo> list) {
		if (list != null) {
			// A new adapter is built for every list, and a null list leaves the current one in
			// place.
			adapter = new ListContactsAdapter(this, list);
			listContacts.setAdapter(adapter);
		}
	}

	private class ListContactsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ContactInfo> list;

		public ListContactsAdapter(Context context, List<ContactInfo> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_contacts_item,
						null);
				holder = new ViewHolder();
				holder.c_alpha = (TextView) convertView
						.findViewById(R.id.letter_alpha);
				holder.c_photo = (ImageView) convertView
						.findViewById(R.id.contacts_photo);
				holder.c_name = (TextView) convertView
						.findViewById(R.id.contacts_name);
				holder.c_phone = (TextView) convertView
						.findViewById(R.id.contacts_phone);
				holder.c_add = (Button) convertView
						.findViewById(R.id.contacts_add);
				holder.c_added = (TextView) convertView
						.findViewById(R.id.contacts_added);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ContactInfo mInfo = list.get(position);
			
			if (mInfo != null) {
				
				// The recycled image view is reset to the default avatar before this contact's
				// photo is requested.
				holder.c_photo.setImageResource(R.drawable.touxiang_1);
				new ImageLoader(mActivityContext,100,0).DisplayImage(mInfo.getPhoto(), holder.c_photo, false, 100, 100);
				
				holder.c_name.setText(mInfo.getName());
				holder.c_phone.setText(mInfo.getPhone());
				String currentStr = mInfo.getFirstLetter();
				String previewStr;

				if (position - 1 >= 0) {
					previewStr = list.get(position - 1).getFirstLetter();
				} else {
					previewStr = " ";
				}
				// A letter header appears only when this row's first letter differs from the
				// previous row's. This uses the same rule that built alphaIndexer.
				if (!previewStr.equals(currentStr)) {
					holder.c_alpha.setVisibility(View.VISIBLE);
					holder.c_alpha.setText(currentStr);
				} else {
					holder.c_alpha.setVisibility(View.GONE);
				}	
				
				// The current user's own account shows the label "自己" and no add button.
				if(mInfo.getUSERID().equals(BaseApplication.getInstance().mCurrentUser.getUSERID())){
					holder.c_added.setVisibility(View.VISIBLE);
					holder.c_add.setVisibility(View.GONE);
					holder.c_added.setText("自己");
				}
				else{				
					holder.c_added.setText("已添加");
				
				// A state of 0 shows the add button, and a state of 1 shows the "已添加" label. Any
				// other state leaves the visibility the recycled row already had.
				if(mInfo.getSTATE() == 0){
					
					holder.c_added.setVisibility(View.GONE);
					holder.c_add.setVisibility(View.VISIBLE);
					
					boolean isEXIST = false;
					// If any record in mySendList was sent to this user id, the button reads
					// "再次添加" with smaller text and the selected state.
					for(int i = 0; i < BaseApplication.getInstance().mySendList.size(); i++){
						if(BaseApplication.getInstance().mySendList.get(i).getData().getMTO().equals(mInfo.getUSERID())){
							isEXIST = true;
							break;
						}
					}
					
					if(isEXIST){
						holder.c_add.setText("再次添加");
						holder.c_add.setTextSize(14);
						holder.c_add.setSelected(true);
					}
					else{
						holder.c_add.setText("添加");
						holder.c_add.setTextSize(17);
						holder.c_add.setSelected(false);
					}	
					
				}else if(mInfo.getSTATE() == 1){
					holder.c_added.setVisibility(View.VISIBLE);
					holder.c_add.setVisibility(View.GONE);
				}
				}
				// The listener is set again on every bind, so it captures this row's contact
				// rather than the contact of a recycled row.
				holder.c_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final JSONObject data = new JSONObject();
						final JSONObject dataSend = new JSONObject();
						final Button btn = (Button)v;
						
						try {
							data.put("MTYPE", 4);
							// MTO is a string that contains a JSON array, not a JSON array itself.
							// The full body is {"Data":{"MTYPE":4,"MTO":"[\"id\"]"}}.
							data.put("MTO", "[\""+mInfo.getUSERID()+"\"]");									
							dataSend.put("Data", data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The invite runs on a fresh cached thread pool rather than through
						// putAsyncTask, and it shows no progress dialog.
						new AsyncTask<Void,Void,Msg>(){

							@Override
							protected void onPreExecute() {
							    super.onPreExecute();
							}

							@Override
							protected Msg doInBackground(Void... params) {
								
								Msg msg = new Msg();
								msg = (new ApiModel()).sendMsg(dataSend);
								
								return msg;
							}

							@Override
							protected void onPostExecute(Msg result) {
								super.onPostExecute(result);
								if (result.status == 1) {
									
									MyToast.showCustomToast("邀请发送成功");	
									
									// Sent invites are stored per user in a file named
									// "<userid>_mysendlist". If the file is missing or cannot be
									// parsed, the list starts out empty.
									String fileName = new StringBuilder(String.valueOf(
											BaseApplication.getInstance().mCurrentUser.getUSERID())).append("_mysendlist").toString();
									
									String content = FileUtils.readTxtFile(mActivityContext, fileName);
									List<PushMsg> listData = new ArrayList<PushMsg>();
									Type type = (new TypeToken<List<PushMsg>>() {
									}).getType();
									if (content != null) {
										try{
											listData = new Gson().fromJson(content,type);
										}catch (JsonSyntaxException e){
											e.printStackTrace();
										}
									} 
									
									// A record is built for the invited contact, added through
									// addMySendInvite, and the whole list is written back to the
									// same file.
									PushMsg msg = new PushMsg();
									PushData data = new PushData();
									
									data.setFROMDEPARTMENT("");
									data.setFROMHOSPITAL("来自手机联系人");
									data.setFROMUSERNAME(mInfo.getName());
									data.setFROMPIC(mInfo.getPhoto());
									data.setMTO(mInfo.getUSERID());
									data.setMFROM(mApplication.mCurrentUser.getUSERID());
									msg.setData(data);
									mApplication.addMySendInvite(listData, msg);
									
									content = new Gson().toJson(listData);
									FileUtils.writeTxtFile(mActivityContext, fileName, content);
									
									// The tapped button is updated directly, because the row is
									// not rebound after the invite succeeds.
									btn.setText("再次添加");
									btn.setTextSize(14);
									btn.setSelected(true);
								}else{
									MyToast.showCustomErrorToast("发送邀请失败");
								}
							}
								
						}.executeOnExecutor(Executors.newCachedThreadPool());					
										
					}
				});
			}
			return convertView;

		}

		private class ViewHolder {
			TextView c_alpha;
			ImageView c_photo;
			TextView c_name;
			TextView c_phone;
			Button c_add;
			TextView c_added;
		}
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			// This is run by the main-thread handler to hide the letter overlay after the delay.
			txtOverLay.setVisibility(View.GONE);
		}
	}

}
