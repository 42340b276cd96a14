/*
 * Runs a one-to-one chat screen between the current user and the user named in the launching
 * intent. On start it reads the stored conversation from a local file named after both user ids
 * and shows only its newest page; each pull-to-refresh adds one more page of older messages. Text,
 * camera or gallery images, any chosen file and a lab-analysis summary are each added to both
 * mMessages (full history) and mShowMessages (shown slice) at once. sendMsg then sends each in the
 * background and marks it sent or failed. Conversation-list entries and the history file are kept
 * in step, and settings callbacks can rename the user, change permission, clear the history or
 * close the screen.
 */
package com.dranefen.doctor.android.activity.message;

import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.ChatSettingNotifyBaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.patient.ChatSettingActivity;
import com.dranefen.doctor.android.activity.patient.DeletePopWin;
import com.dranefen.doctor.android.adapter.ChatAdapter;
import com.dranefen.doctor.android.dialog.SimpleListDialog;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.CustomMultipartEntity;
import com.dranefen.doctor.android.entity.MedicalResultAnalysisContent;
import com.dranefen.doctor.android.entity.MedicalResultAnalysisListItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PatientChatListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.entity.UserInfo;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ChatSettingController;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.HttpUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;
import com.dranefen.doctor.android.view.ChatPlusView;
import com.dranefen.doctor.android.view.EmoteInputView;
import com.dranefen.doctor.android.view.EmoticonsEditText;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is its own listener for the bottom buttons (clicks), the editor and full-screen mask (touches),
 * the editor text (enabling send) and the file-confirmation AlertView (item clicks), so the
 * handlers below tell sources apart by view id or by comparing with mAlertView.
 */
public class ChatActivity extends ChatSettingNotifyBaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher, OnItemClickListener {

    //--------------------------消息相关-----------------------------
    protected List<Message> mMessages = new ArrayList<Message>();
    /**
     * Tail slice of mMessages that the adapter shows. cutList builds it as a separate list holding
     * the same Message objects, so every new message has to be added to both lists.
     */
    protected List<Message> mShowMessages = new ArrayList<Message>();
    /**
     * Filled by the background step of sendMedicalAnalysis and read later in its onPostExecute on
     * the UI thread.
     */
    private List<MedicalResultAnalysisListItem> mInfoList = new ArrayList<MedicalResultAnalysisListItem>();
    protected int mCheckId = 0;
    /**
     * Other user's id from the "uid" extra; it is the MTO recipient in sendMsg and part of the
     * history file name and of mChatingUserId.
     */
    public String mUserIdChatWith = "";
    private String mUserNameChatWith = "";
    private String mAvatarChatWith = "";
    public String userNickname = "";
    public String userPermission = "";
    private Gson mGson = new Gson();
    /**
     * Unread messages parsed by getUnReadMsg's background step and turned into Message objects in
     * its onPostExecute.
     */
    private List<PushMsg> mUnRead = new ArrayList<PushMsg>();
    /**
     * First file name returned by the upload server, written into MCONTENT for images or into the
     * file URL for files.
     */
    private String fileNameFromNet = null;
    /**
     * Row chosen by the last long press; the copy popup reads it when clicked, so it always copies
     * the latest selection.
     */
    private Message messageSelected = new Message();
    private ClipboardManager clipboard;
    /**
     * Download URL built after a file upload; onPostExecute uses it as the key in mFileMap.
     */
    private String fileURL = null;
    /**
     * Upload pass counter for the file progress bar: 1 during the first pass over the body, raised
     * each time a pass reaches totalSize.
     */
    private int time = 1;

    //--------------------------消息相关-----------------------------

    //--------------------------聊天界面使用-----------------------------
    protected LinearLayout mLayoutFullScreenMask;
    protected ChatAdapter mAdapter;
    protected ListView mClvList;
    protected LinearLayout mLayoutRounds;
    protected Bitmap mRoundsNormal;
    protected Bitmap mRoundsSelected;
    private boolean mIsFromPatient;
    protected EmoteInputView mInputView;
    protected ChatPlusView mChatPlusView;
    // 切换到加号页面
    protected Button mIbTextDitorPlus;
    // 切换到键盘页面
    protected Button mIbTextDitorKeyBoard;
    // 切换到表情
    protected Button mIbTextDitorEmote;
    // 发送消息
    protected Button mBtnTextDitorSend;
    // 输入内容
    protected EmoticonsEditText mEetTextDitorEditer;
    //列表下拉刷新控件
    public SwipeRefreshLayout mSwipeView;
    //展现的最大列表数目
    private int mMaxCount;
    //旧列表大小
    private int mOldSize;
    //刷新参数（index+）
    private int mSwipCount;

    /**
     * Progress dialog created only for FILE messages; onProgressUpdate and onPostExecute use this
     * shared field.
     */
    private ProgressDialog pd;

    /**
     * Path and display name of the file picked through request code 4; set in onActivityResult and
     * read by the confirm dialog, onItemClick and the FILE branch of sendMsg.
     */
    private String sendFilePath;
    private String sendFileName;

    // 文件上传内容及其总大小
    private CustomMultipartEntity multipartContent;
    /**
     * Byte length of the multipart body, read before the request runs so the progress listener can
     * scale its percentages.
     */
    private long totalSize;

    //--------------------------聊天界面使用-----------------------------

