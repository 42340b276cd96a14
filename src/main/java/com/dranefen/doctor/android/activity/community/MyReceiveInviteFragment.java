/*
 * Shows the current user's received invitation messages. They are read from a per-user JSON text
 * file into mReceives and displayed through a list adapter, with an empty-state label when there
 * are no items. init loads the file, refreshData rebuilds the adapter over whatever mReceives now
 * holds, and saveData writes the list back. saveData uses the file name that loading sets, so it
 * expects init to have run first.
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

public class MyReceiveInviteFragment extends BaseFragment {

	private ListView mReceiveListView;
	private TextView mEmpty;

	/**
	 * Public so other code can change the list before calling refreshData. The adapter is built
	 * over this same list object.
	 */
	public List<PushMsg> mReceives = new ArrayList<PushMsg>();

	private NewFriendListAdapter mAdapter;
	private String fileName;

	public MyReceiveInviteFragment() {
		super();
	}

	public MyReceiveInviteFragment(BaseApplication baseApplication,
	        Activity activity, Context context) {
		super(baseApplication, activity, context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		mView = inflater
		        .inflate(R.layout.fragment_invitemessage, container, false);

		Log.e("MyReceiveInviteFragment", "onCreate");

		// Publishes this fragment on the application object before the base class inflates and
		// initialises views. The activity clears the reference in its onDestroy.
		BaseApplication.getInstance().mMyReceiveInviteFragment = this;


		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {

		mReceiveListView = (ListView) findViewById(R.id.community_invitemsg_list);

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
		// Names the file from the user ID, e.g. user 42 reads and writes 42_myreceivelist.
		// saveData reuses this name.
		fileName = BaseApplication.getInstance().mCurrentUser.getUSERID()
		        + "_myreceivelist";

		String str_result = FileUtils.readTxtFile(mContext, fileName);

		Type type = new TypeToken<List<PushMsg>>() {
		}.getType();

		// With no file content the list stays empty and the empty label shows. Malformed JSON is
		// logged and leaves the list as it was.
		if (str_result != null) {
			try {
				mReceives = new Gson().fromJson(str_result, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		// Flag 1 here; the sent-invite fragment builds the same adapter with 2.
		mAdapter = new NewFriendListAdapter(mApplication, mContext, mReceives, 1);
		mReceiveListView.setAdapter(mAdapter);

		if (mReceives.size() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}

	}

	public void refreshData() {
		// A new adapter is created instead of reusing the old one, so a list replaced by
		// assignment is also picked up.
		mAdapter = new NewFriendListAdapter(mApplication, mContext, mReceives, 1);
		mReceiveListView.setAdapter(mAdapter);

		mAdapter.notifyDataSetChanged();

		if (mReceives.size() == 0) {
			mEmpty.setVisibility(View.VISIBLE);
		} else {
			mEmpty.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.e("MyReceiveInviteFragment", "onResume");

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	public void saveData() {

		// Serialises the whole current list to JSON and writes it under the name set in
		// getDataFromFile.
		String json = new Gson().toJson(mReceives);
		FileUtils.writeTxtFile(mContext, fileName, json);

	}
}
