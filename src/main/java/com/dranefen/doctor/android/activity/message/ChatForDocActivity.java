/*
 * A one-to-one chat screen between the signed-in user and one peer, whose profile arrives in the
 * "docinfo" extra. On opening it loads the pair's message history from a local JSON text file,
 * shows only the newest page, and reveals older pages on each swipe-refresh. Outgoing text,
 * pictures and files are appended to both the full and the shown list, then sent by sendMsg on a
 * background task. Pictures and files are uploaded first, and their server file names go into the
 * message payload. After a send, the peer's entry is moved to the top of the community chat list,
 * which is either the live list on the community screen or its saved JSON file. The activity
 * registers itself and the peer ID on the application object so other code can push incoming
 * messages through refreshData, and onDestroy clears those references and writes the whole history
 * back.
 */
package com.dranefen.doctor.android.activity.message;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.community.ChatSettingForDocActivity;
import com.dranefen.doctor.android.activity.discovery.TransmitArticalActivity;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.patient.DeletePopWin;
import com.dranefen.doctor.android.adapter.ChatAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.CustomMultipartEntity;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.HttpUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;
import com.dranefen.doctor.android.view.ChatPlusForGroupView;
import com.dranefen.doctor.android.view.EmoteInputView;
import com.dranefen.doctor.android.view.EmoticonsEditText;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two message lists are shared by every handler here: mMessages holds the full history and
 * mShowMessages holds the window bound to the adapter. Each new message must be added to both.
 */
public class ChatForDocActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher, OnItemClickListener {
    /**
     * Full history: filled from the file named by fileName in initData, and written back whole in
     * onDestroy.
     */
    protected List<Message> mMessages = new ArrayList<Message>();
    /**
     * The tail of mMessages that the adapter shows. cutList builds it as a new list, so adding to
     * mMessages alone would not show a message.
     */
    protected List<Message> mShowMessages = new ArrayList<Message>();
    protected LinearLayout mEditLayout;																				// 底部编辑框布局
    protected LinearLayout mLayoutRounds;
    protected EmoteInputView mInputView;																			// 表情输入视图
    protected ChatPlusForGroupView mChatPlusView;																			// 聊天右侧加号显示界面
    protected Bitmap mRoundsNormal;
    protected Bitmap mRoundsSelected;
    protected Button mIbTextDitorPlus;																				// 加号
    protected Button mIbTextDitorKeyBoard;																			// 键盘
    protected Button mIbTextDitorEmote;																				// 表情
    protected Button mBtnTextDitorSend;																				// 发送信息
    protected EmoticonsEditText mEetTextDitorEditer;																// 输入框
    protected LinearLayout mLayoutFullScreenMask;																	// 键盘透明蒙板
    protected int mCheckId = 0;
    protected SimpleListDialog mDialog;
    protected String mCameraImagePath;
    protected ListView mClvList;																					// 聊天信息显示列表
    protected ChatAdapter mAdapter;
    protected PatientListItem mPeople;
    protected BaseDialog mSynchronousDialog;

    /**
     * Stays fixed after chat_progress. The swipe paging measures page boundaries from this count,
     * so messages sent later do not shift the older pages.
     */
    private int mOldSize;																							// 保存初始化的时候消息数量
    /**
     * Number of swipe-refreshes so far; each one widens the window by one more page of mMaxCount
     * messages.
     */
    private int mSwipCount;
    /**
     * Page size, read from the application's LISTVIEW_MAX_ITEM in initData.
     */
    private int mMaxCount;
    private String mDocID;																							// 聊天对象的ID
    private Gson mGson = new Gson();
    /**
     * Built as currentUserId + "_" + peer ID, so each pair of users has its own history file.
     */
    private String fileName;																						// 保存的消息的文本文件
    private int mType = -1;																							// 文件转发模式时值=0,聊天模式时为-1;