    //--------------------------对方个人信息-----------------------------
    protected PatientListItem mPeople;
    /**
     * Path returned by ImageModel.takePicture, handed back to ImageModel.getPicture when the
     * camera result arrives.
     */
    protected String mCameraImagePath;
    protected SimpleListDialog mDialog;
    /**
     * Gender from the "gender" extra, stored on every text, image and analysis message this screen
     * creates.
     */
    private String mGender;

    /**
     * Copy popup, created on the first long press and reused after that.
     */
    private DeletePopWin mPopMenu;
    /**
     * Kept so onItemClick can tell that a callback came from the send-file confirmation.
     */
    private AlertView mAlertView;
    //--------------------------个人信息-----------------------------
    protected BaseDialog mSynchronousDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's creation step runs.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        // Registers this screen in the application singleton; onDestroy sets the reference back to
        // null.
        BaseApplication.getInstance().mChatActivity = this;
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: emoticon panel, then plus panel, then the soft keyboard
        // (judged by the window's soft-input mode), and only after that leaves the screen.
        if (mInputView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mInputView.setVisibility(View.GONE);
        } else if (mChatPlusView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mChatPlusView.setVisibility(View.GONE);
        } else if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
            mIbTextDitorEmote.setVisibility(View.GONE);
            hideKeyBoard();
        } else {
            //如果是从其他界面进入到本界面，需要进入到主界面，否则只需要关闭本界面
            if (!BaseApplication.getInstance().isActivityExists(MainTabActivity.class)) {
                startActivity(MainTabActivity.class);
            }
            finish();//销毁此Activity
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mClvList = (ListView) findViewById(R.id.chat_clv_list);
        mLayoutRounds = (LinearLayout) findViewById(R.id.chat_layout_rounds);
        mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
        mChatPlusView = (ChatPlusView) findViewById(R.id.chat_plus);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.chat_all_swipe);
        //底部按钮
        mIbTextDitorPlus = (Button) findViewById(R.id.chat_textditor_ib_plus);
        mIbTextDitorKeyBoard = (Button) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (Button) findViewById(R.id.chat_textditor_ib_emote);
        mBtnTextDitorSend = (Button) findViewById(R.id.chat_textditor_btn_send);
        mEetTextDitorEditer = (EmoticonsEditText) findViewById(R.id.chat_textditor_eet_editer);
        //控制表情盒子蒙板
        mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        //listview长摁复制
        mClvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as an index into mShowMessages, so this relies on the
                // adapter's ids matching list positions. Only messages whose content entity TYPE
                // is 0 get the copy popup, and returning true consumes the long press so no click
                // follows.
                messageSelected = mShowMessages.get((int) id);
                if (messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 0) {
                    showCustormPopwindow(view);
                }
                return true;
            }
        });
        //绑定按钮动作
        mIbTextDitorPlus.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);
        mIbTextDitorKeyBoard.setOnClickListener(this);
        mBtnTextDitorSend.setOnClickListener(this);

        mEetTextDitorEditer.addTextChangedListener(this);
        mEetTextDitorEditer.setOnTouchListener(this);
        //绑定蒙板
        mLayoutFullScreenMask.setOnTouchListener(this);
        //滚动条滚动事件
        mClvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //列表本事的下拉刷新监听器
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mSwipCount counts pulls since chat_progress reset it to 0. Once mSwipCount *
                // mMaxCount reaches mOldSize, all stored messages are shown. With mOldSize 50 and
                // mMaxCount 20, pulls 1 and 2 widen the slice to start at 10 and then 0, and pull
                // 3 (60 >= 50) only shows the completion toast.
                mSwipCount++;
                if (mSwipCount * mMaxCount >= mOldSize) {
                    MyToast.showSuccess("消息加载完成", mActivityContext);
                } else {
                    // Each pull shows one more page of mMaxCount older messages, counted back from
                    // the end and clamped at 0. With mOldSize 50, mMaxCount 20 and mSwipCount 1,
                    // the range is 10..50, plus the messages added since the screen opened.
                    int start = mOldSize - (mSwipCount + 1) * mMaxCount >= 0 ? mOldSize - (mSwipCount + 1) * mMaxCount : 0;
                    int end = mMessages.size();
                    mShowMessages = cutList(mMessages, start, end);
                    mAdapter.refresh(mShowMessages);
                    // Selects the last newly loaded row, just above where the previous slice
                    // began. With 50 old messages, none new and pull 1 the slice has 40 rows, so
                    // 40 - 0 - 20 - 1 = 19; the old first row now sits at 20. On pull 2 it is 50 -
                    // 40 - 1 = 9.
                    mClvList.setSelection(mShowMessages.size() - (mMessages.size() - mOldSize) - mSwipCount * mMaxCount - 1);
                }
                // The refresh spinner is stopped in both branches, including the one that only
                // shows the toast.
                mSwipeView.setRefreshing(false);
            }
        });
        //点击加号打开的选择界面
        mChatPlusView.mGvDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions of the plus panel: 0 camera, 1 gallery, 2 lab-analysis text, 3
                // any file through the system chooser. Camera and gallery results reach the non-4
                // branch of onActivityResult, and the chooser uses request code 4, which that
                // method checks.
                switch (position) {
                    case 0:
                        mCameraImagePath = ImageModel.takePicture(ChatActivity.this);
                        break;
                    case 1:
                        ImageModel.selectPhoto(ChatActivity.this);
                        break;
                    case 2:
                        sendMedicalAnalysis();
                        break;
                    case 3:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), 4);
                        break;
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        mInputView.setEditText(mEetTextDitorEditer);
        mLayoutHeader.setBackArrow();
        initData();
    }

    private void initData() {
        // All identity data comes from the intent extras. "permission" is later passed to
        // Integer.parseInt in chat_progress and addOrUpdateChatList, so it must hold a decimal
        // integer or those calls throw.
        mUserIdChatWith = getIntent().getExtras().getString("uid");
        mUserNameChatWith = getIntent().getExtras().getString("uname");
        mAvatarChatWith = getIntent().getExtras().getString("uavatar");
        mIsFromPatient = getIntent().getExtras().getBoolean("isfrompatient");
        userNickname = getIntent().getExtras().getString("nickname");
        userPermission = getIntent().getExtras().getString("permission");
        mGender = getIntent().getExtras().getString("gender");
        Log.i("mUserIdChatWith", mUserIdChatWith);

        // Page size used both for the first slice and for each refresh step.
        mMaxCount = BaseApplication.getInstance().LISTVIEW_MAX_ITEM;

        //设置抬头，非患者的话只需要一个，否则得设置一个回调按钮
        if (IsNotNull(userNickname)) {
            mLayoutHeader.setHeaderTitle(userNickname);
        } else {
            mLayoutHeader.setHeaderTitle(mUserNameChatWith);
        }

        // Only chats opened from the patient side get the settings button; the same flag gates the
        // conversation-list updates.
        if (mIsFromPatient) {
            mLayoutHeader.setRightBtnText("设置");
            mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开聊天设置界面
                    Intent intent = new Intent(mActivityContext, ChatSettingActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("uid", mUserIdChatWith);
                    bd.putString("nickname", userNickname);
                    bd.putString("permission", userPermission);
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            });
        }
        //读取本地聊天纪录
        if (mMessages.size() == 0) {
            // History is read only into an empty list, from a file named "<current user id>_<other
            // user id>", the same name onDestroy writes. A parse failure is printed and leaves the
            // empty list.
            String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_" + mUserIdChatWith;
            String jsonStr = FileUtils.readTxtFile(mActivityContext, fileName);
            if (jsonStr != null) {
                Type type = new TypeToken<List<Message>>() {
                }.getType();
                try {
                    mMessages = mGson.fromJson(jsonStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Gson returns null for empty input, so this guard keeps mMessages usable by
        // chat_progress.
        if (mMessages == null) {
            mMessages = new ArrayList<Message>();
        }
        // Builds the first shown slice and the adapter; it needs mMessages and mMaxCount set
        // above.
        chat_progress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the plus panel re-sets the adapter and scrolls to the bottom, then hides the
            // emoticon panel and keyboard so only one input panel shows.
            case R.id.chat_textditor_ib_plus: {//加号
                // 加号页面出现
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
                mInputView.setVisibility(View.GONE);
                hideKeyBoard();
                mChatPlusView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.chat_textditor_ib_keyboard: {
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;
            }
            // Whether or not the plus panel is shown, the keyboard is hidden and the plus panel
            // closed; the emoticon panel is then shown if it was hidden, and toggling the buttons
            // lets the keyboard button bring typing back.
            case R.id.chat_textditor_ib_emote: {//表情按钮
                //清空键盘
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
                // 表情出现
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                mEetTextDitorEditer.requestFocus();
                if (mChatPlusView.isShown()) {
                    hideKeyBoard();
                    mChatPlusView.setVisibility(View.GONE);
                } else {
                    hideKeyBoard();
                    mChatPlusView.setVisibility(View.GONE);
                }

                // 表情按钮
                if (mInputView.isShown()) {
                    hideKeyBoard();
                } else {
                    hideKeyBoard();
                    mInputView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.chat_textditor_btn_send: {//点击发送
                // Text is trimmed, so input of only spaces is never sent. Clearing the editor
                // fires onTextChanged, which disables the send button again.
                String content = mEetTextDitorEditer.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    mEetTextDitorEditer.setText(null);
                    PushMsg mPushMsg = new PushMsg();
                    // Own messages carry push data built from the value 6 and the user's picture,
                    // and sendMsg posts MTYPE 6 with them.
                    PushData mPushData = new PushData(6, mApplication.mCurrentUser.getPIC());
                    mPushMsg.setData(mPushData);
                    // The timestamp is in whole seconds. The status stays TOSEND until sendMsg's
                    // onPostExecute sets OK or FAILED.
                    Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), (long) (System.currentTimeMillis() / 1000), content, Message.CONTENT_TYPE.TEXT, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg, 0, null, mGender);
                    if (mMessages == null) {
                        mMessages = new ArrayList<Message>();
                    }
                    if (mShowMessages == null) {
                        mShowMessages = new ArrayList<Message>();
                    }
                    // The message is shown before the network send, so a failed send stays in the
                    // list marked FAILED.
                    mMessages.add(msg);
                    mShowMessages.add(msg);
                    sendMsg(msg);
                    // A fresh adapter over mShowMessages is attached and the list scrolled past
                    // the last row, so the new message is visible.
                    mAdapter = new ChatAdapter(mApplication, this, mShowMessages);
                    mClvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mClvList.setSelection(mShowMessages.size());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick keeps click and accessibility handling working for touched views. Returning
        // false below lets the editor still take the touch for focus and cursor placement.
        v.performClick();
        // Touching the editor closes the emoticon panel, restores the emoticon button and raises
        // the keyboard.
        if (v.getId() == R.id.chat_textditor_eet_editer) {// 点击编辑框时，隐藏其他几个菜单
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mInputView.setVisibility(View.GONE);
            showKeyBoard();
        }
        if (v.getId() == R.id.fullscreen_mask) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按下
                    break;
                case MotionEvent.ACTION_UP://放开
                    break;
            }
            return false;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Send is enabled for any non-empty text; the trim in onClick still drops whitespace-only
        // input.
        if (TextUtils.isEmpty(s)) {
            mBtnTextDitorSend.setEnabled(false);
        } else {
            mBtnTextDitorSend.setEnabled(true);
        }
    }

    public void alertShowSendFile() {
        // "确定" is the only extra button, so it arrives in onItemClick as position 0 and starts the
        // file send.
        mAlertView = new AlertView("系统提示", "发送文件: " + sendFileName, "取消",
                new String[]{"确定"}, null, mActivityContext, AlertView.Style.Alert, this).setCancelable(true);
        mAlertView.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the file chooser. resultCode -1 is Activity.RESULT_OK, and the file is
        // only offered when a URI came back and external storage is present.
        if (requestCode == 4) {
            if (resultCode == -1 && data.getData() != null && FileUtils.isSdcardExist()) {//表示选取成功
                //获取文件的uri
                Uri uri = data.getData();
                //将其变成绝对路径
                Log.e("*****uri", uri.toString());
                //[0]：路径；[1]：文件名
                List<String> mList = Case.getImageAbsolutePath(this, uri);
                // Case.getImageAbsolutePath returns the absolute path at index 0 and the file name
                // at index 1.
                sendFilePath = mList.get(0);
                sendFileName = mList.get(1);
                Log.e("cursor*****", sendFileName);
                Log.e("cursor*****", sendFilePath);
                alertShowSendFile();
            }
        } else {
            // Other request codes are camera or gallery results. A non-null path is copied to a
            // PNG with a random UUID name, and only that name is stored as content. The image
            // branch of sendMsg reads the file back from PATH_FILE plus this name, so both sides
            // must use the same folder.
            String path = ImageModel.getPicture(this, mCameraImagePath, false, requestCode, resultCode, data);
            if (path != null) {
                String fileName = UUID.randomUUID().toString() + ".png";
                ImageModel.saveBitmapToSD(PhotoUtils.getBitmapFromFile(path), fileName);

                PushMsg mPushMsg = new PushMsg();
                PushData mPushData = new PushData(6, mApplication.mCurrentUser.getPIC());
                mPushMsg.setData(mPushData);

                Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), (long) (System.currentTimeMillis() / 1000), fileName, Message.CONTENT_TYPE.IMAGE, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg, 0, null, mGender);
                // Unlike the text path there is no null guard here; initData has already replaced
                // a null mMessages with an empty list.
                mMessages.add(msg);
                mShowMessages.add(msg);
                sendMsg(msg);
                mAdapter = new ChatAdapter(mApplication, this, mShowMessages);
                mClvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mClvList.setSelection(mShowMessages.size());
            }
        }
    }

    /**
     * Redraws rows from the current lists without rebuilding the adapter.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 显示键盘
     */
    protected void showKeyBoard() {
        // The adapter is created if missing and re-attached so the list jumps to its last row
        // before the keyboard covers it.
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
        // The editor must hold focus before showSoftInput, or the keyboard request has no target
        // view.
        mEetTextDitorEditer.requestFocus();
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(mEetTextDitorEditer, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open explicitly.
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mEetTextDitorEditer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /*************************发送消息*******************************/
    private void sendMsg(final Message message) {
        // dataJson is the inner payload and dataSendJson wraps it under "Data" with IsImage 1 for
        // any non-text message. Because the wrapper holds dataJson itself, the MCONTENT and
        // CONTENTENTITY values put in later during upload are part of what gets sent. A JSON error
        // returns early and the message stays TOSEND.
        final JSONObject dataJson = new JSONObject();
        final JSONObject dataSendJson = new JSONObject();
        try {
            dataJson.put("MTO", mUserIdChatWith);
            dataJson.put("MTYPE", 6);
            if (message.getContentType() == Message.CONTENT_TYPE.TEXT) {
                dataJson.put("MCONTENT", message.getContent());
                dataSendJson.put("IsImage", 0);
            } else {
                dataSendJson.put("IsImage", 1);
            }
            dataSendJson.put("Data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Each call runs on its own new cached thread pool, so several sends can run at once and
        // share the pd, fileNameFromNet and fileURL fields.
        new AsyncTask<Void, Integer, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only file uploads show the non-cancelable horizontal progress dialog; text and
                // image sends show none.
                if (message.getContentType() == Message.CONTENT_TYPE.FILE) {
                    pd = new ProgressDialog(mActivityContext);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage("Uploading File...");
                    //非取消按钮
                    pd.setCancelable(false);
                    pd.show();
                }
            }

            @Override
            protected Msg doInBackground(Void... params) {

                Msg msg = new Msg();

                // Text needs one call: the content is already in MCONTENT.
                if (message.getContentType() == Message.CONTENT_TYPE.TEXT) {
                    msg = new ApiModel().sendMsg(dataSendJson);
                    return msg;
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

                    msg = new ApiModel().uploadImages(dataList);
                    // Any status other than 1 from the upload is reported as a network failure.
                    if (msg.status != 1) {
                        msg.status = 0;
                        msg.msg = "上传图片：网络连接失败";
                        return msg;
                    }
                    JSONArray fileNames;
                    try {
                        // On success msg.msg must hold JSON array text of the stored file names.
                        fileNames = new JSONArray(msg.msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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
                            // The send result replaces the upload result, so onPostExecute reports
                            // the send.
                            msg = new ApiModel().sendMsg(dataSendJson);
                        } catch (JSONException e) {
                            msg.status = 0;
                            msg.msg = "发送消息：网络连接失败";
                            return msg;
                        }
                    }
                } else if (message.getContentType() == Message.CONTENT_TYPE.FILE) {
                    // Resetting the pass counter makes the progress start from 0 for each file.
                    time = 1;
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

                        multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Each pass over the body fills half of the bar. With totalSize
                                // 1000: num 500 on pass 1 gives 500 / 2000 = 25%, num 1000 gives
                                // 50% and raises time to 2, and num 500 on pass 2 gives 1500 /
                                // 2000 = 75%.
                                float ff = (float) (time == 1 ? num : totalSize + num);
                                Integer[] integers = {(int) ((ff / (totalSize * 2)) * 100)};
                                publishProgress(integers);
                                if ((int) num == (int) totalSize) {
                                    time++;
                                }
                            }
                        });
                        multipartContent.addPart("data", new FileBody(new File(sendFilePath)));
                        // totalSize is read from the finished entity before executeHttp starts the
                        // transfer, so the listener always has it by the time it runs.
                        totalSize = multipartContent.getContentLength();
                        // Exceptions while building or posting the body are printed only; the
                        // status check below then decides whether to go on.
                        msg = HttpUtils.executeHttp(multipartContent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }

                    // A failed upload result is returned unchanged, keeping its own message for
                    // the toast.
                    if (msg.status != 1) {
                        return msg;
                    }
                    JSONArray fileNames;
                    try {
                        fileNames = new JSONArray(msg.msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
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
                            // The download URL is the file endpoint with the server's name as the
                            // filename parameter. It is stored on the message's content entity,
                            // and that entity is serialized with Gson into CONTENTENTITY, so the
                            // receiver gets title, size, TYPE 4 and URL.
                            fileURL = ApiModel.URI_GETFILE + "?filename=" + fileNameFromNet;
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
                return msg;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Values run 0 to 100, and only the FILE branch publishes progress, so pd was
                // created in onPreExecute.
                pd.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (pd != null) {
                    pd.dismiss();
                }
                // Status 1 marks the message OK and shows the server's text. For files the
                // URL-to-local-path pair is added to mFileMap and the whole map is saved as JSON
                // under "server_local_filename", so the sender's own copy can be matched to the
                // URL later.
                if (result.status == 1) {
                    message.setSendStatus(Message.SEND_STATUS.OK);
                    MyToast.showSuccess(result.msg, null, mActivityContext);

                    if (message.getContentType() == Message.CONTENT_TYPE.FILE) {
                        mApplication.mFileMap.put(fileURL, sendFilePath);
                        String fileInfo = mGson.toJson(mApplication.mFileMap);
                        FileUtils.writeTxtFile(mActivityContext, "server_local_filename", fileInfo);
                    }

                } else {
                    MyToast.showCustomToast(result.msg);
                    message.setSendStatus(Message.SEND_STATUS.FAILED);
                }
                Log.e("上传监控", "  " + message.getSendStatus() + message.getTime());
                // Redraws the send-status mark, then moves this chat to the top of the
                // conversation list.
                mAdapter.notifyDataSetChanged();
                /**
                 * 更新到聊天记录列表中
                 */
                addOrUpdateChatList(message);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
    }

    /**
     * 增加或更新消息到聊天记录列表中
     * 本方法仅限于向患者发送消息
     * @param message
     */
    private void addOrUpdateChatList(Message message) {
        // Conversation-list entries are kept only for chats opened from the patient side.
        if(!mIsFromPatient){
            return;
        }
        PatientChatListItem item = new PatientChatListItem();
        item.setUserId(mUserIdChatWith);

        // Images show a fixed label; other messages show their content, which for a file is "[文件]
        // name".
        if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
            item.setLatestMsg("图片");
        } else {
            item.setLatestMsg(message.getContent());
        }

        item.setUserName(mUserNameChatWith);
        item.setAvatar(mAvatarChatWith);
        // The entry time is taken now in seconds, not from the message, and the entry counts as
        // read because the user sent it.
        item.setLatestTime(System.currentTimeMillis() / 1000);
        item.setIsRead(1);
        item.setGender(message.getmGender());
        item.setmNickname(userNickname);
        item.setmPermission(Integer.parseInt(userPermission));
        // When the list fragment is alive its in-memory list is edited and redrawn; otherwise the
        // list's JSON file "<user id>_ptchatlist" is read, edited and written back.
        if (BaseApplication.getInstance().mPatientChatListFragment != null) {
            //清除旧记录
            for (int i = 0; i < BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.size(); i++) {
                // Entries for this user are removed before the new one is inserted at index 0.
                if (BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.get(i).getUserId().equals(item.getUserId())) {
                    BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.remove(i);
                }
            }
            BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.add(0, item);
            BaseApplication.getInstance().mPatientChatListFragment.refreshData();
        } else {
            // When the list fragment is not alive, the list is updated in its stored file instead.
            String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_ptchatlist";
            String content = FileUtils.readTxtFile(mActivityContext, fileName);
            List<PatientChatListItem> patientChatlistData = new ArrayList<PatientChatListItem>();
            Type type = new TypeToken<List<PatientChatListItem>>() {
            }.getType();
            // A missing or unparsable file leaves the empty list, so the file then holds only this
            // entry.
            if (content != null) {
                try {
                    patientChatlistData = mGson.fromJson(content, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            //清除旧记录
            for (int i = 0; i < patientChatlistData.size(); i++) {
                if (patientChatlistData.get(i).getUserId().equals(item.getUserId())) {
                    patientChatlistData.remove(i);
                }
            }
            patientChatlistData.add(0, item);

            content = mGson.toJson(patientChatlistData);
            FileUtils.writeTxtFile(mActivityContext, fileName, content);
        }

    }

    /**
     * 更新已读状态
     * @param userId
     */
    private void updateChatListByUserId(String userId){
        // Like addOrUpdateChatList it acts only for patient chats and uses the live fragment or
        // the stored file, but it only sets the read flag and keeps each entry's place.
        if(!mIsFromPatient){
            return;
        }
        if (BaseApplication.getInstance().mPatientChatListFragment != null) {
            for (int i = 0; i < BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.size(); i++) {
                if (BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.get(i).getUserId().equals(userId)) {
                    BaseApplication.getInstance().mPatientChatListFragment.mPatientChats.get(i).setIsRead(1);
                }
            }
            BaseApplication.getInstance().mPatientChatListFragment.refreshData();
        } else {
            String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_ptchatlist";
            String content = FileUtils.readTxtFile(mActivityContext, fileName);
            List<PatientChatListItem> patientChatlistData = new ArrayList<PatientChatListItem>();
            Type type = new TypeToken<List<PatientChatListItem>>() {
            }.getType();
            if (content != null) {
                try {
                    patientChatlistData = mGson.fromJson(content, type);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            //修改已读状态
            for (int i = 0; i < patientChatlistData.size(); i++) {
                if (patientChatlistData.get(i).getUserId().equals(userId)) {
                    patientChatlistData.get(i).setIsRead(1);
                }
            }
            content = mGson.toJson(patientChatlistData);
            FileUtils.writeTxtFile(mActivityContext, fileName, content);
        }
    }

    /**
     * Public entry for adding one message. Messages whose push MID matches a shown message are
     * skipped; shown rows without push data or MID are ignored in the check, but the incoming
     * message must carry push data. The check covers only mShowMessages, not older history. The
     * adapter is refreshed and scrolled either way.
     */
    public void refreshData(Message msg) {
        if (mMessages == null) {
            mMessages = new ArrayList<Message>();
        }
        if (mShowMessages == null) {
            mShowMessages = new ArrayList<Message>();
        }
        boolean isADD = true;
        for (int i = 0; i < mShowMessages.size(); i++) {
            if (mShowMessages.get(i).getmPushMsg() != null)
                if (mShowMessages.get(i).getmPushMsg().getData().getMID() != null) {

                    if (mShowMessages.get(i).getmPushMsg().getData().getMID().equals(msg.getmPushMsg().getData().getMID())) {
                        isADD = false;
                        break;
                    }
                }
        }
        if (isADD) {
            mMessages.add(msg);
            mShowMessages.add(msg);
        }
        mAdapter.refresh(mShowMessages);
        mClvList.setSelection(mShowMessages.size());
    }

    @Override
    public void onResume() {
        // The flag is false while this screen is in front and true once paused, so other code can
        // tell whether the chat is visible.
        BaseApplication.getInstance().mIsChatingActivityPaused = false;
        if (mAdapter != null) {
            // Re-binds the shown slice, since messages may have been added while the screen was
            // paused.
            mAdapter.refresh(mShowMessages);
        }
        if (mShowMessages != null) {
            mClvList.setSelection(mShowMessages.size());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        BaseApplication.getInstance().mIsChatingActivityPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Focus, keyboard and both panels are cleared on stop, so the screen reopens with the
        // input area closed.
        mEetTextDitorEditer.clearFocus();
        hideKeyBoard();
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        if (mChatPlusView.isShown()) {
            mChatPlusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the registration and the chatting user id, then writes the full mMessages, not
        // only the shown slice, to the file initData reads. Messages added while the screen is
        // open reach that file only here.
        BaseApplication.getInstance().mChatingUserId = null;
        BaseApplication.getInstance().mChatActivity = null;
        //记录聊天纪录
        String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_" + mUserIdChatWith;
        String content = mGson.toJson(mMessages);
        FileUtils.writeTxtFile(mActivityContext, fileName, content);
        Log.i("ChatActivity", "OnDestroy");
        super.onDestroy();
    }

    //----------------------------用户设置界面回调----------------------------------------
    @Override
    protected void onChatRecordClearStateChanged(List<ChatSettingController.ChatSettingModel> taskList) {
        // Each settings callback calls the base class first, then reads the current settings
        // model. Clearing empties both lists; the stored file is overwritten with the empty list
        // in onDestroy.
        super.onChatRecordClearStateChanged(taskList);
        ChatSettingController.ChatSettingModel current = mChatSettingController.getCurrentChatSettingModel();
        if (current.getClearChatRecord()) {
            mMessages.clear();
            mShowMessages.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRemarkChanged(List<ChatSettingController.ChatSettingModel> taskList) {
        super.onRemarkChanged(taskList);
        ChatSettingController.ChatSettingModel current = mChatSettingController.getCurrentChatSettingModel();
        // A new remark changes the header, the nickname used by later conversation-list entries,
        // and the adapter's user info.
        if (current.getNickName().GetChangedState()) {
            mLayoutHeader.mHeaderTitle.setText((CharSequence) current.getNickName().GetValue());
            userNickname = (String) current.getNickName().GetValue();
            mAdapter.getCurrentUserInfo().setNickName(userNickname);
        }
    }

    @Override
    protected void onPermissionChanged(List<ChatSettingController.ChatSettingModel> taskList) {
        super.onPermissionChanged(taskList);
        ChatSettingController.ChatSettingModel current = mChatSettingController.getCurrentChatSettingModel();
        // The new permission must be a decimal string, since it is parsed to int for the adapter.
        if (current.getPermission().GetChangedState()) {
            userPermission = (String) mChatSettingController.getCurrentChatSettingModel().getPermission().GetValue();
            mAdapter.getCurrentUserInfo().setPermission(Integer.parseInt(userPermission));
        }
    }

    @Override
    protected void onDropSFStateChanged(List<ChatSettingController.ChatSettingModel> taskList) {
        super.onDropSFStateChanged(taskList);
        ChatSettingController.ChatSettingModel current = mChatSettingController.getCurrentChatSettingModel();
        // When the settings say so, the chat is closed at once; onDestroy still saves the history.
        if (current.getDropSF()) {
            finish();//销毁此Activity
        }
    }

    /**
     * 以文本消息发送化验结果分析
     */
    private void sendMedicalAnalysis() {
        // Fetches the other user's lab-result analysis with a loading mask, builds it into one
        // numbered text and sends it like a typed message.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                //显示加载
                showLoadingMask("正在加载", true);
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                data.put("pID", mUserIdChatWith);
                msg = new ApiModel().GetMedicalResultAnalysis(data);
                // Only a successful reply is parsed; a parse error turns the result into status 0.
                if (1 == msg.status) {
                    Type type = new TypeToken<List<MedicalResultAnalysisListItem>>() {
                    }.getType();
                    try {
                        Gson tem = new Gson();
                        mInfoList = tem.fromJson(msg.msg, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.status = 0;
                        msg.msg = "数据读取错误";
                        return msg;
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                //关闭加载
                hideLoadingMask();
                if (result.status == 1) {
                    String contentString = "";
                    int i = 1;
                    // For items "A" with no entries and "B" with entries x and y the text is
                    // "1.A\n无异常\n2.B\n[1]x\n[2]y\n\n"; a single entry is added without its [n]
                    // prefix.
                    for (MedicalResultAnalysisListItem item : mInfoList) {
                        contentString += i + ".";
                        contentString += item.getTITLE() + "\n";

                        if (item.getDATA().size() == 0) {
                            contentString += "无异常";
                        } else if (item.getDATA().size() == 1) {
                            contentString += ((MedicalResultAnalysisContent) item.getDATA().get(0)).getContent();
                        } else {
                            int k = 1;
                            for (int j = 0; j < item.getDATA().size(); j++) {
                                contentString += "[" + k + "]" + ((MedicalResultAnalysisContent) item.getDATA().get(j)).getContent();
                                k++;
                                contentString += "\n";
                            }
                        }
                        contentString += "\n";
                        i++;
                    }
                    // Each item adds at least its number, so the text trims to empty only when the
                    // list has no items; then nothing is sent.
                    if (contentString.trim().length() == 0) {
                        MyToast.showCustomToast("暂无异常信息!!");
                        return;
                    }
                    // Like a typed message, it carries push data of type 6, which the long-press TYPE
                    // check reads.
                    PushMsg mPushMsg = new PushMsg();
                    mPushMsg.setData(new PushData(6, mApplication.mCurrentUser.getPIC()));
                    Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), (long) (System.currentTimeMillis() / 1000), contentString, Message.CONTENT_TYPE.TEXT, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg, 0, null, mGender);
                    if (mMessages == null) {
                        mMessages = new ArrayList<Message>();
                    }
                    mMessages.add(msg);
                    if (mShowMessages == null) {
                        mShowMessages = new ArrayList<Message>();
                    }

                    mShowMessages.add(msg);
                    sendMsg(msg);
                    // Like the typed-text path: add to both lists, send, attach a fresh adapter
                    // and scroll to the end.
                    mAdapter = new ChatAdapter(mApplication, ChatActivity.this, mShowMessages);
                    mClvList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    mClvList.setSelection(mShowMessages.size());
                } else {
                    MyToast.showCustomToast("操作失败");
                }
            }
        });
    }

    /**
     * 剪切，从指定的开始和指定的结束
     *
     * @param des
     * @param start
     * @param end
     * @return
     */
    private List<Message> cutList(List<Message> des, int start, int end) {
        // Copies indexes start (inclusive) to end (exclusive) into a new list; needs 0 <= start
        // and end <= des.size(), or get throws. For 35 messages and a page of 20, chat_progress
        // passes 15 and 35.
        List<Message> res = new ArrayList<Message>();
        for (int i = start; i < end; i++) {
            res.add(des.get(i));
        }
        return res;
    }

    /**
     * 加载对方的未读消息
     */
    private void getUnReadMsg() {
        // Fetches unread messages with mStyle 3 from the other user. In onPostExecute they are
        // walked from last to first, so the last item in the reply is appended first, each shifted
        // back by 28800 in time. They go only into mMessages, so they show after a later slice
        // rebuild.
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                data.put("mStyle", String.valueOf(3));
                data.put("fromUserID", mUserIdChatWith);
                msg = new ApiModel().GetUnReadMsgByMStyle(data);
                if (1 == msg.status) {
                    Type type = new TypeToken<List<PushMsg>>() {
                    }.getType();
                    try {
                        Gson tem = new Gson();
                        mUnRead = tem.fromJson(msg.msg, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.status = 0;
                        msg.msg = "数据读取错误";
                        return msg;
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                //关闭加载
                hideLoadingMask();
                if (result.status == 1) {
                    PushMsg item = new PushMsg();
                    for (int i = mUnRead.size(); i > 0; i--) {
                        item = mUnRead.get(i - 1);
                        // IsImage 1 marks an image, anything else text; sender permission and
                        // nickname come from the push data.
                        Message message = new Message(mUserIdChatWith, item.getData().FROMPIC, (item.getData().getCDATE() - 28800L), item.getData().getCONTENT(), item.getData().getIsImage() == 1 ? Message.CONTENT_TYPE.IMAGE : Message.CONTENT_TYPE.TEXT, Message.MESSAGE_TYPE.RECEIVER, Message.SEND_STATUS.RECEIVE, item, item.getData().getFROMPERMISSION(), item.getData().getFROMNICKNAME(), mGender);
                        mMessages.add(message);
                    }
                } else {
                    MyToast.showCustomToast("操作失败");
                }
            }
        });
    }

    /**
     * 处理聊天消息加载问题
     */
    private void chat_progress() {
        // mOldSize is fixed here. Messages sent or received later are not counted in the refresh
        // paging; they stay at the end of the list.
        mOldSize = mMessages.size();
        mSwipCount = 0;
        // With no history the adapter is bound straight to mMessages and its user info is left
        // unset. In both branches the chatting user id is recorded and the conversation marked
        // read.
        if (mMessages.size() == 0) {

            mAdapter = new ChatAdapter(mApplication, this, mMessages);
            mClvList.setAdapter(mAdapter);
            BaseApplication.getInstance().mChatingUserId = mUserIdChatWith;
            updateChatListByUserId(mUserIdChatWith);
        } else {
            // Only the newest mMaxCount messages are shown at first; with 35 stored and a page of
            // 20, indexes 15 to 34.
            if (mMessages.size() > mMaxCount) {
                mShowMessages = cutList(mMessages, mMessages.size() - mMaxCount, mMessages.size());
            } else {
                mShowMessages = cutList(mMessages, 0, mMessages.size());
            }
            mAdapter = new ChatAdapter(mApplication, this, mShowMessages);
            // The adapter's user info takes the other user's id, name, nickname and parsed
            // permission, which the remark and permission callbacks later change.
            UserInfo info = mAdapter.getCurrentUserInfo();
            info.setUSERID(mUserIdChatWith);
            info.setUSERNAME(mUserNameChatWith);
            info.setNickName(userNickname);
            info.setPermission(Integer.parseInt(userPermission));
            mClvList.setAdapter(mAdapter);
            mClvList.setSelection(mShowMessages.size());
            BaseApplication.getInstance().mChatingUserId = mUserIdChatWith;
            updateChatListByUserId(mUserIdChatWith);
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Only position 0, the confirm button, sends the file; other positions and the cancel
        // value -1 do nothing.
        if (o == mAlertView) {
            if (position != -1) {
                switch (position) {
                    case 0:
                        ArticltCollection file = new ArticltCollection();
                        file.setTITLE(sendFileName);
                        try {
                            // A size that cannot be read is printed and left unset, and the file
                            // is still sent.
                            file.setMCONTENT(FileUtils.formatFileSize(FileUtils.getFileSize(new File(sendFilePath))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // TYPE 4 marks a file entity, so long pressing this row shows no copy
                        // popup, which is kept for TYPE 0. The entity rides in push data built
                        // with 19, and sendMsg adds its URL after upload.
                        file.setTYPE(4);
                        PushMsg mPushMsg = new PushMsg();
                        PushData mPushData = new PushData(19, file);
                        mPushMsg.setData(mPushData);
                        // The shown content is the name with a "[文件] " prefix, and the
                        // conversation list copies that text; gender is empty here, unlike other
                        // sends.
                        Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(), BaseApplication.getInstance().mCurrentUser.getPIC(), (long) (System.currentTimeMillis() / 1000), "[文件] " + sendFileName, Message.CONTENT_TYPE.FILE, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg, 0, null, "");
                        mMessages.add(msg);
                        mShowMessages.add(msg);
                        sendMsg(msg);
                        mAdapter.notifyDataSetChanged();
                        mClvList.setSelection(mShowMessages.size());
                        break;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showCustormPopwindow(View view) {
        // The popup is built once with a listener that reads messageSelected when tapped, so it
        // copies the most recent long-pressed row.
        clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        if (mPopMenu == null) {
            mPopMenu = new DeletePopWin(this, dp2px(80), WindowManager.LayoutParams.WRAP_CONTENT);
            mPopMenu.setOnDeletePopWinItemClickListner(new DeletePopWin.OnDeletePopWinItemClickListner() {
                @Override
                public void onDelete(View v) {
                    // 将文字复制到剪贴板中
                    if (messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 0) {
                        ClipData clip = ClipData.newPlainText("ClipName", messageSelected.getContent());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getBaseContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The copy title is set only for TYPE 0, the only case the long-press handler sends here.
        if (messageSelected.getmPushMsg().getData().getCONTENTENTITY().getTYPE() == 0) {
            mPopMenu.setTitle("复制");
        }
        //popWindow要居中显示
        int[] location = new int[2];
        // The popup is placed at the touch point stored on the application, centred horizontally
        // on it and raised by 50 density-scaled units so it does not sit under the finger.
        view.getLocationOnScreen(location);
        //居中显示，微调
        mPopMenu.showAtLocation(view, Gravity.NO_GRAVITY, (int) BaseApplication.getInstance().mX - mPopMenu.getWidth() / 2, (int) (BaseApplication.getInstance().mY - 50 * mDensity));

    }
}
