/*
 * Shows the current user's sent invitation messages. When init runs, mSends is loaded from the
 * user's _mysendlist JSON file and shown through the list adapter with flag 2. saveData writes the
 * list back under the same name, and refreshData rebuilds the adapter over the current mSends and
 * toggles the empty label. The fragment publishes itself on the application object when its view
 * is created, and the hosting activity clears that reference on destroy.
 */
package com.dranefen.doctor.android.activity.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.NewFriendListAdapter;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MySendInviteFragment extends BaseFragment {

	private ListView mSendListView;
	private TextView mEmpty;

	public List<PushMsg> mSends = new ArrayList<PushMsg>();

	private NewFriendListAdapter mAdapter;
	private String fileName;

	public MySendInviteFragment() {
		super();
	}

	public MySendInviteFragment(BaseApplication baseApplication,
	        Activity activity, Context context) {
		super(baseApplication, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		mView = inflater
		        .inflate(R.layout.fragment_invitemessage, container, false);

		// Published on the application object as soon as the view is inflated.
		// MyInviteMessageActivity.onDestroy clears it.
		BaseApplication.getInstance().mMySendInviteFragment = this;

		Log.e("MySendInviteFragment", "onCreate");


		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {

		mSendListView = (ListView) findViewById(R.id.community_invitemsg_list);


		mEmpty = (TextView) findViewById(R.id.community_invitemsg_list_empty);


	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

		getDataFromFile();

	}

	private void getDataFromFile() {
		// User 42 gives 42_mysendlist. saveData writes to the same name, so it needs this method
		// to have run.
		fileName = BaseApplication.getInstance().mCurrentUser.getUSERID()
		        + "_mysendlist";

		String str_result = FileUtils.readTxtFile(mContext, fileName);

		Type type = new TypeToken<List<PushMsg>>() {
		}.getType();

		// Null content keeps the empty list. Malformed JSON is logged and leaves the list
		// unchanged.
		if (str_result != null) {
			try {
				mSends = new Gson().fromJson(str_result, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		mAdapter = new NewFriendListAdapter(mApplication, mContext, mSends, 2);
		mSendListView.setAdapter(mAdapter);

		// The empty label is shown only when there are no sent items.
		if (mSends.size() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}

	}

	public void refreshData() {

		// Rebuilding the adapter picks up both edits to mSends and a replaced list.
		mAdapter = new NewFriendListAdapter(mApplication, mContext, mSends, 2);
		mSendListView.setAdapter(mAdapter);

		mAdapter.notifyDataSetChanged();

		if (mSends.size() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("MySendInviteFragment", "onResume");

	}

	public void saveData() {

		// Writes the full list as JSON, an empty list included.
		String json = new Gson().toJson(mSends);
		FileUtils.writeTxtFile(mContext, fileName, json);


	}
}