    public SwipeRefreshLayout mSwipeView;
    private FriendListItem mFriend = new FriendListItem(); 															// 聊天对象的属性
    private ProgressDialog pd;
    /**
     * Upload body for a picked file; its progress listener reads totalSize and time.
     */
    private CustomMultipartEntity multipartContent;
    /**
     * Content length of multipartContent. It is set before the request starts, so the progress
     * division has its divisor.
     */
    private long totalSize;
    private int time = 1;																							// 上传进度回调的轮次
    private ClipboardManager clipboard;
    /**
     * Download link for the last uploaded file. onPostExecute uses it as the key in the
     * application's mFileMap.
     */
    private String fileURL;
    /**
     * Set by a long-press on a list row and read later when the popup action is tapped.
     */
    private Message messageSelected = new Message();
    private DeletePopWin mPopMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        mApplication.mChatForDocActivity = this;
    }

    @Override
    public void onBackPressed() {
        if (mInputView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mInputView.setVisibility(View.GONE);
        } else if (mChatPlusView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mChatPlusView.setVisibility(View.GONE);
        } else if (getWindow().getAttributes().softInputMode == 4) {
            mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
            mIbTextDitorEmote.setVisibility(View.GONE);
            hideKeyBoard();
        } else {
            // 若无主界面
            if (!BaseApplication.getInstance().isActivityExists(MainTabActivity.class)) {

                startActivity(MainTabActivity.class);
            }
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mEditLayout = (LinearLayout) findViewById(R.id.chat_layout_editor);
        mClvList = (ListView) findViewById(R.id.chat_clv_list);
        mLayoutRounds = (LinearLayout) findViewById(R.id.chat_layout_rounds);
        mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
        mChatPlusView = (ChatPlusForGroupView) findViewById(R.id.chat_plus_group);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.chat_all_swipe);
        mIbTextDitorPlus = (Button) findViewById(R.id.chat_textditor_ib_plus);
        mIbTextDitorKeyBoard = (Button) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (Button) findViewById(R.id.chat_textditor_ib_emote);
        mBtnTextDitorSend = (Button) findViewById(R.id.chat_textditor_btn_send);
                mEetTextDitorEditer = (EmoticonsEditText) findViewById(R.id.chat_textditor_eet_editer);
        mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);

    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mClvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast and used as an index into mShowMessages, so this relies on
                // the adapter's item id matching the row's position in that list.
                messageSelected = mShowMessages.get((int) id);
                // Only entity types 0, 3 and 4 open the popup; type 4 is what onItemClick sets for
                // files. showCustormPopwindow gives type 0 a copy action and the others a share
                // action.
                if(messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 3 || messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 4||messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 0){
                    showCustormPopwindow(view);
                }
                return true;
            }
        });
        // The list, editor and mask share onTouch, which only acts on the editor and the mask.
        mClvList.setOnTouchListener(this);
        mIbTextDitorPlus.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);
        mIbTextDitorKeyBoard.setOnClickListener(this);
        mBtnTextDitorSend.setOnClickListener(this);
        mEetTextDitorEditer.addTextChangedListener(this);
        mEetTextDitorEditer.setOnTouchListener(this);
        mLayoutFullScreenMask.setOnTouchListener(this);



        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen for this peer, passing the peer ID under "uid".
                Intent intent = new Intent(mActivityContext, ChatSettingForDocActivity.class);
                Bundle bd = new Bundle();
                bd.putString("uid", mDocID);
                intent.putExtras(bd);
                startActivity(intent);
            }
        });
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipCount++;
                int start, end;
                if (mSwipCount * mMaxCount >= mOldSize) {
                    MyToast.showSuccess("消息加载完成", mActivityContext);
                } else {
                    int temp = mOldSize - (mSwipCount + 1) * mMaxCount >= 0 ? mOldSize - (mSwipCount + 1) * mMaxCount : 0;
                    start = temp;
                    end = mMessages.size();
                    mShowMessages = cutList(mMessages, start, end);
                    mAdapter.refresh(mShowMessages);
                    // Keeps the old top row in view. With the numbers above and no new messages,
                    // swipe 1 selects 40 - 0 - 20 - 1 = 19, the row just above the old top (new
                    // index 20). Messages added since opening are subtracted through
                    // mMessages.size() - mOldSize.
                    mClvList.setSelection(mShowMessages.size() - (mMessages.size() - mOldSize) - mSwipCount * mMaxCount - 1);

                }
                mSwipeView.setRefreshing(false);
            }
        });
        mChatPlusView.mGvDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Plus-panel grid: 0 takes a photo, 1 picks from the gallery, 2 picks any openable
                // file. The photo path is kept in mCameraImagePath for onActivityResult.
                switch (position) {
                    case 0:
                        mCameraImagePath = ImageModel.takePicture(ChatForDocActivity.this);                // 照相
                        break;
                    case 1:
                        ImageModel.selectPhoto(ChatForDocActivity.this);                                    //相册
                        break;
                  case 2:
                      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                      // 指定要上传的文件类型
                      intent.setType("*/*");
                      // 只显示可打开的文件
                      intent.addCategory(Intent.CATEGORY_OPENABLE);
                      // Request code 4 is what onActivityResult treats as a file upload; every
                      // other code is handled as a picture.
                      try {
					// 开启选择文件器页面
				startActivityForResult(
				Intent.createChooser(intent, "请选择一个要上传的文件"), 4);

				} catch (ActivityNotFoundException ex) {

				// 安装文件管理器
				Toast.makeText(mActivityContext, "请安装文件管理器", 0).show();

				}

                	  break;

                }

            }
        });
    }

    /**
     * onItemClick compares the reporting object with this field to know the event came from the
     * send-file dialog.
     */
    private AlertView mAlertView ;															// 发送文件及确认显示框

    @Override
    protected void init() {
        super.init();
        mInputView.setEditText(mEetTextDitorEditer);
        mLayoutHeader.setBackArrow();
        

        initData();
    }

    private void initData() {
        // The "docinfo" extra is required; without extras or that key the screen cannot start.
        // "type" defaults to -1, which is chat mode.
        mFriend = (FriendListItem) getIntent().getExtras().getSerializable("docinfo");
        mType = getIntent().getIntExtra("type", -1);
        mDocID = mFriend.getUserId();
        fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_" + mDocID;
        mMaxCount = BaseApplication.getInstance().LISTVIEW_MAX_ITEM;
        mLayoutHeader.setHeaderTitle(mFriend.getUserName());
        mLayoutHeader.setRightBtnText("设置");
        // Marks this peer as the one being chatted with, for application code that reads
        // mChatingDocId.
        mApplication.mChatingDocId = mDocID;
        String jsonStr = FileUtils.readTxtFile(mActivityContext, fileName);
        if (jsonStr != null) {
            Type type = new TypeToken<List<Message>>() {
            }.getType();
            try {
                // If the text is not valid JSON, the exception is logged and mMessages keeps its
                // empty initial list. JSON that yields null is caught by the check below.
                mMessages = mGson.fromJson(jsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mMessages == null) {
            mMessages = new ArrayList<>();
        }
       
        chat_progress();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_textditor_ib_plus:
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
                mInputView.setVisibility(View.GONE);
                // hideKeyBoard hides the plus panel if it is showing, so the panel is made visible
                // only after that call.
                hideKeyBoard();
                mChatPlusView.setVisibility(View.VISIBLE);
                break;
            case R.id.chat_textditor_ib_keyboard:
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
                showKeyBoard();
                break;
            case R.id.chat_textditor_ib_emote:
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                mEetTextDitorEditer.requestFocus();
                // The first hideKeyBoard also hides the emote panel if it was showing, so the
                // check below then sees it hidden and shows it. The net result is: keyboard and
                // plus panel hidden, emote panel visible.
                if (mChatPlusView.isShown()) {
                    hideKeyBoard();
                    mChatPlusView.setVisibility(View.GONE);
                } else {
                    hideKeyBoard();
                    mChatPlusView.setVisibility(View.GONE);
                }
                if (mInputView.isShown()) {
                    hideKeyBoard();
                } else {
                    hideKeyBoard();
                    mInputView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.chat_textditor_btn_send:
                // Text that is blank after trimming sends nothing, even though onTextChanged
                // enables the button for spaces.
                String content = mEetTextDitorEditer.getText().toString().trim();
                // 判断消息体是否为空
                if (!TextUtils.isEmpty(content)) {
                    // Clearing the editor fires onTextChanged, which disables the send button
                    // again.
                    mEetTextDitorEditer.setText(null); // 清空编辑框
                    PushMsg mPushMsg = new PushMsg();
                    // Each outgoing message carries push data of type 19 with the sender's
                    // picture, the same MTYPE that sendMsg puts into the payload.
                    PushData mPushData = new PushData(19, mApplication.mCurrentUser.getPIC());

                    mPushMsg.setData(mPushData);
                    Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), System.currentTimeMillis() / 1000, content, Message.CONTENT_TYPE.TEXT, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg,0,null,"");
                    // 消息列表为空时先创建
                    if (mMessages == null) {
                        mMessages = new ArrayList<>();
                    }
                    if (mShowMessages == null) {
                        mShowMessages = new ArrayList<>();
                    }

                    // The message is added with status TOSEND. sendMsg later sets it to OK or
                    // FAILED, and the adapter redraws it.
                    mMessages.add(msg);
                    mShowMessages.add(msg);
                    sendMsg(msg);
                    mAdapter.notifyDataSetChanged();
                    // 指向listView中指定索引的位置
                    mClvList.setSelection(mShowMessages.size());
                }

                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Runs for every touch event, not only for taps. Returning false lets the touched view
        // still handle the event, for example placing the cursor or scrolling the list.
        v.performClick();
        if (v.getId() == R.id.chat_textditor_eet_editer) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mInputView.setVisibility(View.GONE);
            showKeyBoard();
        }
        if (v.getId() == R.id.fullscreen_mask) {
            hideKeyBoard();
            mLayoutFullScreenMask.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button is enabled only while the editor holds text.
        if (TextUtils.isEmpty(s)) {
            mBtnTextDitorSend.setEnabled(false);
        } else {
            mBtnTextDitorSend.setEnabled(true);
        }
    }

	public void alertShowSendFile() {
		// Shows the name chosen in onActivityResult. Passing this as listener routes the choice to
		// onItemClick, where position 0 is the confirm button.
		mAlertView = new AlertView("系统提示", "发送文件: "
				+ sendFileName, "取消", new String[] { "确定" }, null,
				mActivityContext, AlertView.Style.Alert, this).setCancelable(true);
		mAlertView.show();
	}

	private String sendFileName;
	/**
	 * Local path of the picked file. The background upload reads it, and onPostExecute stores it
	 * in mFileMap.
	 */
	private String sendFilePath;
    /**
     * Server file name parsed from the upload reply; it is written on the background thread.
     */
    private String fileNameFromNet = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	if (requestCode == 4) {

			
			// Nothing happens unless the result is OK, carries a URI and external storage exists.
			if (resultCode == RESULT_OK && data.getData() != null && FileUtils.isSdcardExist()) {
				// A file picked here is a new upload, so forward mode ends.
				mType = -1;
				Uri uri = data.getData();
				Log.e("*****uri", uri.toString());
				List<String> mList = new ArrayList<>();
				// The returned list holds the absolute path at index 0 and the display name at
				// index 1.
				mList = Case.getImageAbsolutePath(this, uri);
				sendFilePath = mList.get(0);
				sendFileName = mList.get(1);
				
				// If the size lookup throws, size stays 0 and the limit check below passes.
				long size = 0;
				try {
					size = FileUtils.getFileSize(new File(sendFilePath));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				// 30 * 1024 * 1024 = 31,457,280 bytes; a larger file only shows a toast, and no
				// dialog appears.
				if(size>(long)30*1024*1024){
					MyToast.showCustomToast("选择的文件不能超过30M!");
				}else {

					Log.e("cursor*****", sendFileName);
					Log.e("cursor*****", sendFilePath);
					alertShowSendFile();
					
				}
		}

    		
    	}else {
            String path = ImageModel.getPicture(this, mCameraImagePath, false, requestCode, resultCode, data);
            if (path != null) {
                // The picture is saved again under a random UUID name. The message content holds
                // only that name, and sendMsg rebuilds the path as PATH_FILE + name to upload it.
                String fileNamePic = UUID.randomUUID().toString() + ".png";
                Bitmap bmp = PhotoUtils.getBitmapFromFile(path);
                ImageModel.saveBitmapToSD(bmp, fileNamePic);
                PushMsg mPushMsg = new PushMsg();
                PushData mPushData = new PushData(19, mApplication.mCurrentUser.getPIC());

                mPushMsg.setData(mPushData);
                Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), System.currentTimeMillis() / 1000, fileNamePic, Message.CONTENT_TYPE.IMAGE, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg,0,null,"");

                mMessages.add(msg);
                mShowMessages.add(msg);
                sendMsg(msg);
                // The picture branch builds a new adapter on mShowMessages instead of only
                // notifying the old one.
                mAdapter = new ChatAdapter(mApplication, this, mShowMessages);
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
    		}
    	}
    }


    /**
     * Public hook that redraws the list after message objects change, for example their send
     * status.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 显示键盘，且输入窗口显示与隐藏切换功能点切换到键盘
     */
    protected void showKeyBoard() {
        if (mAdapter == null) {
            mAdapter = new ChatAdapter(mApplication, mActivityContext, mShowMessages);
        }
        mClvList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mClvList.setSelection(mShowMessages.size());
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        if (mChatPlusView.isShown()) {
            mChatPlusView.setVisibility(View.GONE);
        }
        mEetTextDitorEditer.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEetTextDitorEditer, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        if (mAdapter == null) {
            mAdapter = new ChatAdapter(mApplication, mActivityContext, mShowMessages);
        }
        mClvList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mClvList.setSelection(mShowMessages.size());

        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        if (mChatPlusView.isShown()) {
            mChatPlusView.setVisibility(View.GONE);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEetTextDitorEditer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Builds the request payload on the caller's thread, then sends it on a background task. Each
     * call starts a new cached thread pool. onPostExecute sets the message's status and refreshes
     * the chat list entry.
     */
    public void sendMsg(final Message message) {

    	// Payload shape: {"Data": {"MTO": peer, "MTYPE": 19, "MCONTENT" or "CONTENTENTITY"},
    	// "IsImage": 0 or 1}. For pictures and files the background step adds the content after
    	// uploading.
    	final JSONObject dataJson = new JSONObject();
        final JSONObject dataSendJson = new JSONObject();
        try {
            dataJson.put("MTO", mDocID);
            dataJson.put("MTYPE", 19);

            if (message.getContentType() == Message.CONTENT_TYPE.TEXT) {
                dataJson.put("MCONTENT", message.getContent());
                dataSendJson.put("IsImage", 0);
            } else if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
                dataSendJson.put("IsImage", 1);
            } else if (message.getContentType() == Message.CONTENT_TYPE.RICH_TEXT) {
            	ArticltCollection articltCollection = message.getmPushMsg().getData().getCONTENTENTITY();
            	dataJson.put("CONTENTENTITY", new JSONObject(new Gson().toJson(articltCollection)));
            	dataSendJson.put("IsImage", 0);
			} else if (message.getContentType() == Message.CONTENT_TYPE.URL_RICH_TEXT) {
            	ArticltCollection articltCollection = message.getmPushMsg().getData().getCONTENTENTITY();
            	dataJson.put("CONTENTENTITY", new JSONObject(new Gson().toJson(articltCollection)));
            	dataSendJson.put("IsImage", 0);
			}  else if (message.getContentType() == Message.CONTENT_TYPE.FILE) {
            	dataSendJson.put("IsImage", 0);
			}
            // dataJson is stored by reference, so the keys the background step adds to it later
            // also appear under "Data".
            dataSendJson.put("Data", dataJson);
        } catch (JSONException e1) {
            e1.printStackTrace();

            // On a JSON error the task never starts and the message stays TOSEND.
            return;
        }

        new AsyncTask<Void, Integer, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog is shown only for a new file upload, not for a forwarded
                // file (mType 0).
                if (message.getContentType() == Message.CONTENT_TYPE.FILE && mType != 0) {
					pd = new ProgressDialog(mActivityContext);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setMessage("上传文件...");
					pd.setCancelable(false);
					pd.show();
				}
            }

            @Override
            protected Msg doInBackground(Void... params) {
            	  
                Msg msg = new Msg();
                // Text and both rich-text kinds need no upload, so the payload is sent as it is.
                if (message.getContentType() == Message.CONTENT_TYPE.TEXT || message.getContentType() == Message.CONTENT_TYPE.RICH_TEXT || message.getContentType() == Message.CONTENT_TYPE.URL_RICH_TEXT ) {
                    msg = new ApiModel().sendMsg(dataSendJson);
                } else if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
                    List<String> dataList = new ArrayList<>();
                    try {
                        dataList.add(BaseApplication.getInstance().PATH_FILE + message.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();

                        msg.status = 0;
                        msg.msg = "数据读取错误";
                        return msg;
                    }

                    // Status 1 means the upload worked, and msg.msg then holds a JSON array of
                    // server file names; the first one becomes MCONTENT.
                    msg = new ApiModel().uploadImages(dataList);
                    if (msg.status != 1) {
                        msg.status = 0;
                        msg.msg = "上传图片：网络连接失败";
                        return msg;
                    }

                    JSONArray fileNames = null;
                    try {
                        fileNames = new JSONArray(msg.msg);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        msg.status = 0;
                        msg.msg = "数据读取错误";
                        return msg;
                    }

                    if (fileNames != null) {
                        try {
                            fileNameFromNet = fileNames.getString(0);
                        } catch (JSONException e) {
                            e.printStackTrace();

                            msg.status = 0;
                            msg.msg = "数据读取错误";
                            return msg;
                        }

                        try {
                            dataJson.put("MCONTENT", fileNameFromNet);
                            msg = new ApiModel().sendMsg(dataSendJson);
                        } catch (JSONException e) {
                            msg.status = 0;
                            msg.msg = "发送消息：网络连接失败";
                            return msg;
                        }
                    }
                }else if (message.getContentType() == Message.CONTENT_TYPE.FILE) {
                	
                	// A forwarded file already has its link in the entity, so it is sent without
                	// uploading again.
                	if (mType==0) {
                		ArticltCollection articltCollection = message.getmPushMsg().getData().getCONTENTENTITY();
                		try {
                			dataJson.put("CONTENTENTITY", new JSONObject(new Gson().toJson(articltCollection)));
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                		 msg = new ApiModel().sendMsg(dataSendJson);
					} else {
						// Resets the pass counter the progress listener uses.
						time=1;
						List<String> dataList = new ArrayList<>();
						try {
							dataList.add(sendFilePath);
						} catch (Exception e) {
							e.printStackTrace();

							msg.status = 0;
							msg.msg = "数据读取错误";
							return msg;
						}
						
						
						try {
							multipartContent = new CustomMultipartEntity(
									new CustomMultipartEntity.ProgressListener() {
										
										@Override
										public void transferred(long num) {
											// 内容会被读取两轮，进度按两轮合计计算
											publishProgress((int) ((float) (time==1?num:totalSize+num)/(totalSize*2L) * 100.0F));
											// With totalSize 1000: the first pass at 500 gives
											// 500/2000 = 25%, and at 1000 it gives 50% and sets
											// time to 2. The second pass at 500 gives
											// (1000+500)/2000 = 75%, and at 1000 it gives 100%.
											if ((int)num==(int)totalSize) {
												time++;
											}
										}
									});
							multipartContent.addPart("data", new FileBody(
										new File(sendFilePath)));
							 totalSize = multipartContent.getContentLength();
							 msg = HttpUtils.executeHttp( multipartContent);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (msg.status != 1) {
							return msg;
						}

						JSONArray fileNames = null;
						try {
							fileNames = new JSONArray(msg.msg);
						} catch (JSONException e) {
							e.printStackTrace();

							msg.status = 0;
							msg.msg = "数据读取错误";
							return msg;
						}

						if (fileNames != null) {
							try {
								fileNameFromNet = fileNames.getString(0);
							} catch (JSONException e) {
								e.printStackTrace();

								msg.status = 0;
								msg.msg = "数据读取错误";
								return msg;
							}

							try {
								
								// The link is set on the message's own entity as well, so the
								// local message and the sent payload carry the same link.
								fileURL = ApiModel.URI_GETFILE + "?filename="+fileNameFromNet;
								ArticltCollection articltCollection = message.getmPushMsg().getData().getCONTENTENTITY();
								articltCollection.setURL(fileURL);
								message.getmPushMsg().getData().getCONTENTENTITY().setURL(fileURL);
								dataJson.put("CONTENTENTITY", new JSONObject(new Gson().toJson(articltCollection)));
								msg = new ApiModel().sendMsg(dataSendJson);
							} catch (JSONException e) {
								msg.status = 0;
								msg.msg = "发送消息：网络连接失败";
								return msg;
							}
						}
						
					}
                	
				}
                return msg;
            }

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// Only the file-upload branch publishes progress, and that is the case in which pd
				// was created.
				pd.setProgress((int) progress[0]);
			}

                        
            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (mType!=0) {
                	 if (pd!=null) {
                     	  pd.dismiss();
     				}
				}
                
                if (result.status == 1) {
                    message.setSendStatus(Message.SEND_STATUS.OK);
                    // 保存服务器文件地址与本地路径的对应关系
                    if (message.getContentType() == Message.CONTENT_TYPE.FILE && mType != 0) {
                    	// Saves the link-to-local-path pair, and writes the whole map as JSON to
                    	// "server_local_filename" so it survives restarts.
                    	mApplication.mFileMap.put(fileURL, sendFilePath);
						String content = mGson.toJson(mApplication.mFileMap);
						FileUtils.writeTxtFile(mActivityContext,
								"server_local_filename", content);
					}
                    
                } else {
                	MyToast.showCustomToast(result.msg);
                    message.setSendStatus(Message.SEND_STATUS.FAILED);
                }

                Log.e("上传监控", "  " + message.getSendStatus() + message.getTime());
                mAdapter.notifyDataSetChanged();

                // Runs after success and after failure alike, so the chat list always shows the
                // latest attempt.
                addOrUpdateChatList(message);
            }

			
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Builds the chat-list summary for this peer: the preview is "图片" for pictures and the message
     * content otherwise (for example "[文件] name"), with case type 2, marked read and timed now in
     * seconds.
     */
    private void addOrUpdateChatList(Message message) {
        DiscussGroupListItem item = new DiscussGroupListItem();
        item.setTID(mDocID);
        if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
            item.setLatestMsg("图片");
        } else {
            item.setLatestMsg(message.getContent());
        }
        item.setAvatar(mFriend.getPic());
        item.setCaseType(2);
        item.setDocName(mFriend.getUSERNAME());
        item.setisCor(true);
        item.setLatestTime(System.currentTimeMillis() / 1000);
        item.setIsRead(1);

        // 检测社区主界面是否存在
        if (mApplication.mCommunityMainActivity != null) {
            // 如果存在删除
            for (int i = 0; i < mApplication.mCommunityMainActivity.mCommunityChatListItems.size(); i++) {
                if (mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).getTID().equals(mDocID)) {
                    mApplication.mCommunityMainActivity.mCommunityChatListItems.remove(i);
                    break;
                }
            }
            // Putting it at index 0 after removing the old entry keeps one entry per peer, newest
            // first.
            mApplication.mCommunityMainActivity.mCommunityChatListItems.add(0, item);

            mApplication.mCommunityMainActivity.refreshData();
        }

        // 获取本地保存的Json数据以及Json文件名
        if (mApplication.mCommunityMainActivity == null) {

            // With no live community screen, the same move-to-top is applied to its saved list in
            // the file "<userId>-CommunityChatList".
            String mJsonFileNameOfCommunityChatList = mApplication.mCurrentUser.getUSERID() + "-" + "CommunityChatList";
            String jsonStr = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList);
            List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<>();
            if (jsonStr != null) {
                Type type = new TypeToken<List<DiscussGroupListItem>>() {
                }.getType();
                try {
                    mCommunityChatListItems = new Gson().fromJson(jsonStr, type);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // Only the first matching entry is removed, because of the break.
            for (int i = 0; i < mCommunityChatListItems.size(); i++) {
                if (mCommunityChatListItems.get(i).getTID().equals(mDocID)) {
                    mCommunityChatListItems.remove(i);
                    break;
                }
            }
            mCommunityChatListItems.add(0, item);

            jsonStr = mGson.toJson(mCommunityChatListItems);
            FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList, jsonStr);
        }
    }

    /**
     * Marks this peer's chat-list entry as read; chat_progress calls it each time the screen
     * opens. The live list stops at the first match, while the saved-file branch marks every
     * match.
     */
    private void updateChatListByUserId(String mtid) {
        // 检测社区主界面是否存在
        if (mApplication.mCommunityMainActivity != null) {
            // 存在更新标志位
            for (int i = 0; i < mApplication.mCommunityMainActivity.mCommunityChatListItems.size(); i++) {
                if (mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).getTID().equals(mtid)) {
                    mApplication.mCommunityMainActivity.mCommunityChatListItems.get(i).setIsRead(1);
                    break;
                }
            }

            mApplication.mCommunityMainActivity.refreshData();
        }

        // 获取本地保存的Json数据以及Json文件名
        if (mApplication.mCommunityMainActivity == null) {

            String mJsonFileNameOfCommunityChatList = mApplication.mCurrentUser.getUSERID() + "-" + "CommunityChatList";
            String jsonStr = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList);
            List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<>();
            if (jsonStr != null) {
                Type type = new TypeToken<List<DiscussGroupListItem>>() {
                }.getType();
                try {
                    mCommunityChatListItems = new Gson().fromJson(jsonStr, type);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            for (int i = 0; i < mCommunityChatListItems.size(); i++) {
                if (mCommunityChatListItems.get(i).getTID().equals(mtid)) {
                    mCommunityChatListItems.get(i).setIsRead(1);
                }
            }

            jsonStr = mGson.toJson(mCommunityChatListItems);
            FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfCommunityChatList, jsonStr);
        }

    }

    /**
     * Entry point for incoming messages. The message must carry push data, because its MID is
     * compared. It is skipped when a shown message has the same MID, and rows without push data or
     * MID are not compared.
     */
    public void refreshData(Message msg) {
        if (mMessages == null) {
            mMessages = new ArrayList<>();
        }
        if (mShowMessages == null) {
            mShowMessages = new ArrayList<>();
        }
        boolean isADD = true;
        for (int i = 0; i < mShowMessages.size(); i++) {

            if (mShowMessages.get(i).getmPushMsg() != null && mShowMessages.get(i).getmPushMsg().getData().getMID() != null && mShowMessages.get(i).getmPushMsg().getData().getMID().equals(msg.getmPushMsg().getData().getMID())) {
                isADD = false;
                break;
            }
        }
        if (isADD) {
            mMessages.add(msg);
            mShowMessages.add(msg);
        }

        // The list is redrawn and scrolled to the end even when the message was a duplicate.
        mAdapter.refresh(mShowMessages);
        mClvList.setSelection(mShowMessages.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Application code reads this flag to know whether the chat is in the foreground; onPause
        // sets it back.
        BaseApplication.getInstance().mIsChatingForDocActivityPaused = false;
        mIbTextDitorKeyBoard.setVisibility(View.GONE);
        mIbTextDitorEmote.setVisibility(View.VISIBLE);
        mChatPlusView.setVisibility(View.GONE);
        // Both checks guard against an adapter or list that is not there yet.
        if (mAdapter != null) {
            mAdapter.refresh(mShowMessages);
        }

        if (mShowMessages != null) {
            mClvList.setSelection(mShowMessages.size());
        }
    }

    @Override
    public void onPause() {

        BaseApplication.getInstance().mIsChatingForDocActivityPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing focus before hiding the keyboard keeps the editor from requesting the keyboard
        // again.
        mEetTextDitorEditer.clearFocus();
        hideKeyBoard();
    }

    @Override
    public void onDestroy() {
        // Clearing these references means application code no longer sees an open chat with this
        // peer.
        mApplication.mChatingDocId = null;
        mApplication.mChatForDocActivity = null;
        // Writes the full history, not only the shown window, to the file initData reads.
        String content = mGson.toJson(mMessages);
        FileUtils.writeTxtFile(mActivityContext, fileName, content);
        Log.i("ChatForDocActivity", "OnDestroy");
        super.onDestroy();
    }

    /**
     * Copies des[start, end) into a new list. start must be at least 0 and end at most des.size();
     * equal bounds give an empty list.
     */
    private List<Message> cutList(List<Message> des, int start, int end) {
        List<Message> res = new ArrayList<>();
        for (int i = start; i < end; i++) {
            res.add(des.get(i));
        }
        return res;
    }

    private void chat_progress() {
        // Sets the paging base. With 45 stored messages and a page of 20, the shown window becomes
        // cutList(25, 45).
        mOldSize = mMessages.size();
        mSwipCount = 0;
        if (mMessages.size() > mMaxCount) {
            mShowMessages = cutList(mMessages, mMessages.size() - mMaxCount, mMessages.size());
        } else {
            mShowMessages = cutList(mMessages, 0, mMessages.size());
        }

        mAdapter = new ChatAdapter(mApplication, this, mShowMessages);
        mClvList.setAdapter(mAdapter);
        mClvList.setSelection(mShowMessages.size());
        
        // In forward mode the message passed in "msg_transmit" is appended and sent as soon as the
        // screen opens; that extra must be present.
        if (mType==0) {
        	
        	Message msgMessage = (Message) getIntent().getSerializableExtra("msg_transmit");
        	
        	mShowMessages.add(msgMessage);
			mMessages.add(msgMessage);
			sendMsg(msgMessage);
			mAdapter.notifyDataSetChanged();
			mClvList.setSelection(mShowMessages.size());
			
		}
        updateChatListByUserId(mDocID);
    }

    /**
     * Public hook that closes the screen; onDestroy still saves the history.
     */
    public void DropFriend() {
        finish();
    }

    /**
     * Empties both lists in memory, and onDestroy then writes the empty history to the file.
     */
    public void DeleteMsg() {
        mMessages.clear();
        mShowMessages.clear();
        mAdapter.refresh(mShowMessages);

    }

	@Override
	public void onItemClick(Object o, int position) {
		if (o==mAlertView) {
				if (position!=-1) {
					if (position==0) {
						
						ArticltCollection file = new ArticltCollection();
						file.setTITLE(sendFileName);
						try {
							// If the size lookup throws, the entity's size text stays unset and
							// the file is still sent.
							file.setMCONTENT(FileUtils.formatFileSize(FileUtils.getFileSize(new File(sendFilePath))));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Type 4 marks a file entity; the long-press handler lets type 4 rows open
						// the share popup.
						file.setTYPE(4);
						PushMsg mPushMsg = new PushMsg();
						PushData mPushData = new PushData(19, file);
						
						mPushMsg.setData(mPushData);
						// The content "[文件] name" becomes the chat-list preview, while the entity
						// carries the title, size and, after upload, the link.
						Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), System.currentTimeMillis() / 1000, "[文件] " + sendFileName, Message.CONTENT_TYPE.FILE, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg,0,null,"");
						mMessages.add(msg);
						mShowMessages.add(msg);
						sendMsg(msg);
						mAdapter.notifyDataSetChanged();
						// 指向listView中指定索引的位置
						mClvList.setSelection(mShowMessages.size());
					}
					
				}
			
		}
	}

	private void showCustormPopwindow(View view) {
		// The popup is built once and reused. Its action reads messageSelected when tapped, so it
		// always acts on the row long-pressed last.
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (mPopMenu == null) {
			mPopMenu = new DeletePopWin(this, dp2px(80),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mPopMenu.setOnDeletePopWinItemClickListner(new DeletePopWin.OnDeletePopWinItemClickListner() {

				@Override
				public void onDelete(View v) {
					// Type 0 copies the message text to the clipboard; other types open the
					// forward screen with the entity under "artical" and type 0.
					if (messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 0) {
						ClipData clip = ClipData.newPlainText("ClipName",
								messageSelected.getContent());
						// 把数据集设置（复制）到剪贴板
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getBaseContext(), "已复制到粘贴板", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(mActivityContext,TransmitArticalActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putSerializable("artical", messageSelected.getmPushMsg().getData().getCONTENTENTITY());
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}

			});
		}

		if (messageSelected.getmPushMsg().getData().getCONTENTENTITY()
				.getTYPE() == 0) {
			mPopMenu.setTitle("复制");
		} else {
			mPopMenu.setTitle("分享");
		}

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centres the popup on the x, y coordinates stored on the application object, 50 dp (50 ×
		// mDensity) above that point.
		mPopMenu.showAtLocation(view, Gravity.NO_GRAVITY, (int) BaseApplication.getInstance().mX
				- mPopMenu.getWidth() / 2, (int) (BaseApplication.getInstance().mY
				- 50 * mDensity));

	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return false;

    }
	    
    
}
