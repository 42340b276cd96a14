/*
 * Lets the user pick a member of a discussion group and returns that member's user name to the
 * caller as the activity result under "name". The members for the group id passed in as "TID" come
 * from the application's mGroupMemberInfo cache when it has them. Otherwise they are fetched in
 * the background, given pinyin first letters, sorted, stored in that cache and shown.
 * setActivtyAdapter binds whatever list mFriendListItems holds at that moment to the ListView
 * through DocListAdapter.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从群组成员中选择医生
 */
public class SelectDocActivity extends BaseActivity {
	private ListView mDocListView;

	private DocListAdapter adapter;

	private String mTID = "";
	/**
	 * 该已成立群组的成员
	 */
	private List<FriendListItem> mFriendListItems = new ArrayList<FriendListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectdoc);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mDocListView = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mDocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The row id, cast to int, indexes mFriendListItems; the chosen user name goes
				// back to the caller with RESULT_OK and the screen closes.
				intent.putExtra("name", mFriendListItems.get((int) id)
						.getUserName());
				SelectDocActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mTID = getIntent().getStringExtra("TID");
		// 设置Title布局
		mLayoutHeader.setHeaderTitle("选择组成员");
		mLayoutHeader.setBackArrow();
		// A cached list for this TID is reused as it is, so no request is made and its letters and
		// order stay as they were when cached.
		if (mApplication.mGroupMemberInfo.containsKey(mTID)) {
			mFriendListItems = mApplication.mGroupMemberInfo
					.get(mTID);
			setActivtyAdapter();
		} else {
			getSimpleGroupInfo();
		}
	}

	/**
	 * 获取群组成员信息
	 */
	private void getSimpleGroupInfo() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg2 = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				data.put("tID", mTID);
				msg2 = new ApiModel().GetDiscussGroupMemberInfo(data);
				return msg2;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Only status 1 is handled; any other status leaves the list and the view
				// untouched.
				if (result.status == 1) {
					Type type = new TypeToken<List<FriendListItem>>() {
					}.getType();
					// If parsing throws, the trace is printed and mFriendListItems keeps its
					// earlier value, so the steps below work on that list.
					try {
						mFriendListItems = new Gson().fromJson(result.msg,
								type);
					} catch (Exception e) {
						e.printStackTrace();

					}
					// FIRSTLETTER is filled from the pinyin head characters of each user name; it
					// has to be set before the Collections.sort call below, which orders by it.
					for (int i = 0; i < mFriendListItems.size(); i++) {
						String temp = GetFirstLetter.getPinYinHeadChar(mFriendListItems
								.get(i).getUserName());
						mFriendListItems.get(i).setFIRSTLETTER(temp);
					}
					// 默认根据FriendListItem中的首字母进行排序
					Collections.sort(mFriendListItems);
					// The sorted list is cached per TID, so later opens for the same group skip
					// the request.
					mApplication.mGroupMemberInfo.put(mTID, mFriendListItems);
					setActivtyAdapter();
				}
			}
		});
	}

	protected void setActivtyAdapter() {
		// The adapter is built once and reused; refresh then hands it the current list, which may
		// be a new object after a fetch.
		if (adapter == null) {
			adapter = new DocListAdapter(mApplication,
					mActivityContext, mFriendListItems);

		}
		mDocListView.setAdapter(adapter);
		adapter.refresh(mFriendListItems);

	}

	class DocListAdapter extends BaseImageListAdapter {

		public DocListAdapter(BaseApplication application, Context context,
				List<? extends Entity> datas) {
			super(application, context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_doclist_forselect, null);
				holder = new ViewHolder();
				holder.mCivPic = (CircleImageView) convertView
						.findViewById(R.id.pic);
				holder.mTvName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FriendListItem item = (FriendListItem) getItem(position);
			holder.mTvName.setText(item.getUserName());
			String savedFilePath = item.getPic();
			// The default avatar is set first, so a recycled row does not keep the previous
			// member's picture before DisplayImage loads this one at 100 by 100.
			holder.mCivPic.setImageResource(R.drawable.touxiang_1);
			mImageLoader.DisplayImage(savedFilePath, holder.mCivPic, false,
					100, 100);
			return convertView;
		}

		class ViewHolder {
			CircleImageView mCivPic;
			TextView mTvName;
		}

		/**
		 * True only for a non-null string with at least one non-whitespace character, e.g. "  "
		 * gives false.
		 */
		public boolean IsNotNull(String str) {
			return (str != null && str.trim().length() != 0);
		}
	}

}
