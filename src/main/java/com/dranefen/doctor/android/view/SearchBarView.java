/*
 * Search bar inflated from include_searchbar. Focusing the input shows the cancel button and calls
 * onPrepareSearch, the search or Enter key hides the keyboard and calls onSearchEvent, and the
 * cancel button calls setCancel. One listener object gets these callbacks as well as the input's
 * text changes, because its interface extends TextWatcher.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.R;

/**
 * 搜索栏: 输入框获得焦点时进入搜索(显示"取消"),键盘上的搜索键发起搜索,"取消"清空并退出搜索
 */
public class SearchBarView extends LinearLayout implements View.OnFocusChangeListener,
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText mEtSearch;
	private Button mBtnCancel;
	private OnSearchBarStateChangedListener mListener;

	public SearchBarView(Context context) {
		super(context);
		init(context);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated into this layout, which must contain the searchbar_edit EditText and the
		// searchbar_cancel Button.
		LayoutInflater.from(context).inflate(R.layout.include_searchbar, this);
		// 焦点先落在搜索栏本身,只有点了输入框才进入搜索
		setFocusable(true);
		// Because the bar itself can take focus, setCancel's requestFocus can pull focus off the
		// input, so the next tap on the input fires onFocusChange again.
		setFocusableInTouchMode(true);
		mEtSearch = (EditText) findViewById(R.id.searchbar_edit);
		mBtnCancel = (Button) findViewById(R.id.searchbar_cancel);
		mEtSearch.setOnFocusChangeListener(this);
		mEtSearch.setOnEditorActionListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	public void setOnSearchBarStateChnagedListener(OnSearchBarStateChangedListener listener) {
		if (mListener != null) {
			// The old listener is removed as a text watcher first, so replacing it does not leave
			// two watchers attached.
			mEtSearch.removeTextChangedListener(mListener);
		}
		mListener = listener;
		mEtSearch.addTextChangedListener(listener);
	}

	public void setHint(String hint) {
		mEtSearch.setHint(hint);
	}

	/**
	 * 清空输入、收起键盘并退出搜索
	 */
	public void setCancel() {
		// Clearing the text first fires the watcher's callbacks with empty text before onCancel
		// runs.
		mEtSearch.setText("");
		mBtnCancel.setVisibility(View.GONE);
		requestFocus();
		hideKeyboard();
		if (mListener != null) {
			mListener.onCancel(mEtSearch);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is handled; losing it leaves the cancel button shown until setCancel
		// runs.
		if (hasFocus) {
			mBtnCancel.setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onPrepareSearch(mEtSearch);
			}
		}
	}

	@Override
	public void onClick(View v) {
		setCancel();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter can arrive with another actionId, so it is matched by key code on
		// key-down only, which keeps key-up from starting a second search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN)) {
			hideKeyboard();
			if (mListener != null) {
				return mListener.onSearchEvent(mEtSearch);
			}
			// With no listener the action is still consumed.
			return true;
		}
		return false;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
	}

	public interface OnSearchBarStateChangedListener extends android.text.TextWatcher {
		/** 输入框获得焦点,进入搜索 */
		void onPrepareSearch(EditText searchEidt);

		/** 点了"取消" */
		void onCancel(EditText searchEidt);

		/** 按了搜索键 */
		boolean onSearchEvent(EditText searchEdit);
	}

	/**
	 * 各回调的空实现,按需覆盖
	 */
	public static class SimpleSearchBarStateChangedListener implements OnSearchBarStateChangedListener {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onPrepareSearch(EditText searchEidt) {
		}

		@Override
		public void onCancel(EditText searchEidt) {
		}

		@Override
		public boolean onSearchEvent(EditText searchEdit) {
			// Returning false leaves the editor action unconsumed, so the input method's default
			// handling runs.
			return false;
		}
	}
}
