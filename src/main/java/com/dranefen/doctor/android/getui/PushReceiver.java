/*
 * Turns incoming push payloads into app state. onReceive acknowledges each payload broadcast,
 * parses it as a PushMsg for the logged-in user and dispatches on MTYPE; OnConsumeMsg passes
 * already-built PushMsg lists through messagePRO, which handles fewer types. Most handlers do the
 * same things in turn: build a list item and put it at the head of either a live list held by an
 * open screen in BaseApplication or a JSON file rewritten through FileUtils, add a Message to the
 * conversation history unless that chat is open, refresh open screens, and post a notification.
 * The handlers share fields that only onReceive assigns (mContext, mUserId, tasks, isKidney).
 * Group messages whose group info is not cached first wait for a background lookup before
 * message_progress runs.
 */
package com.dranefen.doctor.android.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.community.MyInviteMessageActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.me.SystemInfoActivity;
import com.dranefen.doctor.android.activity.message.ChatActivity;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.activity.patient.KidneyMsgActivity;
import com.dranefen.doctor.android.activity.patient.PatientSFHandleActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.KidneyMsg;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PatientChatListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.GsonUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.rabbitmqlib.push.SYGMessageService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * BroadcastReceiver 管理个推 SDK 消息
 */
public class PushReceiver extends BroadcastReceiver implements ConsumeMsgListener {
	/**
	 * Holds at most the single top running task, refreshed on every onReceive; doAskMsg reads
	 * element 0 from it.
	 */
	List<ActivityManager.RunningTaskInfo> tasks;
    private ActivityManager activityManager;
    private final String TAG = "PushReceiver";
    
    /**
     * Reset to false at the start of every onReceive. Each handler posts its notification only
     * while this is false, so it acts as a per-broadcast switch for suppressing notifications.
     */
    private boolean isKidney;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        
        // Captured before dispatch so that the task list reflects what was in front when this
        // broadcast arrived.
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        tasks = activityManager.getRunningTasks(1);
        isKidney = false;
        // Only two actions are handled: 10001 carries a payload with taskid and messageid, and
        // 10002 carries a client id. Any other action value falls through to the empty default.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
            	mContext = context;
				
				// The receipt is sent before the payload is checked for null, so every broadcast
				// of this action is acknowledged, whether or not it can be processed. The boolean
				// result is used only for the log line that follows.
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			    System.out.println(new StringBuilder("第三方回执接口调用").append(result ? "成功" : "失败").toString());

                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform default charset. The resulting JSON text is logged
                    // and then kept in the static payloadData buffer.
                    String data = new String(payload);
                    Log.i("PushReceiver", "收到推送消息");
                    Log.e("GetuiSdkDemo", "receiver payload : " + data);
                    payloadData.append(data);
                    payloadData.append("\n");

