/*
 * Base class for one chat row. getInstance picks a subclass by content type. init then inflates
 * the send or receive root layout by message direction, and initViews binds the shared avatar,
 * time, status and container views before calling the subclass's onInitViews. fillContent must be
 * called after getInstance: it sets the time, avatar and send status, then hands off to
 * onFillMessage. Subclasses only add views to mLayoutMessageContainer and read mMsg.
 */
package com.dranefen.doctor.android.activity.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.util.DateUtils;

/**
 * 聊天项的基类：头像、时间、发送状态和内容容器，内容由子类填充
 */
public abstract class MessageItem {
	/** 内容根布局 */
	protected LinearLayout mLayoutMessageContainer;
	/** 消息体 **/
	protected Message mMsg;
	protected Context mContext;
	/** 根View **/
	protected View mRootView;

	protected LayoutInflater mInflater;

	private ImageView mIvAvatar;
	private TextView mTvTime;
	private TextView mTvStatus;

	public MessageItem(Message msg, Context context) {
		mMsg = msg;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 按内容类型创建聊天项：图文为不可点击的卡片，网页链接可点击打开文章
	 */
	public static MessageItem getInstance(Message msg, Context context) {
		// Any content type not listed, plain text included, falls back to TextMessageItem.
		MessageItem messageItem;
		switch (msg.getContentType()) {
		case IMAGE:
			messageItem = new ImageMessageItem(msg, context);
			break;
		case RICH_TEXT:
			messageItem = new UnclickMessageItem(msg, context);
			break;
		case URL_RICH_TEXT:
			messageItem = new CanClickMessageItem(msg, context);
			break;
		case FILE:
			messageItem = new FileMessageItem(msg, context);
			break;
		default:
			messageItem = new TextMessageItem(msg, context);
			break;
		}
		// Views are built after construction rather than in the base constructor, so the subclass
		// constructor has finished before its onInitViews runs.
		messageItem.init(msg.getMessageType());
		return messageItem;
	}

	/**
	 * Both layouts must contain the ids looked up in initViews, because the same binding code
	 * serves either direction.
	 */
	private void init(Message.MESSAGE_TYPE messageType) {
		if (messageType == Message.MESSAGE_TYPE.SEND) {
			mRootView = mInflater.inflate(R.layout.message_item_send, null);
		} else {
			mRootView = mInflater.inflate(R.layout.message_item_receive, null);
		}
		initViews(mRootView);
	}

	/** 初始化基本视图 */
	protected void initViews(View view) {
		mIvAvatar = (ImageView) view.findViewById(R.id.message_iv_avatar);
		mTvTime = (TextView) view.findViewById(R.id.message_tv_time);
		// This can be null when the inflated layout has no status view; fillContent checks for
		// that before touching it.
		mTvStatus = (TextView) view.findViewById(R.id.message_htv_status);
		mLayoutMessageContainer = (LinearLayout) view
				.findViewById(R.id.message_layout_messagecontainer);
		onInitViews();
	}

	public void fillContent() {
		// 消息时间为秒
		mTvTime.setText(DateUtils.getDefaultTimeStr(mMsg.getTime() * 1000));
		// 自己发送的用医生默认头像，收到的按性别
		String gender = mMsg.getmGender();
		// Literals are compared first, so a null gender matches no branch and falls through to the
		// default avatar instead of throwing.
		if (mMsg.getMessageType() == Message.MESSAGE_TYPE.SEND) {
			mIvAvatar.setImageResource(R.drawable.touxiang_1);
		} else if ("m".equals(gender) || "男".equals(gender)) {
			mIvAvatar.setImageResource(R.drawable.touxiang_m);
		} else if ("f".equals(gender) || "女".equals(gender)) {
			mIvAvatar.setImageResource(R.drawable.touxiang_f);
		} else {
			mIvAvatar.setImageResource(R.drawable.touxiang_1);
		}
		// The drawable chosen above is only the fallback; the loader replaces it once getAvatar
		// resolves.
		new ImageLoader(mContext, 10, 1).DisplayImage(mMsg.getAvatar(), mIvAvatar, false, 100, 100);
		if (mTvStatus != null) {
			// TOSEND shows "sending" and FAILED shows "send failed". Every other status hides the
			// label with GONE, so it takes no space in the row.
			if (mMsg.getSendStatus() == Message.SEND_STATUS.TOSEND) {
				mTvStatus.setText("发送中");
				mTvStatus.setVisibility(View.VISIBLE);
			} else if (mMsg.getSendStatus() == Message.SEND_STATUS.FAILED) {
				mTvStatus.setText("发送失败");
				mTvStatus.setVisibility(View.VISIBLE);
			} else {
				mTvStatus.setVisibility(View.GONE);
			}
		}
		// Runs last, so the subclass fills its content after the shared header views are already
		// set.
		onFillMessage();
	}

	public View getRootView() {
		return mRootView;
	}

	/** 初始化视图 **/
	protected abstract void onInitViews();

	/** 填充数据 **/
	protected abstract void onFillMessage();
}
