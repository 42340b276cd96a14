/*
 * Builds one row of a question thread from an AskQuestionReply. getInstance picks the receiving or
 * sending subclass by the message type, then init inflates the row layout and sets the bubble
 * background for that type. initViews finds the message container, shows or hides the connector
 * lines above and below the bubble, and hands off to the subclass's onInitViews. Callers then take
 * the finished view from getRootView.
 */
package com.dranefen.doctor.android.activity.discovery.askmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.AskQuestionReply;

/**
 * 聊天项的基类
 * 
 */
public abstract class AskQuestionMsgItem {
	/** 内容根布局 */
	protected LinearLayout mLayoutMessageContainer;
	/** 消息体 **/
	protected AskQuestionReply mMsg;
	protected Context mContext;
	/** 屏幕宽度 ***/
	protected int mScreenWidth;
	/** 背景图 **/
	protected int mBackground;
	/** 根View **/
	protected View mRootView;

	protected LayoutInflater mInflater;
	
	protected View lineTop;
	protected View lineBottom;

	public AskQuestionMsgItem(AskQuestionReply msg, Context context, int screenwidth) {
		mScreenWidth = screenwidth;
		mMsg = msg;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public static AskQuestionMsgItem getInstance(AskQuestionReply msg, BaseApplication ba,
			Context context) {
		AskQuestionMsgItem messageItem = null;
		// Type 0 yields the receiving row and type 1 the sending row.
		switch (msg.getTYPE()) {
		case 0: // 接收
			messageItem = new AskQuestionMsgReceive(msg, ba, context);
			break;
		case 1: // 发送
			messageItem = new AskQuestionMsgSend(msg, ba, context);
			break;
		default:
			break;
		}
		// init runs only after the subclass constructor has returned, so onInitViews can use the
		// fields that subclass sets after calling super.
		messageItem.init(msg.getTYPE());
		return messageItem;
	}

	private void init(int msgType) {
		switch (msgType) {
		case 0:
			mRootView = mInflater.inflate(R.layout.ask_question_receive, null);
			mBackground = R.drawable.bg_ask_question_receive;
			break;
		case 1:
			mRootView = mInflater.inflate(R.layout.ask_question_receive, null);
			mBackground = R.drawable.bg_ask_question_send;
			break;
		default:
			break;
		}

		// The subclass hook runs only when a layout was inflated for the type.
		if (mRootView != null) {
			initViews(mRootView);
		}
	}

	/** 初始化基本视图 */
	protected void initViews(View view) {
		mLayoutMessageContainer = (LinearLayout) view
				.findViewById(R.id.message_layout_messagecontainer);
		mLayoutMessageContainer.setBackgroundResource(mBackground);
		
		lineTop = view.findViewById(R.id.view_line_top);
		lineBottom = view.findViewById(R.id.view_line_bottom);
		// INVISIBLE keeps the line's space, so the first and last bubbles stay aligned with the
		// middle ones while the thread line stops at the ends.
		if(mMsg.getIsFirst()){
			lineTop.setVisibility(View.INVISIBLE);	
		} else {
			lineTop.setVisibility(View.VISIBLE);
		}
		if(mMsg.getIsLast()){
			lineBottom.setVisibility(View.INVISIBLE);
		} else {
			lineBottom.setVisibility(View.VISIBLE);
		}

		onInitViews();
	}

	/**
	 * Passes through fillMessage to onFillMessage.
	 */
	public void fillContent() {
		fillMessage();
	}

	protected void fillMessage() {
		onFillMessage();
	}

	protected void refreshAdapter() {
	}

	public View getRootView() {
		return mRootView;
	}

	/** 初始化视图 **/
	protected abstract void onInitViews();

	/** 填充数据 **/
	protected abstract void onFillMessage();
}
