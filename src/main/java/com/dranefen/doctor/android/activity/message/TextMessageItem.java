/*
 * Shows a chat message's text and reacts to taps on it. A touch listener records where the finger
 * went down on the shared application object, then lets the click and long-click handlers run. A
 * click on a message that carries a push payload is routed by its type. Type 2 with the
 * add-registration flag opens the add-registration screen. Types 14 and 16 ask the server for the
 * request's processing state in the background. A result of -1 builds and shows an accept/reject
 * dialog, and either button hands a reply message to the group chat activity held on the
 * application object.
 */
package com.dranefen.doctor.android.activity.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientJiaHaoActivity;
import com.dranefen.doctor.android.entity.AddRegistionInfoListItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.EmoticonsTextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class TextMessageItem extends MessageItem implements View.OnLongClickListener, View.OnClickListener

{
	/**
	 * Created once in onInitViews and filled with the message content there, so onFillMessage has
	 * nothing left to do.
	 */
	private EmoticonsTextView mEtvContent;     //  聊天内容
	/**
	 * Rebuilt by initBackDialog on every click that gets a -1 result, so each click shows a new
	 * dialog rather than reusing the old one.
	 */
	private BaseDialog mHandleDialog;

	public TextMessageItem(Message msg, Context context)
	{
		super(msg, context);
	}

	protected void onInitViews()  // 初始化聊天内容
	{
		View viewMessage = mInflater.inflate(R.layout.message_text, null);
		mLayoutMessageContainer.addView(viewMessage);

		mEtvContent = (EmoticonsTextView) viewMessage.findViewById(R.id.message_etv_msgtext);
		mEtvContent.setText(mMsg.getContent());
		mLayoutMessageContainer.setOnClickListener(this);
		mLayoutMessageContainer.setOnLongClickListener(this);
		// The listener returns false, so the touch is not consumed and the click and long-click
		// listeners above still fire after the raw screen position is saved.
		mLayoutMessageContainer.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					BaseApplication.getInstance().mX = event.getRawX();
					BaseApplication.getInstance().mY = event.getRawY();
					event.getX();
					event.getY();
				}

				return false;
			}
		});
	}

	protected void onFillMessage()
	{

	}

	@Override
	public void onClick(View v)
	{
		// Messages without a push payload, such as plain chat text, ignore clicks.
		if(mMsg.getmPushMsg() != null) {
			int mType = mMsg.getmPushMsg().getData().getMTYPE();
			String MID = mMsg.getmPushMsg().getData().getMID();

			// 加号申请(推送时标了 ISADDREG): 打开加号处理界面
			if (mType == 2 && mMsg.getmPushMsg().getISADDREG() == 1) {
				Intent intent = new Intent(mContext, PatientJiaHaoActivity.class);
				intent.putExtra("PushMsg", mMsg.getmPushMsg());
				mContext.startActivity(intent);
			}

			// Only types 14 and 16 reach the server query; for example, type 2 without the
			// add-registration flag does nothing.
			if((mType != 2) && ((mType == 16) || (mType == 14))) {
				new AsyncTask<Void, Void, Msg>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Msg doInBackground(Void... voids) {
						Msg msg = new Msg();

						Map<String, String> data = new HashMap<String, String>();
						data.put("mID", MID);
						// Runs on the executor thread; the result replaces the empty Msg created
						// above.
						msg = new ApiModel().GetMsgProcessingStateInfo(data);
						return msg;
					}

					@Override
					protected void onPostExecute(Msg msg) {
						super.onPostExecute(msg);

						// Any status other than 1 is dropped with no message to the user; on
						// success msg.msg holds JSON that Gson maps onto AddRegistionInfoListItem.
						if (msg.status == 1) {

							Type type = new TypeToken<AddRegistionInfoListItem>() {
							}.getType();
							AddRegistionInfoListItem mInfoList = new AddRegistionInfoListItem();
							mInfoList = new Gson().fromJson(msg.msg, type);

							//如果成功获取了数据
							if (mInfoList.getMRESULT() == -1) {
								initBackDialog();
								mHandleDialog.show();
							} else if (mInfoList.getMRESULT() == 0) {
								MyToast.showCustomToast("您已经拒绝了该次申请");
							} else if (mInfoList.getMRESULT() == 1) {
								MyToast.showCustomToast("您已经同意了该次申请");
							}
						}
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * Builds the dialog from the pushed sender name and content. Type 14 is labelled 转诊 and
	 * anything else, such as 16, is labelled 会诊.
	 */
	private void initBackDialog(){
		String fromName = mMsg.getmPushMsg().getData().getFROMUSERNAME();
		String content = mMsg.getmPushMsg().getData().getCONTENT();
		int mType = mMsg.getmPushMsg().getData().getMTYPE();

		final String typename;
		if(mType == 14)
			typename = "转诊";
		else
			typename = "会诊";

		mHandleDialog = BaseDialog.getDialog(mContext, "发来的"+typename+"申请处理", fromName+content, "确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						PushMsg mPushMsg = new PushMsg();
						// The label is mapped back to a reply type, for example 14 → 转诊 → 15,
						// otherwise 17; this same mapping is repeated in the cancel handler.
						int mTYPE = 0;
						if(typename.equals("转诊"))
							mTYPE = 15;
						else
							mTYPE = 17;

						PushData mPushData = new PushData(mTYPE, BaseApplication.getInstance().mCurrentUser.getPIC());
						mPushMsg.setData(mPushData);

						// The reply is an outgoing text message stamped in seconds, marked TOSEND,
						// and its body reads "agreed to" plus the label.
						Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(),
								BaseApplication.getInstance().mCurrentUser.getPIC(), System.currentTimeMillis() / 1000,
								"同意了" + typename + "邀请", Message.CONTENT_TYPE.TEXT, Message.MESSAGE_TYPE.SEND,
								Message.SEND_STATUS.TOSEND, mPushMsg, 0, null,"");

						// Accepting sets the matching response flag to 1, and refusing below sets
						// it to 0; mChatForGroupActivity must be non-null for either button to
						// work.
						if(mTYPE == 15)
							BaseApplication.getInstance().mChatForGroupActivity.isZZResponse = 1;
						else if(mTYPE == 17)
							BaseApplication.getInstance().mChatForGroupActivity.isHZResponse = 1;

						// The original request's MID and the flag are stored on the chat activity
						// before refreshData shows the reply and sendMsg sends it.
						BaseApplication.getInstance().mChatForGroupActivity.mMIDFORHZ = mMsg.getmPushMsg().getData().getMID();
						BaseApplication.getInstance().mChatForGroupActivity.refreshData(msg);
						BaseApplication.getInstance().mChatForGroupActivity.sendMsg(msg);
					}
				}
				, "取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						PushMsg mPushMsg = new PushMsg();
						int mTYPE = 0;
						if(typename.equals("转诊"))
							mTYPE = 15;
						else
							mTYPE = 17;

						PushData mPushData = new PushData(mTYPE, BaseApplication.getInstance().mCurrentUser.getPIC());
						mPushMsg.setData(mPushData);

						Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(),
								BaseApplication.getInstance().mCurrentUser.getPIC(), System.currentTimeMillis() / 1000,
								"拒绝了" + typename + "邀请", Message.CONTENT_TYPE.TEXT, Message.MESSAGE_TYPE.SEND,
								                      Message.SEND_STATUS.TOSEND, mPushMsg, 0, null,"");

						if(mTYPE == 15)
							BaseApplication.getInstance().mChatForGroupActivity.isZZResponse = 0;
						else if(mTYPE == 17)
							BaseApplication.getInstance().mChatForGroupActivity.isHZResponse = 0;

						BaseApplication.getInstance().mChatForGroupActivity.mMIDFORHZ = mMsg.getmPushMsg().getData().getMID();
						BaseApplication.getInstance().mChatForGroupActivity.refreshData(msg);            //刷新聊天内容，把自己发送的消息显示出来
						BaseApplication.getInstance().mChatForGroupActivity.sendMsg(msg);            //调用接口发送了消息

						// Only the cancel handler dismisses the dialog explicitly.
						dialog.dismiss();
					}
				});
	}
}