                    // A payload that arrives with no logged-in user, or with a null or empty
                    // USERID, is dropped after logging. The mUserId set here prefixes the local
                    // file names that the handlers build.
                    if(BaseApplication.getInstance().mCurrentUser!=null)
        			{
        				mUserId = BaseApplication.getInstance().mCurrentUser.getUSERID();
        				
        				if(mUserId == null || mUserId.equals(""))
        					return;
        				
        				// The incoming payload is parsed with the Gson from GsonUtils.create().
        				// The handlers use the plain mGson field to read and write their local
        				// files.
        				Gson gson = GsonUtils.create();
        				PushMsg msg;
        				// Text that is not valid JSON for PushMsg ends the broadcast here. Nothing
        				// is stored and nothing is shown.
        				try {
        					msg = gson.fromJson(data, PushMsg.class);
        				} catch (JsonSyntaxException e1) {
        					e1.printStackTrace();
        					return;
        				}
        				
        				Log.e("pushreceive type", msg.getData().getMTYPE() + "");
        				//验证消息是否有发送给自己
        				if(msg.getData().getMTO().contains(mUserId) == false)
        					return;
        				// Runs after the recipient check. FROM and TID are later joined into local
        				// file names, so a value that contains a path separator or '..' drops the
        				// whole message. Null values pass.
        				if(!isPlainName(msg.getData().getFROM()) || !isPlainName(msg.getData().getTID()))
        					return;
        				// This switch covers more types than messagePRO does. Types 10, 13 to 17,
        				// 19, 21 and 24 are handled only on this broadcast path. All of 13 to 17
        				// go to doGroupMsg, which picks the per-type text later in
        				// message_progress. Unknown types are ignored.
        				switch (msg.getData().getMTYPE()) {
        				case 0:
        					doFollow(msg);
        					break;
        				case 2:
        					doAddReg(msg);
        					break;
        				case 4:
        					doNewFriend(msg);
        					break;
        				case 5:
        					doNewFriendResponse(msg);
        					break;
        				case 6:
        					doChatMsg(msg);
        					break;
        				case 8:
        					doInviteResponse(msg);
        					break;
        				case 9:
        					doLogout(msg);
        					break;
        				case 10:
        					doSystemMsg(msg);
        					break;
        				case 13:
        				case 14:
        				case 15:
        				case 16:
        				case 17:
        					doGroupMsg(msg);
        					break;
        				case 19:
        					doChatWithDoc(msg);
        					break;
        				case 21:
        					doKidneyMsg_Info(msg);
        					break;
        				case 24:
        					doAskMsg(msg);
        					break;
        				default:
        					break;
        				}
    			}

                }
                break;
            // A new client id is only logged; this class does not store it.
            case 10002:
            	// 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                
                Log.e("clientid", cid);
                break;
            default:
                break;
        }
    }
    
    /**
     * Read once when the receiver object is created. The handlers use it for the screen references
     * and chat-state flags that BaseApplication holds.
     */
    private BaseApplication mApplication = BaseApplication.getInstance();
    /**
     * Posts a notification that opens MainTabActivity. It then raises a per-user counter in
     * LocalCache under USERID + "ask_msg", so a stored 3 becomes 4, and refreshes MainTabActivity,
     * if open, so the new count shows.
     */
    private void doAskMsg(PushMsg msg){
    	tasks.get(0).topActivity.getPackageName().contains("com.dranefen.doctor.android");
		Intent openIntent = new Intent(mContext, MainTabActivity.class);
		notify(msg.getData().getFROMUSERNAME()+"："+msg.getData().getCONTENTENTITY().getMCONTENT(), openIntent);
		LocalCache mLc = new LocalCache(BaseApplication.getInstance().getApplicationContext());
		int count = mLc.getInt(BaseApplication.getInstance().mCurrentUser.getUSERID()+"ask_msg");
		++count;
		mLc.setInt(BaseApplication.getInstance().mCurrentUser.getUSERID()+"ask_msg", count);
		if(mApplication.mMainTabActivity!=null){
			mApplication.mMainTabActivity.refresh();
		}
    }
    /**
     * Handles doctor chat (MTYPE 19). The sender id FROM is both the key of the entry in the
     * community chat list and the suffix of the history file. isChatting decides whether the
     * Message goes straight to the open ChatForDocActivity or into that file.
     */
    private void doChatWithDoc(PushMsg msg){
    	// Counts as chatting only when the open doctor chat is with this sender and
    	// ChatForDocActivity still exists. Otherwise the message is treated as unread.
    	boolean isChatting = false;
    	
    	// 当前聊天的对象id和消息的发送端相同，表示当前正在聊天
    	if((mApplication.mChatingDocId != null 
    			&& mApplication.mChatingDocId.equals(msg.getData().getFROM())
    			&& mApplication.mChatForDocActivity!=null))
    		isChatting = true;
    	
    	// 对话列表的item数据
    	DiscussGroupListItem item = new DiscussGroupListItem();
    	// 设置id
    	item.setTID(msg.getData().getFROM());
    	
    	// 设置最近消息
    	if(msg.getData().getCONTENTENTITY().getTYPE() == 0)
    		item.setLatestMsg(msg.getData().getCONTENTENTITY().getMCONTENT());
    	else if(msg.getData().getCONTENTENTITY().getTYPE() == 1)
    		item.setLatestMsg("图片");
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==2)//图文标题设为最近消息
			item.setLatestMsg(msg.getData().getCONTENTENTITY().getTITLE());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==3)//链接标题设为最近消息
			item.setLatestMsg("[链接]"+msg.getData().getCONTENTENTITY().getTITLE());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==4){//文件标题设为最近消息
			// The preview text follows the content type: text shows MCONTENT, images show 图片, rich
			// text shows the title, and links and files show the title with a bracketed prefix.
			item.setLatestMsg("[文件]"+msg.getData().getCONTENTENTITY().getTITLE());
		}
    	
    	// 设置用户名和id
    	String mTID = msg.getData().getFROM();
    	item.setTID(mTID);
    	item.setAvatar(msg.getData().getPIC());
    	item.setDocName(msg.getData().getFROMUSERNAME());
    	
    	// 设置时间
    	item.setLatestTime(msg.getData().getCDATE() - 28800);
    	
    	//设置是否未读
    	item.setIsRead(isChatting ? 1: 0);
    	
    	//设置类型
    	item.setCaseType(2);
    	
    	int i = 0;
    	// If the community screen is not open, the stored list USERID-CommunityChatList is read,
    	// updated and rewritten, and MainTabActivity is refreshed. If it is open, only its
    	// in-memory list changes and is redrawn; that branch writes no file.
    	if(mApplication.mCommunityMainActivity==null)
 		{// 更新本地的列表
 			String fileName = mUserId + "-" + "CommunityChatList";
 			String content = FileUtils.readTxtFile(mContext, fileName);
 			
 			List<DiscussGroupListItem> list = new ArrayList<DiscussGroupListItem>();
 			Type type = new TypeToken<List<DiscussGroupListItem>>() {}.getType();
 			// A missing file leaves the empty list in place, and so does a parse error. A file
 			// holding the JSON literal null makes Gson return null, which the check below turns
 			// back into an empty list.
 			if(content != null)
 			{
 				try {
 					list = mGson.fromJson(content, type);
 				} catch (JsonSyntaxException e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(list == null)
 				list = new ArrayList<DiscussGroupListItem>();
 			
 			// The stored entry for this conversation is taken out before the fresh item goes in at
 			// index 0, which keeps the list ordered newest first.
 			for(int j=0; j<list.size(); ++j)
 			{
 				if(list.get(j).getTID().equals(item.getTID()))
 					list.remove(j);
 			}
 			
 			list.add(0, item);
 			
			content = mGson.toJson(list);
			FileUtils.writeTxtFile(mContext, fileName, content);
			
			if(mApplication.mMainTabActivity!=null)
			{
				mApplication.mMainTabActivity.refresh();
			}
 		}
		else // 更新当前的列表
		{
			// While the message is unread, the count carries over from the old entry plus one, so
			// an entry showing 2 becomes 3. While the chat is open the count restarts at 1. The
			// old entry is then dropped and the new item goes to the head.
			for(i=0; i<mApplication.mCommunityMainActivity.mCommunityChatListItems.size(); ++i)
			{
				if(mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).getTID().equals(item.getTID()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mCommunityMainActivity.mCommunityChatListItems.remove(i);
				}
			}
			
			mApplication.mCommunityMainActivity.mCommunityChatListItems.add(0, item);
			mApplication.mCommunityMainActivity.refreshData();
			mApplication.mMainTabActivity.refresh();
			Log.e("列表更新完成", "success");
		}
		
		// Content TYPE maps to a Message content type: 0 text, 1 image, 2 rich text, 3 link, 4
		// file. Any other TYPE leaves msgEntity null. Each variant passes CONTENT and the whole
		// PushMsg, and sets gender to "m" when the push has none. Its time is CDATE minus 28800,
		// so a CDATE of 100000 is stored as 71200.
		Message msgEntity = null;
    	if(msg.getData().getCONTENTENTITY().getTYPE() == 1)
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.IMAGE, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE() == 0)
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.TEXT, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==2)//图文消息
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.RICH_TEXT, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==3)//网页链接消息
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.URL_RICH_TEXT, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==4){//文件消息
        	String fileTitle = msg.getData().getCONTENTENTITY().getTITLE();
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.FILE, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	}
    	
    	// When the conversation is not open, the history file mUserId_FROM is read, the Message is
    	// appended and the file is written back. doChatMsg, doAddReg and doInviteResponse use the
    	// same naming, so one sender id maps to one history file across these handlers.
    	if(isChatting == false)
 		{
			List<Message> mMessages = new ArrayList<Message>();
			
 			String fileNameChatList = mUserId + "_" 
 					+ msg.getData().getFROM();
 			
 			String jsonStrChatList = FileUtils.readTxtFile(mContext, fileNameChatList);
 			
 			if(jsonStrChatList != null)
 			{
 				Type type = new TypeToken<List<Message>>(){}.getType();
 				try {
 					// Any exception while parsing is caught and leaves the empty list in place. A
 					// damaged history file is then replaced by one that holds only this message.
 					mMessages = mGson.fromJson(jsonStrChatList, type);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(mMessages == null)
 				mMessages = new ArrayList<Message>();

 			//when the message is already exist.do not insert it again in the mMessages
			int start=0,end=mMessages.size();//max is the message num that need read
			// Only the newest 100 stored messages are checked for a repeated MID. With 250 stored,
			// start is 150 and end is 250; with 40 stored, start stays 0 and all 40 are checked.
			if(end-100>0)
				start=end-100;
			List<Message> mTemp = new ArrayList<Message>();
			mTemp = cutList(mMessages, start, end);
			boolean isADD = true;
			// A stored record counts as a duplicate only if it kept its PushMsg with a non-null
			// MID equal to the incoming MID. An incoming message with a null MID never matches, so
			// it is always appended.
			for(i=0;i<mTemp.size();i++){
				if(mTemp.get(i).getmPushMsg()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID().equals(msg.getData().getMID())){
						isADD=false;
						break;
				}
			}
			if(isADD)mMessages.add(msgEntity);
 			Log.e("消息记录更新完成", "success");
 			String contentChatList = mGson.toJson(mMessages);
 			FileUtils.writeTxtFile(mContext, fileNameChatList, contentChatList);
 		}
		else //直接添加到当前聊天的记录里去
		{
			// With the conversation open, the Message goes only to ChatForDocActivity; no history
			// file is written here.
			mApplication.mChatForDocActivity.refreshData(msgEntity);
		}
		
		// The notification depends only on the paused flag, not on isChatting. A message for a
		// chat that is open but paused still produces one.
		if(mApplication.mIsChatingForDocActivityPaused == true)
		{
			Bundle bd = new Bundle();
			FriendListItem friend = new FriendListItem();
			friend.setUSERID(msg.getData().getFROM());
			friend.setUSERNAME(msg.getData().getFROMUSERNAME());
			friend.setPIC(msg.getData().getPIC());
			// The chat screen receives the sender as a FriendListItem under "docinfo", holding
			// only the id, name and picture.
			bd.putSerializable("docinfo", friend);
			
			if(isKidney == false)
    		{
    			// 通知栏
    			Intent openIntent = new Intent(mContext, ChatForDocActivity.class);
    			openIntent.putExtras(bd);
    			// mContext is the context handed to the receiver, not an activity, so the launched
    			// activity needs the new-task flag.
    			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			
    			// The notification reuses the list preview, so images read as 图片, and links and
    			// files carry their bracketed prefixes.
    			String content = item.getLatestMsg();
    			
    			notify(msg.getData().getFROMUSERNAME() + "：" + content, openIntent);
    		}
		}
    }
    /**
     * Only raises a notification whose text is the pushed CONTENT; nothing is stored. CLEAR_TOP
     * brings an existing SystemInfoActivity forward instead of stacking another.
     */
    private void doSystemMsg(PushMsg msg)
    {
    	// 通知栏：打开系统消息列表
    	Intent openIntent = new Intent(mContext, SystemInfoActivity.class);
    	openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	notify(msg.getData().getCONTENT(), openIntent);
    }
    
    private void doGroupMsg(PushMsg msg)
    {
    	String mTID = msg.getData().getTID();
   
		boolean isExitTID = false;
		DiscussGroup groupinfo = new DiscussGroup();
		// mGroupsInfo is the in-memory cache of group info. A hit lets the message be processed at
		// once on the calling thread.
		for(int i = 0;i<mApplication.mGroupsInfo.size();i++)
		{
			if(mApplication.mGroupsInfo.get(i).getTID().equals(mTID))
			{
				isExitTID = true;
				groupinfo = mApplication.mGroupsInfo.get(i);
				break;
			}
		}
		
		if(isExitTID)
				message_progress(msg, groupinfo);
		else
		{	
			// Marks the groups for a refresh elsewhere in the app. It is set whether or not the
			// lookup below succeeds.
			mApplication.needRefreshForGroups = true;
			
			// doInBackground only calls the API, on a thread from a new cached pool. onPostExecute
			// then parses the reply, caches the group and calls message_progress.
			new AsyncTask<Void, Void, Msg>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Msg doInBackground(Void... params) {
					Msg mMsg = new Msg();
					Map<String, String> data = new HashMap<String,String>();
					
					// The API receives the group id under the key "tID".
					data.put("tID", mTID);
					mMsg = new ApiModel().GetDiscussGroupInfoByTID(data);
					
					return mMsg;
				}
				
				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					
					// Any status other than 1 drops the message: nothing is stored and no
					// notification is shown.
					if(result.status == 1)
					{
						DiscussGroup mTemp = new DiscussGroup();
						Type type = new TypeToken<DiscussGroup>(){}.getType();
						mTemp = new Gson().fromJson(result.msg, type);
						// The fetched group is added to the cache, so later messages for this TID
						// skip the network. The search that follows returns the first cached entry
						// with this TID.
						mApplication.mGroupsInfo.add(mTemp);
						
						DiscussGroup groupinfo = new DiscussGroup();
						for(int i=0;i<mApplication.mGroupsInfo.size();i++)
						{
							if(mApplication.mGroupsInfo.get(i).getTID().equals(mTID))
							{
								groupinfo = mApplication.mGroupsInfo.get(i);
								break;
							}
						}
						
						message_progress(msg, groupinfo);
					}
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
    }
    
    /**
     * Handles a forced logout. It stops push and the message service, clears the stored login
     * state, swaps in an empty CurrentUser and shows a dialog that leads to LoginActivity. The
     * steps that read USERID and TEL must run before mCurrentUser is replaced, because afterwards
     * these getters read from the empty object.
     */
    private void doLogout(PushMsg msg){
    	Log.e("下线通知", "logout");
    	// 关闭个推服务
    	PushManager.getInstance().turnOffPush(mContext);
		PushManager.getInstance().stopService(mContext);
		
		// 关闭消息服务
		Intent serviceIntent = new Intent(mContext, SYGMessageService.class);
    	// SYGMessageService is stopped separately from the push SDK; both are stopped before any
    	// local data is touched.
    	mContext.stopService(serviceIntent);
		
		// 保存数据
		FileUtils.delFile(BaseApplication.getInstance().PATH_FILE + BaseApplication.getInstance().mCurrentUser.getUSERID());
		LocalCache localCache = new LocalCache(mContext);
		// Clearing userId and setting logout_stat to 1 for this user record the logout in
		// LocalCache.
		localCache.setString("userId", "");
		localCache.setInt(BaseApplication.getInstance().mCurrentUser.getUSERID() + "logout_stat", 1);
		
		// Stores the time in seconds plus 28800 under TEL + "logout". For example, 5,000,000 ms
		// gives 5000 + 28800 = 33800.
		localCache.setLong(BaseApplication.getInstance().mCurrentUser.getTEL() + "logout", 
				System.currentTimeMillis()/1000 + 28800);
		
		BaseApplication.getInstance().mCurrentUser = new CurrentUser();
		BaseApplication.getInstance().ClearNotice();
    	// The dialog text is the pushed CONTENT. It is shown after the user is replaced and the
    	// notices are cleared.
    	initBackDialog(msg.getData().getCONTENT());
    }
    
    /**
     * Set from the current user's USERID in onReceive before dispatch. Handlers reached through
     * OnConsumeMsg see whatever value the latest broadcast left here.
     */
    private String mUserId;
    /**
     * Static, so it keeps every decoded payload, one per line, across all receiver instances for
     * the life of the process.
     */
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Handles patient chat (MTYPE 6). It updates the patient chat list keyed by sender id, stores
     * the Message or hands it to the open chat, and notifies while ChatActivity is paused. Unlike
     * doChatWithDoc, it also saves the list file when the list fragment is open, and content types
     * other than 0 and 1 use the title as the preview.
     */
    private void doChatMsg(PushMsg msg){
    	boolean isChatting = false;
    	
    	// 当前聊天的对象id和消息的发送端相同，表示当前正在聊天
    	if((mApplication.mChatingUserId != null 
    			&& mApplication.mChatingUserId.equals(msg.getData().getFROM())
    			&& mApplication.mChatActivity!=null))
    		isChatting = true;
    	
    	Time.long2LongStr(1450878875000l);
    	
    	// 对话列表的item数据
    	PatientChatListItem item = new PatientChatListItem();
    	// 设置id
    	item.setUserId(msg.getData().getFROM());
    	
    	// 设置聊天类容
    	if(msg.getData().getCONTENTENTITY().getTYPE() == 0)
    		item.setLatestMsg(msg.getData().getCONTENTENTITY().getMCONTENT());
    	else if(msg.getData().getCONTENTENTITY().getTYPE() == 1)
    		item.setLatestMsg("图片");
    	else
    		item.setLatestMsg(msg.getData().getCONTENTENTITY().getTITLE());
    	
    	// 设置用户名和id
    	item.setUserName(msg.getData().getFROMUSERNAME());
    	
    	// 设置时间
    	item.setLatestTime(msg.getData().getCDATE() - 28800);
    	
    	// 设置头像
    	item.setAvatar(msg.getData().getPIC());
    	
    	//设置是否未读
    	item.setIsRead(isChatting ? 1: 0);
    	//设置nickname
    	item.setmNickname(msg.getData().getFROMNICKNAME());
    	//设置permission
    	item.setmPermission(msg.getData().getFROMPERMISSION());
    	//设置gender
    	item.setGender(msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	// 写到本地文件里
    	String fileName = mUserId + "_ptchatlist";
    	// Reused later for the notification text.
    	String content;
    	int i = 0;
    	// The list file mUserId_ptchatlist is shared with doAddReg and doInviteResponse. When the
    	// patient chat fragment is open, its list is changed, redrawn and then saved to this same
    	// file.
    	if(mApplication.mPatientChatListFragment==null)
 		{// 更新本地的列表
 			content = FileUtils.readTxtFile(mContext, fileName);
 			
 			List<PatientChatListItem> patientChatlistData = new ArrayList<PatientChatListItem>();
 			Type type = new TypeToken<List<PatientChatListItem>>() {}.getType();
 			if(content != null)
 			{
 				try {
 					patientChatlistData = mGson.fromJson(content, type);
 				} catch (JsonSyntaxException e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(patientChatlistData == null)
 				patientChatlistData = new ArrayList<PatientChatListItem>();
 			
 			for(int j=0; j<patientChatlistData.size(); ++j)
 			{
 				if(patientChatlistData.get(j).getUserId().equals(item.getUserId()))
 					patientChatlistData.remove(j);
 			}
 			
 			patientChatlistData.add(0, item);
 			
			content = mGson.toJson(patientChatlistData);
			FileUtils.writeTxtFile(mContext, fileName, content);
 		}
		else // 更新当前的列表
		{
			// Uses the same unread rule as the other lists: the previous count plus one while
			// unread, and 1 while the chat is open.
			for(i=0; i<mApplication.mPatientChatListFragment.mPatientChats.size(); ++i)
			{
				if(mApplication.mPatientChatListFragment.mPatientChats.get(i).getUserId().equals(item.getUserId()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mApplication.mPatientChatListFragment.mPatientChats.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mPatientChatListFragment.mPatientChats.remove(i);
				}
			}
			
			mApplication.mPatientChatListFragment.mPatientChats.add(0, item);
			mApplication.mPatientChatListFragment.refreshData();
			mApplication.mMainTabActivity.refresh();
			// Saving after the in-memory update keeps the file matched to what the fragment shows.
			content = mGson.toJson(mApplication.mPatientChatListFragment.mPatientChats);
			FileUtils.writeTxtFile(mContext, fileName, content);
			Log.e("列表更新完成", "success");
		}
		
		// Content types other than 0 to 4 leave msgEntity null. For chat messages that are not
		// open, null is then appended to the history.
		Message msgEntity = null;
    	// Type 4 is tested first here, but each TYPE maps to the same content type as in
    	// doChatWithDoc.
    	if(msg.getData().getCONTENTENTITY().getTYPE() == 4)//文件消息
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.FILE, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE() == 1)
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.IMAGE, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE() == 0)
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.TEXT, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==2)//图文消息
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.RICH_TEXT, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	else if(msg.getData().getCONTENTENTITY().getTYPE()==3)//网页链接消息
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.URL_RICH_TEXT, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			msg.getData().getFROMPERMISSION(),
        			msg.getData().getFROMNICKNAME(),
        			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	
    	if(isChatting == false)
 		{
			List<Message> mMessages = new ArrayList<Message>();
			
 			String fileNameChatList = mUserId + "_" 
 					+ msg.getData().getFROM();
 			
 			String jsonStrChatList = FileUtils.readTxtFile(mContext, fileNameChatList);
 			
 			if(jsonStrChatList != null)
 			{
 				Type type = new TypeToken<List<Message>>(){}.getType();
 				try {
 					mMessages = mGson.fromJson(jsonStrChatList, type);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(mMessages == null)
 				mMessages = new ArrayList<Message>();

 			//when the message is already exist.do not insert it again in the mMessages
			int start=0,end=mMessages.size();//max is the message num that need read
			// Uses the same 100-message duplicate window as doChatWithDoc: for example, 130 stored
			// messages give start 30.
			if(end-100>0)
				start=end-100;
			List<Message> mTemp = new ArrayList<Message>();
			mTemp = cutList(mMessages, start, end);
			boolean isADD = true;
			for(i=0;i<mTemp.size();i++){
				if(mTemp.get(i).getmPushMsg()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID().equals(msg.getData().getMID())){
						isADD=false;
						break;
				}
			}
			if(isADD)mMessages.add(msgEntity);
			
 			Log.e("消息记录更新完成", "success");
 			String contentChatList = mGson.toJson(mMessages);
 			FileUtils.writeTxtFile(mContext, fileNameChatList, contentChatList);
 		}
		else //直接添加到当前聊天的记录里去
		{
			mApplication.mChatActivity.refreshData(msgEntity);
		}
		// Only mIsChatingActivityPaused decides whether a notification is posted. The bundle
		// carries the sender's id, name, picture, nickname and gender, and permission is always
		// "1".
		if(mApplication.mIsChatingActivityPaused == true)
		{
			Bundle bd = new Bundle();
			bd.putString("uid", msg.getData().getFROM());
			bd.putString("uname", msg.getData().getFROMUSERNAME());
			bd.putString("uavatar", msg.getData().getPIC());
			bd.putString("nickname", msg.getData().getFROMNICKNAME());
			bd.putString("permission", "1");
			bd.putString("gender", msg.getData().getFROMGENDER());
			if(isKidney == false)
    		{
    			// 通知栏
    			Intent openIntent = new Intent(mContext, ChatActivity.class);
    			openIntent.putExtras(bd);
    			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			
    			// The notification text depends on the ISIMAGE field, not on the content type used
    			// for the preview. ISIMAGE 0 shows CONTENT; any other value shows 图片.
    			if(msg.getData().ISIMAGE == 0)
    				content = msg.getData().getCONTENT();
    			else
    				content = "图片";
    			notify(msg.getData().getFROMUSERNAME() + "：" + content, openIntent);
    		}
			
		}
    }
    
    private MessageManager<PushMsg> messageManager;
	/**
	 * Handles a follow-up request (MTYPE 0). It reloads the stored request list into
	 * BaseApplication.mFollows, adds this message through addSF, saves the list, recounts the
	 * pending requests and notifies with a link to PatientSFHandleActivity.
	 */
	private void doFollow(PushMsg msg){
		// 写到本地文件里
		String fileNameFollow = mUserId + "_followlist";
		
		String jsonStrFollow = FileUtils.readTxtFile(mContext, fileNameFollow);
		
		// If the file is missing or fails to parse, mFollows keeps what BaseApplication already
		// held, and addSF works on that list.
		if(jsonStrFollow != null)
		{
			Type type = new TypeToken<List<PushMsg>>(){}.getType();
			try {
				BaseApplication.getInstance().mFollows = mGson.fromJson(jsonStrFollow, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		BaseApplication.getInstance().addSF(BaseApplication.getInstance().mFollows, msg);
		
		String contentFollow = mGson.toJson(BaseApplication.getInstance().mFollows);
		FileUtils.writeTxtFile(mContext, fileNameFollow, contentFollow);
		// Counts the entries with MPROSTATE 1 from other senders, then adds one for this sender,
		// so several stored entries from one sender count once. For example, state 1 from A, state
		// 1 from B and state 0 from C, with a new message from A, give 1 for B plus 1, which is 2.
		BaseApplication.getInstance().mNewSFCount = 0;
		for(int j=0; j<BaseApplication.getInstance().mFollows.size(); ++j)
			if(BaseApplication.getInstance().mFollows.get(j).getMPROSTATE() == 1
				&& !BaseApplication.getInstance().mFollows.get(j).getData().getFROM().equals(msg.getData().getFROM()))
				++(BaseApplication.getInstance().mNewSFCount);
		
		BaseApplication.getInstance().mNewSFCount++;
		
		if(BaseApplication.getInstance().mMainTabActivity != null)
			BaseApplication.getInstance().mMainTabActivity.refresh();
		
		// The patient chat list fragment shows the request badge, so it is told to refresh its
		// notices.
		if(BaseApplication.getInstance().mPatientChatListFragment != null)
			BaseApplication.getInstance().mPatientChatListFragment.refreshNotice();
		
		if(isKidney == false)
		{	// 通知栏
			Bundle bd = new Bundle();
			Intent openIntent = new Intent(mContext, PatientSFHandleActivity.class);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
			// The whole PushMsg is placed in the intent, so the opened screen receives the request
			// itself.
			openIntent.putExtra("pushmsg", msg);
			notify(msg.getData().getFROMUSERNAME() + "申请随访", openIntent);
		}
	}
	
	// 用于加号以及聊天
	private void doAddReg(PushMsg msg){
		// 判断是否在当前聊天
    	boolean isChatting = false;
    	
    	// 当前聊天的对象id和消息的发送端相同，表示当前正在聊天
    	if((mApplication.mChatingUserId != null 
    			&& mApplication.mChatingUserId.equals(msg.getData().getFROM())
    			&& mApplication.mChatActivity!=null))
    		isChatting = true;
    	
    	// 对话列表的item数据
    	PatientChatListItem item = new PatientChatListItem();
    	// 设置id
    	item.setUserId(msg.getData().getFROM());
    	
    	// 设置聊天类容
    	item.setLatestMsg("★申请向您加号,点击处理!");
    	
    	// 设置用户名和id
    	item.setUserName(msg.getData().getFROMUSERNAME());
    	
    	// 设置时间
    	item.setLatestTime(msg.getData().getCDATE() - 28800);
    	
    	// 设置头像
    	item.setAvatar(msg.getData().getPIC());
    	
    	//设置是否未读
    	item.setIsRead(isChatting ? 1: 0);
    	//设置nickname
    	item.setmNickname(msg.getData().getFROMNICKNAME());
    	//设置permission
    	item.setmPermission(msg.getData().getFROMPERMISSION());
    	//设置gender
    	item.setGender(msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	
    	// The PushMsg is marked ISADDREG 1 and its MCONTENT is replaced before it is placed inside
    	// the Message below. The saved history record therefore carries the fixed request text.
    	msg.setISADDREG(1);
    	msg.getData().setMCONTENT("★申请向您加号,点击处理!");
    	
    	// 写到本地文件里
    	String fileName = mUserId + "_ptchatlist";
    	int i = 0;
    	// Same list update as in doChatMsg, except that MainTabActivity is refreshed once
    	// afterwards for both branches.
    	if(mApplication.mPatientChatListFragment==null)
 		{// 更新本地的列表
 			String content = FileUtils.readTxtFile(mContext, fileName);
 			
 			List<PatientChatListItem> patientChatlistData = new ArrayList<PatientChatListItem>();
 			Type type = new TypeToken<List<PatientChatListItem>>() {}.getType();
 			if(content != null)
 			{
 				try {
 					patientChatlistData = mGson.fromJson(content, type);
 				} catch (JsonSyntaxException e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(patientChatlistData == null)
 				patientChatlistData = new ArrayList<PatientChatListItem>();
 			
 			for(int j=0; j<patientChatlistData.size(); ++j)
 			{
 				if(patientChatlistData.get(j).getUserId().equals(item.getUserId()))
 					patientChatlistData.remove(j);
 			}
 			
 			patientChatlistData.add(0, item);
 			
			content = mGson.toJson(patientChatlistData);
			FileUtils.writeTxtFile(mContext, fileName, content);
 		}
		else // 更新当前的列表
		{
			for(i=0; i<mApplication.mPatientChatListFragment.mPatientChats.size(); ++i)
			{
				if(mApplication.mPatientChatListFragment.mPatientChats.get(i).getUserId().equals(item.getUserId()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mApplication.mPatientChatListFragment.mPatientChats.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mPatientChatListFragment.mPatientChats.remove(i);
				}
			}
			
			mApplication.mPatientChatListFragment.mPatientChats.add(0, item);
			mApplication.mPatientChatListFragment.refreshData();
			String content = mGson.toJson(mApplication.mPatientChatListFragment.mPatientChats);
			FileUtils.writeTxtFile(mContext, fileName, content);
		}
		
		// 创建系统消息体
    	Message msgEntity = null;
   
    	// Always built as a TEXT message, whatever content type was pushed.
    	msgEntity = new Message(msg.getData().getFROM(), 
    			msg.getData().getPIC(), 
    			msg.getData().getCDATE() - 28800, 
    			msg.getData().getCONTENT(), 
    			Message.CONTENT_TYPE.TEXT, 
    			Message.MESSAGE_TYPE.RECEIVER, 
    			Message.SEND_STATUS.RECEIVE,
    			msg,
    			msg.getData().getFROMPERMISSION(),
    			msg.getData().getFROMNICKNAME(),
    			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	
    	if(isChatting == false)
 		{
			List<Message> mMessages = new ArrayList<Message>();
			
 			String fileNameChatList = mUserId + "_" 
 					+ msg.getData().getFROM();
 			
 			String jsonStrChatList = FileUtils.readTxtFile(mContext, fileNameChatList);
 			
 			if(jsonStrChatList != null)
 			{
 				Type type = new TypeToken<List<Message>>(){}.getType();
 				try {
 					mMessages = mGson.fromJson(jsonStrChatList, type);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(mMessages == null)
 				mMessages = new ArrayList<Message>();

 			//when the message is already exist.do not insert it again in the mMessages
			int start=0,end=mMessages.size();//max is the message num that need read
			if(end-100>0)
				start=end-100;
			List<Message> mTemp = new ArrayList<Message>();
			mTemp = cutList(mMessages, start, end);
			boolean isADD = true;
			for(i=0;i<mTemp.size();i++){
				if(mTemp.get(i).getmPushMsg()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID().equals(msg.getData().getMID())){
						isADD=false;
						break;
				}
			}
			if(isADD)mMessages.add(msgEntity);
			
 			String contentChatList = mGson.toJson(mMessages);
 			FileUtils.writeTxtFile(mContext, fileNameChatList, contentChatList);
 		}
		else //直接添加到当前聊天的记录里去
		{
			mApplication.mChatActivity.refreshData(msgEntity);
		}
		
		// Refreshed once here for both list branches, and only while MainTabActivity exists.
		if(mApplication.mMainTabActivity != null)
			mApplication.mMainTabActivity.refresh();
		
		if(isKidney == false)
		{	// 通知栏
			Bundle bd = new Bundle();
			Intent openIntent = new Intent(mContext, MainTabActivity.class);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
			notify(msg.getData().getFROMUSERNAME() + "申请加号", openIntent);
		}
	}
	
	/**
	 * Handles the reply to a follow-up invitation (MTYPE 8). ISPROMISE 0 counts as refused and any
	 * other value as accepted. That choice sets the list preview, the stored MCONTENT and the
	 * notification text. Afterwards the request list is fetched again through getSFFromNet.
	 */
	private void doInviteResponse(PushMsg msg){
		// 创建消息体
    	PatientChatListItem item = new PatientChatListItem();
    	item.setUserId(msg.getData().getFROM());
    	
    	
    	if(msg.getISPROMISE() == 0)
    		item.setLatestMsg("★拒绝了您的随访邀请，可以重新邀请！");
    	else
    		item.setLatestMsg("★同意了您的随访邀请，现在可以对话啦！");
		
		
		boolean isChatting = false;
    	
    	// 当前聊天的对象id和消息的发送端相同，表示当前正在聊天
    	if((mApplication.mChatingUserId != null 
    			&& mApplication.mChatingUserId.equals(msg.getData().getFROM())
    			&& mApplication.mChatActivity!=null))
    		isChatting = true;
    	
    	item.setUserName(msg.getData().getFROMUSERNAME());
    	item.setLatestTime(msg.getData().getCDATE() - 28800);
    	item.setAvatar(msg.getData().getPIC());
    	item.setIsRead(0);
    	
    	item.setmNickname(msg.getData().getFROMNICKNAME());
    	item.setmPermission(msg.getData().getFROMPERMISSION());
    	item.setGender(msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	
    	//正在聊天时设为已读
    	item.setIsRead(isChatting ? 1: 0);
    	
    	// As in doAddReg, the PushMsg is marked and its MCONTENT is rewritten before it goes into
    	// the stored Message.
    	msg.setISADDREG(1);
    	
    	if(msg.getISPROMISE() == 0)
    		msg.getData().setMCONTENT("★拒绝了您的随访邀请，可以重新邀请！");
    	else
    		msg.getData().setMCONTENT("★同意了您的随访邀请，现在可以对话啦！");
    	// 写到本地文件里
    	String fileName = mUserId + "_ptchatlist";
    	int i = 0;
    	if(mApplication.mPatientChatListFragment==null)
 		{// 更新本地的列表
 			String content = FileUtils.readTxtFile(mContext, fileName);
 			
 			List<PatientChatListItem> patientChatlistData = new ArrayList<PatientChatListItem>();
 			Type type = new TypeToken<List<PatientChatListItem>>() {}.getType();
 			if(content != null)
 			{
 				try {
 					patientChatlistData = mGson.fromJson(content, type);
 				} catch (JsonSyntaxException e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(patientChatlistData == null)
 				patientChatlistData = new ArrayList<PatientChatListItem>();
 			
 			for(int j=0; j<patientChatlistData.size(); ++j)
 			{
 				if(patientChatlistData.get(j).getUserId().equals(item.getUserId()))
 					patientChatlistData.remove(j);
 			}
 			
 			patientChatlistData.add(0, item);
 			
			content = mGson.toJson(patientChatlistData);
			FileUtils.writeTxtFile(mContext, fileName, content);
 		}
		else // 更新当前的列表
		{
			for(i=0; i<mApplication.mPatientChatListFragment.mPatientChats.size(); ++i)
			{
				if(mApplication.mPatientChatListFragment.mPatientChats.get(i).getUserId().equals(item.getUserId()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mApplication.mPatientChatListFragment.mPatientChats.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mPatientChatListFragment.mPatientChats.remove(i);
				}
			}
			
			mApplication.mPatientChatListFragment.mPatientChats.add(0, item);
			mApplication.mPatientChatListFragment.refreshData();
			mApplication.mMainTabActivity.refresh();
			String content = mGson.toJson(mApplication.mPatientChatListFragment.mPatientChats);
			FileUtils.writeTxtFile(mContext, fileName, content);
		}
		
		Message msgEntity = null;
    	msgEntity = new Message(msg.getData().getFROM(), 
    			msg.getData().getPIC(), 
    			msg.getData().getCDATE() - 28800, 
    			msg.getData().getCONTENT(), 
    			Message.CONTENT_TYPE.TEXT, 
    			Message.MESSAGE_TYPE.RECEIVER, 
    			Message.SEND_STATUS.RECEIVE,
    			msg,
    			msg.getData().getFROMPERMISSION(),
    			msg.getData().getFROMNICKNAME(),
    			msg.getData().getFROMGENDER() == null ? "m" : msg.getData().getFROMGENDER());
    	
    	// Same history path as the other one-to-one handlers: read mUserId_FROM, skip the append
    	// when the MID is among the newest 100 records, then write the file back.
    	if(isChatting == false)
 		{
			List<Message> mMessages = new ArrayList<Message>();
			
 			String fileNameChatList = mUserId + "_" 
 					+ msg.getData().getFROM();
 			
 			String jsonStrChatList = FileUtils.readTxtFile(mContext, fileNameChatList);
 			
 			if(jsonStrChatList != null)
 			{
 				Type type = new TypeToken<List<Message>>(){}.getType();
 				try {
 					mMessages = mGson.fromJson(jsonStrChatList, type);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(mMessages == null)
 				mMessages = new ArrayList<Message>();

 			//when the message is already exist.do not insert it again in the mMessages
			int start=0,end=mMessages.size();//max is the message num that need read
			if(end-100>0)
				start=end-100;
			List<Message> mTemp = new ArrayList<Message>();
			mTemp = cutList(mMessages, start, end);
			boolean isADD = true;
			for(i=0;i<mTemp.size();i++){
				if(mTemp.get(i).getmPushMsg()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID().equals(msg.getData().getMID())){
						isADD=false;
						break;
				}
			}
			if(isADD)mMessages.add(msgEntity);
			
 			String contentChatList = mGson.toJson(mMessages);
 			FileUtils.writeTxtFile(mContext, fileNameChatList, contentChatList);
 		}
		else //直接添加到当前聊天的记录里去
		{
			mApplication.mChatActivity.refreshData(msgEntity);
		}
		
		if(mApplication.mMainTabActivity != null)
			mApplication.mMainTabActivity.refresh();
		
		// 更新申请列表
		BaseApplication.getInstance().getSFFromNet();
		
		if(isKidney == false)
		{	// 通知栏
			Bundle bd = new Bundle();
			Intent openIntent = new Intent(mContext, MainTabActivity.class);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
			if(msg.getISPROMISE() == 0)
				notify(msg.getData().getFROMUSERNAME() + "拒绝了您的随访邀请！", openIntent);
			else
				notify(msg.getData().getFROMUSERNAME() + "同意了您的随访邀请！", openIntent);
		}
	}
	
	/**
	 * 新的朋友消息处理
	 * @param msg
	 */
	private void doNewFriend(PushMsg msg){
		// When the received-invites fragment is open, its own list is updated through
		// addMyReceiveInvite, redrawn and saved. Otherwise the file mUserId_myreceivelist is read,
		// updated the same way and rewritten. In both cases the invite badge count goes up by one.
		if(mApplication.mMyReceiveInviteFragment != null)
    	{
			String fileName = mUserId + "_myreceivelist";
        	mApplication.addMyReceiveInvite(mApplication.mMyReceiveInviteFragment.mReceives, msg);
        	mApplication.mMyReceiveInviteFragment.refreshData();
        	String content = mGson.toJson(mApplication.mMyReceiveInviteFragment.mReceives);
        	FileUtils.writeTxtFile(mContext, fileName, content);
    	}
    	else
    	{	
    		// 写到本地文件里
        	String fileName = mUserId + "_myreceivelist";
        	
        	String content = FileUtils.readTxtFile(mContext, fileName);
        	
        	List<PushMsg> listData = new ArrayList<PushMsg>();
			Type type = new TypeToken<List<PushMsg>>() {}.getType();
			if(content != null)
			{
				try {
					listData = mGson.fromJson(content, type);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			// If the file is missing, listData is the empty list created above. A parse error also
			// leaves it empty, so the rewrite then holds only this invite.
			mApplication.addMyReceiveInvite(listData, msg);
			content = mGson.toJson(listData);
			FileUtils.writeTxtFile(mContext, fileName, content);
    	}
		
		// 消息提醒数目更新
		mApplication.mInviteNoticeCount++;
    	if(mApplication.mMainTabActivity != null)
			mApplication.mMainTabActivity.refresh();

		// 通知栏
		Bundle bd = new Bundle();
		Intent openIntent = new Intent(mContext, MyInviteMessageActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		notify(msg.getData().getFROMUSERNAME() + "医生邀请您为合作医生，点击查看", openIntent);
	}
	
	/**
	 * 新朋友响应
	 * @param msg
	 */
	private void doNewFriendResponse(PushMsg msg){
		// Records another doctor's answer to an invitation this user sent. The sent-list entry
		// whose MTO equals the reply's FROM gets the new ISPROMISE and moves to the head. With no
		// match, a new entry is built from the reply.
		int mPromise = msg.getISPROMISE();
		
		// Flags the friend list for a reload elsewhere, since an accepted invite can add a friend.
		mApplication.needRefreshForFriends = true;
		
		// 通知提醒数目
		mApplication.mInviteNoticeCount++;
		
		if(mApplication.mMainTabActivity != null)
			mApplication.mMainTabActivity.refresh();
		
		if(mApplication.mMySendInviteFragment != null)
		{
			boolean isExit = false;
			String fileName = mUserId + "_mysendlist";
			PushMsg msgTemp = new PushMsg();
			for(int i=0; i<mApplication.mMySendInviteFragment.mSends.size(); ++i)
			{
				
				if(mApplication.mMySendInviteFragment.mSends.get(i).getData().getMTO().equals(msg.getData().getFROM()))
				{
					mApplication.mMySendInviteFragment.mSends.get(i).setISPROMISE(mPromise);
					// The entry is updated before it is cloned, so the copy moved to the head
					// carries the new ISPROMISE. The original is removed and the clone is
					// inserted.
					msgTemp = (PushMsg) mApplication.mMySendInviteFragment.mSends.get(i).clone();
					mApplication.mMySendInviteFragment.mSends.remove(i);
					isExit = true;
				}
			}
			
			if(isExit)
				mApplication.mMySendInviteFragment.mSends.add(0, msgTemp);
			else
			{
				PushMsg newMsg = new PushMsg();
				PushData data = new PushData();
				data.setFROMDEPARTMENT(msg.getData().getFROMDEPARTMENT());
				data.setFROMHOSPITAL(msg.getData().getFROMHOSPITAL());
				data.setFROMUSERNAME(msg.getData().getFROMUSERNAME());
				data.setFROMPIC(msg.getData().getPIC());
				
				// In the built entry, MTO is the replying doctor's MFROM and MFROM is the current
				// user, so it has the shape of an invitation this user sent.
				data.setMTO(msg.getData().getMFROM());//医生id
				data.setMFROM(mApplication.mCurrentUser.getUSERID());//自己的
				
				newMsg.setData(data);
				newMsg.setISPROMISE(msg.getISPROMISE());
				
				mApplication.mMySendInviteFragment.mSends.add(0, newMsg);
			}
			mApplication.mMySendInviteFragment.refreshData();
			String content = mGson.toJson(mApplication.mMySendInviteFragment.mSends);
			FileUtils.writeTxtFile(mContext, fileName, content);
		}
		else
		{
			String fileName = mUserId + "_mysendlist";
			
			String content = FileUtils.readTxtFile(mContext, fileName);
			
			List<PushMsg> listData = new ArrayList<PushMsg>();
			Type type = new TypeToken<List<PushMsg>>() {}.getType();
			if(content != null)
			{
				try {
					listData = mGson.fromJson(content, type);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			
			PushMsg msgTemp = new PushMsg();
			boolean isExit = false;
			// Same matching as the open-fragment branch, applied to the list read from
			// mUserId_mysendlist.
			for(int i=0; i<listData.size(); ++i)
			{
				if(listData.get(i).getData().getMTO().equals(msg.getData().getFROM()))
				{
					listData.get(i).setISPROMISE(mPromise);
					msgTemp = (PushMsg) listData.get(i).clone();
					listData.remove(i);
					isExit = true;
				}
			}
			
			if(isExit)
				listData.add(0, msgTemp);
			else
			{
				PushMsg newMsg = new PushMsg();
				PushData data = new PushData();
				data.setFROMDEPARTMENT(msg.getData().getFROMDEPARTMENT());
				data.setFROMHOSPITAL(msg.getData().getFROMHOSPITAL());
				data.setFROMUSERNAME(msg.getData().getFROMUSERNAME());
				data.setFROMPIC(msg.getData().getPIC());
				
				data.setMTO(msg.getData().getMFROM());//医生id
				data.setMFROM(mApplication.mCurrentUser.getUSERID());//自己的
				
				newMsg.setData(data);
				newMsg.setISPROMISE(msg.getISPROMISE());
				
				listData.add(0, newMsg);
			}
			content = mGson.toJson(listData);
			FileUtils.writeTxtFile(mContext, fileName, content);
		}

		// 通知栏
		Bundle bd = new Bundle();
		Intent openIntent = new Intent(mContext, MyInviteMessageActivity.class);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// ISPROMISE 0 reads as refused (拒绝); any other value reads as agreed (同意).
		String str_response = (msg.getISPROMISE() == 0) ? "拒绝" : "同意";
		
		notify(msg.getData().getFROMUSERNAME() + "医生" + str_response + "您的邀请，点击查看", openIntent);
	}
	
	/**
	 * Posts a notification only when the allowNotice flag in LocalCache is true; otherwise nothing
	 * is shown. Tapping it launches the given intent.
	 */
	private void notify(String msg, Intent intent){
    	LocalCache lc = new LocalCache(BaseApplication.getInstance().getApplicationContext());
    	if(lc.getBoolean("allowNotice") == true)
    	{
	    	// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
	    	// not overwrite the extras of an earlier notification's intent with this one's.
	    	int requestCode = UUID.randomUUID().hashCode();
	        
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        mNotificationBuilder = new NotificationCompat.Builder(mContext)
	        		.setTicker("您有新消息")
	                // 提醒标题
	                .setSmallIcon(R.drawable.ic_launcher_l)
	                // 提醒小图标
	                .setContentTitle("新消息提醒")
	                .setContentText(msg)
	                .setAutoCancel(true)
	                .setWhen(System.currentTimeMillis())
	                .setContentIntent(contentIntent);
	                
	        if(lc.getBoolean("allowNoticeSound") == true)
	        {// 允许提示声音
	        	// Sound is added only when allowNoticeSound is also true. No other defaults, such
	        	// as vibration, are set.
	        	mNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
	        }
	        
	        mMessageNotificatioManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        mMessageNotification = mNotificationBuilder.build();
	        // Every notification uses the same id from BaseApplication, so each new one replaces
	        // the one currently shown instead of stacking.
	        mMessageNotificatioManager.notify(BaseApplication.getInstance().mMessageNotificationId, mMessageNotification);
    	}
    }
	
	/**
	 * 退出提示dialog
	 * @param hint 提示内容
	 */
	private BaseDialog mLogoutBackDialog;
	/**
	 * Shown only when BaseApplication reports a current activity. Otherwise the logout ends with
	 * no dialog and no move to LoginActivity.
	 */
	private void initBackDialog(String hint){
		if(mApplication.currentActivity() != null){
			mLogoutBackDialog = BaseDialog.getDialog(mApplication.currentActivity(), "提示", hint, "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent logout = new Intent(mContext, LoginActivity.class);
					// CLEAR_TASK together with NEW_TASK clears the existing task, so the back
					// button cannot return to screens of the logged-out user.
					logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					mContext.startActivity(logout);
				}
			});
			// Touching outside does not close the dialog, which leaves the confirm button as the
			// way to reach the login screen.
			mLogoutBackDialog.setCanceledOnTouchOutside(false);
			mLogoutBackDialog.show();
		}
	}
    
    /**
     * Assigned only in the payload branch of onReceive. Every handler reads files, builds intents
     * and posts notifications through it.
     */
    private Context mContext;
    private NotificationCompat.Builder mNotificationBuilder;
    private Notification mMessageNotification = null;
    private NotificationManager mMessageNotificatioManager = null;
    /**
     * Plain Gson used for all the local list and history files that the handlers read and write.
     */
    private Gson mGson = new Gson();

	/**
	 * Takes messages delivered as a List rather than as a broadcast. Each element is cast to
	 * PushMsg and run through messagePRO, so a single message and a batch of offline messages take
	 * the same per-message path.
	 */
	@Override
	public void OnConsumeMsg(List msgList) {
		//正常消息处理和离线消息一条消息处理
		Log.e("消息处理", msgList.size() + "");
		
		
		if(msgList == null || msgList.size() == 0)
			return;
		
		if(msgList.size() == 1)
		{
			messagePRO((PushMsg)msgList.get(0));
			Log.e("消息处理", "success11");
		}
			
		//离线消息处理
		if(msgList.size() > 1)
		{
			for(int i=0; i<msgList.size(); ++i)
				messagePRO((PushMsg) msgList.get(i));
			
			Log.e("消息处理", "success22");
		}
			
	}
	
	/**
	 * 
	 * @param msg 为 自定义消息实体类
	 * 消息记录
	 * 消息列表
	 * 弹出消息提示通知
	 */
	private void messagePRO(PushMsg msg)
	{
		// Unlike the broadcast path, there is no check that MTO contains the user and no USERID
		// check; only the file-name check on FROM and TID runs. Only MTYPE 0, 2, 4, 6, 8 and 9 are
		// handled, so group, system and doctor-chat messages arriving here are ignored.
		Log.e("类型", msg.getData().getMTYPE() + "");
		if(!isPlainName(msg.getData().getFROM()) || !isPlainName(msg.getData().getTID()))
			return;
		switch (msg.getData().getMTYPE()) {
		case 0:
			doFollow(msg);
			break;
		case 2:
			doAddReg(msg);
			break;
		case 4:
			doNewFriend(msg);
			break;
		case 6:
			doChatMsg(msg);
			break;
		case 8:
			doInviteResponse(msg);
			break;
		case 9:
			doLogout(msg);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Applies one group message (MTYPE 13 to 17) once its group info is known. It builds a
	 * DiscussGroupListItem, puts it at the head of both the group list and the community chat
	 * list, stores the Message or hands it to the open chat, and notifies while the group chat
	 * screen is paused.
	 */
	private void message_progress(PushMsg msg,DiscussGroup groupinfo){
		boolean isChatting = false;
		
		
		// Counts as chatting only when the open group chat has this TID and ChatForGroupActivity
		// exists.
		if((mApplication.mChatTID != null 
				&& mApplication.mChatTID.equals(msg.getData().getTID())
				&& mApplication.mChatForGroupActivity != null))
			isChatting = true;
		
		DiscussGroupListItem item = new DiscussGroupListItem();
		
		String mTID = msg.getData().getTID();
		
		int mPromise = msg.getISPROMISE();
		int mTYPE = msg.getData().getMTYPE();
		// The preview depends on MTYPE. Type 13 follows the content type, as in the one-to-one
		// chats, with the sender name in front. Types 14 and 16 are fixed notes, and 15 and 17 are
		// replies. For example, MTYPE 14 from sender X gives "X:转诊消息".
		if(mTYPE==13){
			// 设置聊天类容
			if(msg.getData().getCONTENTENTITY().getTYPE() == 0)
				item.setLatestMsg(msg.getData().getFROMUSERNAME() + ":" + msg.getData().getCONTENTENTITY().getMCONTENT());
			else if(msg.getData().getCONTENTENTITY().getTYPE() == 1)
				item.setLatestMsg(msg.getData().getFROMUSERNAME() + ":" + "图片");
			else if(msg.getData().getCONTENTENTITY().getTYPE()==2)
				item.setLatestMsg(msg.getData().getFROMUSERNAME() + ":" + msg.getData().getCONTENTENTITY().getTITLE());
			else if(msg.getData().getCONTENTENTITY().getTYPE()==3)
				item.setLatestMsg(msg.getData().getFROMUSERNAME() + ":"+"[链接]"+msg.getData().getCONTENTENTITY().getTITLE());
			else if(msg.getData().getCONTENTENTITY().getTYPE()==4)
				item.setLatestMsg(msg.getData().getFROMUSERNAME() + ":"+"[文件]"+msg.getData().getCONTENTENTITY().getTITLE());
		}else if(mTYPE==14){
			item.setLatestMsg(msg.getData().getFROMUSERNAME()+":转诊消息");
		}else if(mTYPE==16){
			item.setLatestMsg(msg.getData().getFROMUSERNAME()+":会诊消息");
		}else if(mTYPE==15){
			item.setLatestMsg(msg.getData().getFROMUSERNAME()+":转诊回复");
		}else if(mTYPE==17){
			item.setLatestMsg(msg.getData().getFROMUSERNAME()+":会诊回复");
		}
		
		
		item.setTID(mTID);
		
		PatientListItem mPt= new PatientListItem();
		// Case type 0 shows the patient's picture, masked name, gender and age. Case type 1 shows
		// an empty avatar and the case title. Any other case type sets neither.
		if(groupinfo.getCASETYPE() == 0)
		{
			mPt = groupinfo.getPATIENTINFO();
			item.setAvatar(groupinfo.getPATIENTINFO().getPIC());
			// Only the first character of the patient name is kept, followed by "**". An empty
			// name shows "**" alone.
			item.setPatientInfo((TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME().substring(0, 1)) + "**" + "," + mPt.getGENDER() + "," + mPt.getAGE());
			item.setGender(groupinfo.getPATIENTINFO().getGENDER());
		}
		if(groupinfo.getCASETYPE() == 1)
		{
			item.setAvatar("");
			item.setTitle(groupinfo.getCASEINFO().getTitle());//标题
		}
		
		item.setLatestTime(msg.getData().getCDATE() - 28800);
		
		item.setIsRead(isChatting ? 1: 0);
		
		item.setisCor(true);//true表示 协同会诊 false表示 讨论组
		
		item.setCaseType(groupinfo.getCASETYPE());
		
		item.setDocnbr(groupinfo.getCOUNT());
		
		// The group list file is USERID-GrouplistItem, with the id taken from mCurrentUser at this
		// moment.
		String mJsonFileNameOfGroupListItem = mApplication.mCurrentUser.getUSERID() + "-" + "GrouplistItem";
		
		int i=0;
		// Three places can receive the item. MyDiscussionGroupActivity's list is updated and also
		// saved. DoctorInfoActivity's list is updated but not saved. When neither screen is open,
		// only the file is updated.
		if(mApplication.mMyDiscussionGroupActivity !=null)
		{// 更新当前的列表
			for(i=0; i<mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems.size(); ++i)
			{
				if(mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems.get(i).getTID().equals(msg.getData().getTID()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems.remove(i);
				}
			}
			
			mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems.add(0, item);
			mApplication.mMyDiscussionGroupActivity.refreshData();
			Log.e("讨论组列表更新完成", "success");
			String jsonStr  = mGson.toJson(mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems);
			FileUtils.writeTxtFile(mContext, mJsonFileNameOfGroupListItem, jsonStr);
		}
		else if(mApplication.mDoctorInfoActivity!=null)
		{
			for(i=0; i<mApplication.mDoctorInfoActivity.mDiscussGroupListItems.size(); ++i)
			{
				if(mApplication.mDoctorInfoActivity.mDiscussGroupListItems.get(i).getTID().equals(msg.getData().getTID()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mApplication.mDoctorInfoActivity.mDiscussGroupListItems.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mDoctorInfoActivity.mDiscussGroupListItems.remove(i);
				}
			}
			
			mApplication.mDoctorInfoActivity.mDiscussGroupListItems.add(0, item);
			mApplication.mDoctorInfoActivity.refreshData();
			Log.e("讨论组列表更新完成", "success");
		}
		else
		{// 未打开当前活动的列表，更新本地的列表
			String jsonStr  = FileUtils.readTxtFile(mContext, mJsonFileNameOfGroupListItem);
			List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
			
			if(jsonStr != null)
			{
				Type type = new TypeToken<List<DiscussGroupListItem>>(){}.getType();
				try {
					mDiscussGroupListItems = new Gson().fromJson(jsonStr, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(mDiscussGroupListItems == null)
				mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
			
			// In the file branch the scan stops at the first match, so only one stored entry for
			// the TID is replaced.
			for(i=0;i<mDiscussGroupListItems.size();i++)
			{
				if(mDiscussGroupListItems.get(i).getTID().equals(msg.getData().getTID()))
				{
					if(item.getIsRead() == 0)
						item.setCount(mDiscussGroupListItems.get(i).getCount() + 1);
					else
						item.setCount(1);
					mDiscussGroupListItems.remove(i);
					break;
				}
			}
			
			mDiscussGroupListItems.add(0, item);
			
			jsonStr = mGson.toJson(mDiscussGroupListItems);
			FileUtils.writeTxtFile(mContext, mJsonFileNameOfGroupListItem, jsonStr);
		}
		
		
		String mJsonFileNameOfCommunityChatList = mApplication.mCurrentUser.getUSERID() + "-" + "CommunityChatList";
		
		// The same item also goes to the community chat list. In the file branch below, no count
		// is computed; the item keeps the count set while the group list was updated.
		if(mApplication.mCommunityMainActivity !=null)
		{// 更新当前的列表
			for(i=0; i<mApplication.mCommunityMainActivity.mCommunityChatListItems.size(); ++i)
			{
				if(mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).getTID().equals(msg.getData().getTID()))
				{//对于已存在的
					if(item.getIsRead() == 0)//设置未读数目
						item.setCount(mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).getCount() + 1);
					else
						item.setCount(1);
					mApplication.mCommunityMainActivity.mCommunityChatListItems.remove(i);
				}
			}
			
			mApplication.mCommunityMainActivity.mCommunityChatListItems.add(0, item);
			mApplication.mCommunityMainActivity.refreshData();
			Log.e("圈子首页更新列表", "success");
			String communityJson  = mGson.toJson(mApplication.mCommunityMainActivity.mCommunityChatListItems);
			FileUtils.writeTxtFile(mContext, mJsonFileNameOfCommunityChatList, communityJson);
		}
		else
		{// 未打开当前活动的列表，更新本地的列表
			String communityJson  = FileUtils.readTxtFile(mContext, mJsonFileNameOfCommunityChatList);
			List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<DiscussGroupListItem>();
			
			if(communityJson != null)
			{
				Type type = new TypeToken<List<DiscussGroupListItem>>(){}.getType();
				try {
					mCommunityChatListItems = new Gson().fromJson(communityJson, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(mCommunityChatListItems == null)
				mCommunityChatListItems = new ArrayList<DiscussGroupListItem>();
			
			for(i=0;i<mCommunityChatListItems.size();i++)
			{
				if(mCommunityChatListItems.get(i).getTID().equals(msg.getData().getTID()))
				{
					mCommunityChatListItems.remove(i);
					break;
				}
			}
			
			mCommunityChatListItems.add(0, item);
			
			communityJson = mGson.toJson(mCommunityChatListItems);
			FileUtils.writeTxtFile(mContext, mJsonFileNameOfCommunityChatList, communityJson);
		}
		if(mApplication.mMainTabActivity!=null)
		{
			mApplication.mMainTabActivity.refresh();
		}
		
		// Image messages keep CONTENT, and other types use the content worked out below. Group
		// messages pass -1 as permission and null as nickname. Gender is the patient's for case
		// type 0 and empty otherwise.
		Message msgEntity = null;
    	if(msg.getData().getCONTENTENTITY().getTYPE() == 1){//图片消息
    		msgEntity = new Message(msg.getData().getFROM(), 
        			msg.getData().getPIC(), 
        			msg.getData().getCDATE() - 28800, 
        			msg.getData().getCONTENT(), 
        			Message.CONTENT_TYPE.IMAGE, 
        			Message.MESSAGE_TYPE.RECEIVER, 
        			Message.SEND_STATUS.RECEIVE,
        			msg,
        			-1,
        			null,
        			groupinfo.getCASETYPE() == 0 ? groupinfo.getPATIENTINFO().getGENDER() : "");
    	}else{
    		String content = "";
    		// For replies (15 and 17) the text is the agreed or refused line, followed by CONTENT
    		// as the note. An ISPROMISE other than 0 or 1 leaves it empty. All other types use
    		// MCONTENT.
    		if(mTYPE==15){
				if(mPromise == 1)
					content = "同意您的转诊申请\n 留言："+msg.getData().getCONTENT();
				else if(mPromise == 0)
					content = "拒绝您的转诊申请\n 留言："+msg.getData().getCONTENT();
			}
			else if(mTYPE==17){
				if(mPromise == 1)
					content = "同意您的会诊申请\n 留言："+msg.getData().getCONTENT();
				else if(mPromise == 0)
					content = "拒绝您的会诊申请\n 留言："+msg.getData().getCONTENT();
			}
			else
				content = msg.getData().getCONTENTENTITY().getMCONTENT();
    		if(msg.getData().getCONTENTENTITY().getTYPE()==0){
    			msgEntity = new Message(msg.getData().getFROM(), 
            			msg.getData().getPIC(), 
            			msg.getData().getCDATE() - 28800, 
            			content,
            			Message.CONTENT_TYPE.TEXT, 
            			Message.MESSAGE_TYPE.RECEIVER, 
            			Message.SEND_STATUS.RECEIVE,
            			msg,
            			-1,
            			null,
            			groupinfo.getCASETYPE() == 0 ? groupinfo.getPATIENTINFO().getGENDER() : "");
    		}else if(msg.getData().getCONTENTENTITY().getTYPE()==2){//图文消息
    			msgEntity = new Message(msg.getData().getFROM(), 
            			msg.getData().getPIC(), 
            			msg.getData().getCDATE() - 28800, 
            			content,
            			Message.CONTENT_TYPE.RICH_TEXT, 
            			Message.MESSAGE_TYPE.RECEIVER, 
            			Message.SEND_STATUS.RECEIVE,
            			msg,
            			-1,
            			null,
            			groupinfo.getCASETYPE() == 0 ? groupinfo.getPATIENTINFO().getGENDER() : "");
    		}else if(msg.getData().getCONTENTENTITY().getTYPE()==3){//网页链接消息
    			msgEntity = new Message(msg.getData().getFROM(), 
            			msg.getData().getPIC(), 
            			msg.getData().getCDATE() - 28800, 
            			content,
            			Message.CONTENT_TYPE.URL_RICH_TEXT, 
            			Message.MESSAGE_TYPE.RECEIVER, 
            			Message.SEND_STATUS.RECEIVE,
            			msg,
            			-1,
            			null,
            			groupinfo.getCASETYPE() == 0 ? groupinfo.getPATIENTINFO().getGENDER() : "");
    		}
			else if(msg.getData().getCONTENTENTITY().getTYPE()==4){//文件消息
				msgEntity = new Message(msg.getData().getFROM(), 
						msg.getData().getPIC(), 
						msg.getData().getCDATE() - 28800, 
						content,
						Message.CONTENT_TYPE.FILE,
						Message.MESSAGE_TYPE.RECEIVER,
						Message.SEND_STATUS.RECEIVE,
						msg,
						-1,
						null,
						groupinfo.getCASETYPE() == 0 ? groupinfo.getPATIENTINFO().getGENDER() : "");
			}
    	}
    	
    	
    	if(isChatting == false)
 		{
			List<Message> mMessages = new ArrayList<Message>();
			
			// Group history lives in USERID_TID_GroupMsg, so it is keyed by group rather than by
			// sender.
			String fileNameChatList = mApplication.mCurrentUser.getUSERID() 
					+ "_"
					+ msg.getData().getTID()
					+ "_GroupMsg";
 			
 			String jsonStrChatList = FileUtils.readTxtFile(mContext, fileNameChatList);
 			
 			if(jsonStrChatList != null)
 			{
 				Type type = new TypeToken<List<Message>>(){}.getType();
 				try {
 					mMessages = mGson.fromJson(jsonStrChatList, type);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 			
 			if(mMessages == null)
 				mMessages = new ArrayList<Message>();
			//when the message is already exist.do not insert it again in the mMessages
			int start=0,end=mMessages.size();//max is the message num that need read
			if(end-100>0)
				start=end-100;
			List<Message> mTemp = new ArrayList<Message>();
			mTemp = cutList(mMessages, start, end);
			boolean isADD = true;
			for(i=0;i<mTemp.size();i++){
				if(mTemp.get(i).getmPushMsg()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID()!=null
					&&mTemp.get(i).getmPushMsg().getData().getMID().equals(msg.getData().getMID())){
						isADD=false;
						break;
				}
			}
			// Only a newly added message updates mDiscussMsgRecord under USERID-TID. A duplicate
			// leaves the map and the list as they were, though the file is still written again.
			if(isADD){
				mMessages.add(msgEntity);
				mApplication.mDiscussMsgRecord.put(mApplication.mCurrentUser.getUSERID()
						+ "-"
						+ msg.getData().getTID(), mMessages);
			}
 			
 			Log.e("消息记录更新完成", "success");
 			String contentChatList = mGson.toJson(mMessages);
 			FileUtils.writeTxtFile(mContext, fileNameChatList, contentChatList);
 		}
		else //直接添加到当前聊天的记录里去
		{
			mApplication.mChatForGroupActivity.refreshData(msgEntity);
		}
		
		
		if(mApplication.mIsChatingForGroupActivityPaused == true)
		{
			Bundle bd = new Bundle();
			
			// Counts ids by splitting DOCTORIDLIST on double quotes. For example, ["a","b"] splits
			// into [, a, ",", b, ] — five pieces — and (5 - 1) / 2 gives 2 for "docnbr".
			int doctorIdCount = groupinfo.getDOCTORIDLIST().split("\"").length;
			
			if(groupinfo.getCASETYPE() == 0)
	    	{
	    		PatientListItem mPatient = groupinfo.getPATIENTINFO();
	    		
	    		bd.putString("tid", msg.getData().getTID());
	    		bd.putSerializable("patient", mPatient);
	    		bd.putInt("docnbr", (doctorIdCount - 1) / 2);
	    		bd.putString("ptinfo", mPatient.getUSERNAME() + "," + mPatient.getGENDER() + "," + mPatient.getAGE());
	    		bd.putString("clinic", mPatient.getCLINICALDIAGNOSIS());
	    		bd.putString("pic", mPatient.getPIC());
	    		bd.putString("dname", groupinfo.getDNAME());
	    		bd.putSerializable("groupinfo",groupinfo);
	    		bd.putInt("mtype", 0);
	    	}
	    	
	    	if(groupinfo.getCASETYPE() == 1)
	    	{
	    		
	    		bd.putString("pic","");
	    		bd.putString("dname", groupinfo.getDNAME());
	    		bd.putSerializable("groupinfo",groupinfo);
	    		bd.putInt("mtype", 1);
	    	}
	    	
	    	if(isKidney == false)
    		{
    			// 通知栏
    			Intent openIntent = new Intent(mContext, ChatForGroupActivity.class);
    			openIntent.putExtras(bd);
    			openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			
    			String content = "";
    			// For MTYPE 13, the ISIMAGE field picks between the text preview and 图片. Other
    			// MTYPE values use fixed phrases. A reply with ISPROMISE other than 0 or 1 leaves
    			// nothing after the colon.
    			if(mTYPE == 13)
    			{
	    			if(msg.getData().ISIMAGE == 0){
	    				if(msg.getData().getCONTENTENTITY().getTYPE()==0)
	    					content = msg.getData().getCONTENTENTITY().getMCONTENT();
	    				else if(msg.getData().getCONTENTENTITY().getTYPE()==2)
							content = msg.getData().getCONTENTENTITY().getTITLE();
	    				else if(msg.getData().getCONTENTENTITY().getTYPE()==3)
							content = "[链接]"+msg.getData().getCONTENTENTITY().getTITLE();
	    				else if(msg.getData().getCONTENTENTITY().getTYPE()==4)
							content = "[文件]"+msg.getData().getCONTENTENTITY().getTITLE();
	    			}
	    			else
	    				content = "图片";
    			}
    			else if(mTYPE==14){
    				content = "发来转诊消息";
    			}
    			else if(mTYPE==16){
    				content = "发来会诊消息";
    			}
    			else if(mTYPE==15){
    				if(mPromise == 1)
    					content = "同意您的转诊申请";
    				else if(mPromise == 0)
    					content = "拒绝您的转诊申请";
    			}
    			else if(mTYPE==17){
    				if(mPromise == 1)
    					content = "同意您的会诊申请";
    				else if(mPromise == 0)
    					content = "拒绝您的会诊申请";
    			}
    			
    			notify(msg.getData().getFROMUSERNAME() + "：" + content, openIntent);
    		}
		}
	}
	
	/**
	 * Handles MTYPE 21. It reloads the stored list into mKidneyMsg_Infos, adds a KidneyMsg built
	 * from the content entity and saves the list. Then it redraws KidneyMsgActivity if open, or
	 * raises mNewTZCount otherwise.
	 */
	private void doKidneyMsg_Info(PushMsg msg)
	{
		// 写到本地文件里
		String fileNameKidneyMsg = mUserId + "_KidneyMsg_Info";
		
		String jsonStrKidneyMsg = FileUtils.readTxtFile(mContext, fileNameKidneyMsg);
		
		if(jsonStrKidneyMsg != null)
		{
			Type type = new TypeToken<List<KidneyMsg>>(){}.getType();
			try {
				BaseApplication.getInstance().mKidneyMsg_Infos = mGson.fromJson(jsonStrKidneyMsg, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		int type = msg.getData().getCONTENTENTITY().getTYPE();
		KidneyMsg msgEntity = new KidneyMsg();
		
		// CDATE is stored as received, without the 28800 subtraction used for chat items.
		msgEntity.setTime(msg.getData().getCDATE());
		msgEntity.setCID(msg.getData().getCONTENTENTITY().getCID());
		// Type 0 is plain text. Type 1 keeps MCONTENT as the image name and hides the text. Types
		// 2 and 3 carry title and content, plus THUMBURL as the image when present. Any other type
		// keeps only the time and CID.
		if(type == 0)
		{
			msgEntity.setHasTitle(false);
			msgEntity.setContent(msg.getData().getCONTENTENTITY().getMCONTENT());
		}
		else if(type == 1)
		{
			msgEntity.setHasTitle(false);
			msgEntity.setHasImage(true);
			msgEntity.setImageName(msg.getData().getCONTENTENTITY().getMCONTENT());
			msgEntity.setShowContent(false);
		}
		else if(type == 2)
		{
			msgEntity.setTitle(msg.getData().getCONTENTENTITY().getTITLE());
			msgEntity.setContent(msg.getData().getCONTENTENTITY().getMCONTENT());
			
			if(msg.getData().getCONTENTENTITY().getTHUMBURL() != null)
			{
				msgEntity.setHasImage(true);
				msgEntity.setImageName(msg.getData().getCONTENTENTITY().getTHUMBURL());
			}
		}
		else if(type == 3)
		{
			msgEntity.setTitle(msg.getData().getCONTENTENTITY().getTITLE());
			msgEntity.setContent(msg.getData().getCONTENTENTITY().getMCONTENT());
			
			if(msg.getData().getCONTENTENTITY().getTHUMBURL() != null)
			{
				msgEntity.setHasImage(true);
				msgEntity.setImageName(msg.getData().getCONTENTENTITY().getTHUMBURL());
			}
			// Link items are clickable, with the URL stored through setId, and they carry the
			// CANBECOLLECTED flag from the push.
			msgEntity.setIsClick(true);
			msgEntity.setId(msg.getData().getCONTENTENTITY().getURL());
			
			msgEntity.setIsCanBeColleted(msg.getData().getCONTENTENTITY().getCANBECOLLECTED());
		}
		
		BaseApplication.getInstance().mKidneyMsg_Infos.add(msgEntity);
		
		String contentFollow = mGson.toJson(BaseApplication.getInstance().mKidneyMsg_Infos);
		FileUtils.writeTxtFile(mContext, fileNameKidneyMsg, contentFollow);
		
		if(mApplication.mKidneyMsgActivity != null)
			mApplication.mKidneyMsgActivity.refreshData();
		else
			BaseApplication.getInstance().mNewTZCount++;
		
		if(BaseApplication.getInstance().mMainTabActivity != null)
			BaseApplication.getInstance().mMainTabActivity.refresh();
		if(BaseApplication.getInstance().mPatientChatListFragment != null)
			BaseApplication.getInstance().mPatientChatListFragment.refreshNotice();
		if(isKidney == false)
		{	// 通知栏
			Bundle bd = new Bundle();
			Intent openIntent = new Intent(mContext, KidneyMsgActivity.class);
			openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		
			notify("有新的肾医消息", openIntent);
		}
	}
	/**
	 * FROM and TID are joined into local file names, so this returns false for any value that
	 * contains '/', '\\' or "..". For example, "a/b" gives false and "abc" gives true. Null gives
	 * true, because a null id adds no path text of its own.
	 */
	private static boolean isPlainName(String name){
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.contains(".."));
	}
	/**
	 * Builds a new list and leaves the source untouched. The callers always pass 0 <= start <= end
	 * = size, so get stays in range. With start equal to end, the result is empty.
	 */
	private List<Message> cutList(List<Message> des,int start ,int end){//转存list[start,end)到res里
		List<Message> res = new ArrayList<Message>();
		for(int i=start;i<end;i++){
			res.add(des.get(i));
		}
		return res;
	}
}
