/*
 * Group chat screen for patient groups and topic groups, holding the full history in mMessages and
 * showing a tail window of it in mShowMessages. initData loads history from the application's
 * in-memory record or from a per-user file, shows the newest page, and marks the group read in the
 * conversation lists. Outgoing messages pass through addAndSend into sendMsg, whose background
 * task uploads images and newly chosen files before posting, then sets the send status and moves
 * the group to the top of both conversation lists. refreshData is public and adds a message to
 * both lists, and onDestroy saves the whole history.
 */
package com.dranefen.doctor.android.activity.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.community.ChatSettingForGroupActivity;
import com.dranefen.doctor.android.activity.community.ConsultOrTransferActivity;
import com.dranefen.doctor.android.activity.community.SelectDocActivity;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.adapter.ChatAdapter;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.entity.CustomMultipartEntity;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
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
 * 群聊：病患群(mtype 0)和话题群(mtype 1)
 * 消息类型 13 为群消息，14/16 为转诊/会诊申请，15/17 为对申请的回复
 */
public class ChatForGroupActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher, OnItemClickListener {
    /**
     * Full history for this group. mShowMessages is always a contiguous tail of it, and every new
     * message is appended to both lists so the two stay aligned.
     */
    protected List<Message> mMessages = new ArrayList<Message>();
    /**
     * The list the adapter displays; pull-to-refresh swaps it for a longer tail, so later appends
     * go to whichever list is current at that moment.
     */
    protected List<Message> mShowMessages = new ArrayList<Message>();
    protected EmoteInputView mInputView;                                                                            // 表情输入视图
    protected ChatPlusForGroupView mChatPlusView;                                                                   // 加号显示界面
    protected Button mIbTextDitorPlus;                                                                              // 加号
    protected Button mIbTextDitorKeyBoard;                                                                          // 键盘
    protected Button mIbTextDitorEmote;                                                                             // 表情
    protected Button mBtnTextDitorSend;                                                                             // 发送信息
    protected EmoticonsEditText mEetTextDitorEditer;                                                                // 输入框
    protected LinearLayout mLayoutFullScreenMask;                                                                   // 键盘透明蒙板
    protected ListView mClvList;                                                                                    // 聊天信息显示列表
    public ChatAdapter mAdapter;
    public SwipeRefreshLayout mSwipeView;
    private RelativeLayout mPatientLayout;                                                                          // 病患群的患者信息
    private ImageView mPatientPic;
    private TextView mPatientInfo;
    private TextView mPatientClinic;

    // 转诊(isZZResponse)/会诊(isHZResponse)回复：1 同意，0 拒绝；mMIDFORHZ 为所回复申请的消息ID
    public int isZZResponse = -1;
    /**
     * Both stay -1 unless set from outside this class; sendMsg reads them only for MTYPE 15 and
     * 17, together with mMIDFORHZ.
     */
    public int isHZResponse = -1;
    public String mMIDFORHZ;

    private DiscussGroup mGroupInfo = new DiscussGroup();
    private PatientListItem mPatient;
    private String mTID;                                                                                            // 群ID
    private int mType;                                                                                              // 0 病患群，1 话题群
    private String mPtInfo;
    private String fileName;                                                                                        // 保存消息的文本文件
    private String mRecordKey;                                                                                      // mDiscussMsgRecord 中的键
    /**
     * Page size taken from LISTVIEW_MAX_ITEM; it sets how many messages are shown at first and how
     * many each pull-to-refresh adds.
     */
    private int mMaxCount;
    private Gson mGson = new Gson();
    /**
     * Path returned when the camera is launched, handed back to ImageModel.getPicture when the
     * result arrives in onActivityResult.
     */
    private String mCameraImagePath;
    /**
     * The chosen file's name and path are kept from the file picker result until the confirm
     * dialog, and are then used by the upload and by the server-to-local path map written after a
     * successful send.
     */
    private String sendFileName;
    private String sendFilePath;
    private AlertView mAlertView;                                                                                   // 发送文件确认框
    /**
     * Created only for file uploads; onPostExecute dismisses it only when it is non-null.
     */
    private ProgressDialog pd;
    /**
     * Content length of the multipart upload, set just before the request runs and read by the
     * progress listener.
     */
    private long totalSize;
    private int time = 1;                                                                                           // 上传进度回调的轮次

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that the views looked up in initViews exist.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
        // Registers this instance in the application; onDestroy clears that entry only while it
        // still points to this instance.
        mApplication.mChatForGroupActivity = this;
    }

    @Override
    public void onBackPressed() {
        // Back closes the emote panel first, then the plus panel, and only leaves the screen when
        // neither is showing; the keyboard button is swapped back to the emote button in both
        // panel cases.
        if (mInputView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mInputView.setVisibility(View.GONE);
        } else if (mChatPlusView.isShown()) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            mChatPlusView.setVisibility(View.GONE);
        } else {
            // 从通知进入时没有主界面
            if (!BaseApplication.getInstance().isActivityExists(MainTabActivity.class)) {
                startActivity(MainTabActivity.class);
            }
            finish();
            // Slides this screen out to the right as it finishes.
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mClvList = (ListView) findViewById(R.id.chat_clv_list);
        mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
        mChatPlusView = (ChatPlusForGroupView) findViewById(R.id.chat_plus_group);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.chat_all_swipe);
        mIbTextDitorPlus = (Button) findViewById(R.id.chat_textditor_ib_plus);
        mIbTextDitorKeyBoard = (Button) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (Button) findViewById(R.id.chat_textditor_ib_emote);
        mBtnTextDitorSend = (Button) findViewById(R.id.chat_textditor_btn_send);
        mEetTextDitorEditer = (EmoticonsEditText) findViewById(R.id.chat_textditor_eet_editer);
        mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);
        mPatientLayout = (RelativeLayout) findViewById(R.id.chat_group_patient_layout);
        mPatientPic = (ImageView) findViewById(R.id.chat_group_patient_pic);
        mPatientInfo = (TextView) findViewById(R.id.chat_group_patient_info);
        mPatientClinic = (TextView) findViewById(R.id.chat_group_patient_clinic);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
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
                // The settings screen gets the doctor list, group ID and creator; its result comes
                // back as request code 8, where onActivityResult checks whether this group was
                // left.
                Intent intent = new Intent(mActivityContext, ChatSettingForGroupActivity.class);
                Bundle bd = new Bundle();
                bd.putString("doclist", mGroupInfo.getDOCTORIDLIST());
                bd.putString("tid", mTID);
                bd.putString("creator", mGroupInfo.getCREATOR());
                intent.putExtras(bd);
                startActivityForResult(intent, 8);
            }
        });
        // 下拉加载更早的一页消息
        mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Worked example with 50 messages, 20 shown and a page of 20: start = max(50 - 20
                // - 20, 0) = 10, so 40 are shown and the selection goes to 40 - 20 - 1 = 19, the
                // message just above the old top. With 30 messages and 20 shown, start clamps to 0
                // and all 30 are shown.
                int shown = mShowMessages.size();
                if (shown >= mMessages.size()) {
                    MyToast.showSuccess("消息加载完成", mActivityContext);
                } else {
                    int start = Math.max(mMessages.size() - shown - mMaxCount, 0);
                    mShowMessages = cutList(mMessages, start, mMessages.size());
                    mAdapter.refresh(mShowMessages);
                    // 停在加载前最上面的那条消息
                    mClvList.setSelection(mShowMessages.size() - shown - 1);
                }
                // The spinner is stopped in both branches, including when everything is already
                // loaded.
                mSwipeView.setRefreshing(false);
            }
        });
        mChatPlusView.mGvDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Grid positions: 0 camera, 1 album, 2 any file (request 4), 3 transfer and 4
                // consult, which share one branch and differ only in the type label and request
                // code 5 or 6.
                switch (position) {
                    case 0:
                        // The path is kept because the camera result comes back later, through
                        // onActivityResult, which has no other way to know it.
                        mCameraImagePath = ImageModel.takePicture(ChatForGroupActivity.this);       // 照相
                        break;
                    case 1:
                        ImageModel.selectPhoto(ChatForGroupActivity.this);                           // 相册
                        break;
                    case 2:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), 4);
                        break;
                    case 3:                                                                          // 转诊
                    case 4:                                                                          // 会诊
                        Intent consult = new Intent(mActivityContext, ConsultOrTransferActivity.class);
                        consult.putExtra("doctorlist", mGroupInfo.getDOCTORIDLIST());
                        consult.putExtra("type", position == 3 ? "转诊" : "会诊");
                        startActivityForResult(consult, position == 3 ? 5 : 6);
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
        Bundle bd = getIntent().getExtras();
        // Requires a "groupinfo" extra. Bundle.getInt returns 0 when "mtype" is absent, which
        // selects the patient-group branch below.
        mGroupInfo = (DiscussGroup) bd.getSerializable("groupinfo");
        mType = bd.getInt("mtype");
        mTID = mGroupInfo.getTID();
        mMaxCount = mApplication.LISTVIEW_MAX_ITEM;
        // Title is "name(count)"; the "docnbr" extra wins, and the group's COUNT is used only when
        // that extra is absent.
        mLayoutHeader.setHeaderTitle(bd.getString("dname") + "(" + bd.getInt("docnbr", mGroupInfo.getCOUNT()) + ")");
        mLayoutHeader.setRightBtnText("设置");
        // Patient groups show a patient header: a gender of "m" or "男" gives the male placeholder
        // and any other value the female one, and then the image loader loads the "pic" URL into
        // the same view at 100x100.
        if (mType == 0) {
            mPatient = (PatientListItem) bd.getSerializable("patient");
            mPtInfo = bd.getString("ptinfo");
            mPatientLayout.setVisibility(View.VISIBLE);
            mPatientInfo.setText(mPtInfo);
            mPatientClinic.setText(bd.getString("clinic"));
            mPatientPic.setImageResource("m".equals(mPatient.getGENDER()) || "男".equals(mPatient.getGENDER()) ? R.drawable.touxiang_m : R.drawable.touxiang_f);
            new ImageLoader(mActivityContext, 10, 1).DisplayImage(bd.getString("pic"), mPatientPic, false, 100, 100);
            mChatPlusView.showConsultItems();
        }
        // Stores this group's ID in the application; onDestroy resets it only while this instance
        // is still the registered one.
        mApplication.mChatTID = mTID;

        // 群消息记录：内存中的 "<uid>-<tid>"，否则文件 "<uid>_<tid>_GroupMsg"
        String uid = mApplication.mCurrentUser.getUSERID();
        mRecordKey = uid + "-" + mTID;
        fileName = uid + "_" + mTID + "_GroupMsg";
        // The in-memory record wins over the file, and the list taken from it is the one that gets
        // appended to here and put back under the same key in onDestroy.
        if (mApplication.mDiscussMsgRecord.containsKey(mRecordKey)) {
            mMessages = mApplication.mDiscussMsgRecord.get(mRecordKey);
        } else {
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
        // Covers a null entry in the in-memory record and a null result from Gson; a parse
        // exception leaves the empty list set at field initialisation.
        if (mMessages == null) {
            mMessages = new ArrayList<Message>();
        }

        // 先只显示最新的 mMaxCount 条
        mShowMessages = cutList(mMessages, Math.max(mMessages.size() - mMaxCount, 0), mMessages.size());
        // The adapter is given mShowMessages itself, which is why later appends only need
        // notifyDataSetChanged or refresh.
        mAdapter = new ChatAdapter(mApplication, this, mShowMessages);
        mClvList.setAdapter(mAdapter);
        mClvList.setSelection(mShowMessages.size());

        // 转发模式：把传入的消息直接发到本群
        if (bd.getInt("type_transmit", -1) == 0) {
            Message msgTransmit = (Message) bd.getSerializable("msg_transmit");
            mMessages.add(msgTransmit);
            mShowMessages.add(msgTransmit);
            sendMsg(msgTransmit);
            mAdapter.notifyDataSetChanged();
            mClvList.setSelection(mShowMessages.size());
        }
        // Passing null only marks this group as read, with its count set to zero, in both
        // conversation lists.
        updateChatLists(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_textditor_ib_plus:
                // The emote panel and keyboard are hidden before the plus panel is shown, so only
                // one input area is visible at a time.
                mInputView.setVisibility(View.GONE);
                hideKeyBoard();
                mChatPlusView.setVisibility(View.VISIBLE);
                break;
            case R.id.chat_textditor_ib_keyboard:
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;
            case R.id.chat_textditor_ib_emote:
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                mEetTextDitorEditer.requestFocus();
                hideKeyBoard();
                mChatPlusView.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);
                break;
            case R.id.chat_textditor_btn_send:
                String content = mEetTextDitorEditer.getText().toString().trim();
                // Whitespace-only input is dropped without clearing the box; a real message clears
                // the box and goes out as a type 13 text.
                if (!TextUtils.isEmpty(content)) {
                    mEetTextDitorEditer.setText(null);
                    addAndSend(new PushData(13, mApplication.mCurrentUser.getPIC()), content, Message.CONTENT_TYPE.TEXT);
                }
                break;
        }
    }

    /**
     * 新建一条自己发送的消息，显示并发送
     */
    private void addAndSend(PushData pushData, String content, Message.CONTENT_TYPE contentType) {
        PushMsg mPushMsg = new PushMsg();
        mPushMsg.setData(pushData);
        // The timestamp is in seconds and the status starts as TOSEND. The message is added to
        // both lists before sendMsg starts, so it appears at once and the background task later
        // changes its status in place.
        Message msg = new Message(mApplication.mCurrentUser.getUSERID(), mApplication.mCurrentUser.getPIC(), System.currentTimeMillis() / 1000, content, contentType, Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND, mPushMsg, 0, null, "");
        mMessages.add(msg);
        mShowMessages.add(msg);
        sendMsg(msg);
        mAdapter.notifyDataSetChanged();
        mClvList.setSelection(mShowMessages.size());
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Touching the input box swaps back to the keyboard, and touching the mask hides both
        // keyboard and mask. Returning false leaves the touch unconsumed, so the views still
        // handle it normally.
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
        // Enables send for any non-empty text, whitespace included; the send handler trims and
        // ignores blank input.
        mBtnTextDitorSend.setEnabled(!TextUtils.isEmpty(s));
        // 输入 @ 时选择要提醒的群成员
        if (count == 1 && s.charAt(start) == '@') {
            Intent intent = new Intent(mActivityContext, SelectDocActivity.class);
            intent.putExtra("TID", mTID);
            startActivityForResult(intent, 7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:                                                                                  // 选择了文件
                // The file branch needs a successful result, a content Uri and external storage;
                // any other combination ends without a message.
                if (resultCode == RESULT_OK && data != null && data.getData() != null && FileUtils.isSdcardExist()) {
                    Uri uri = data.getData();
                    // The returned list is used as [absolute path, display name].
                    List<String> mList = Case.getImageAbsolutePath(this, uri);
                    sendFilePath = mList.get(0);
                    sendFileName = mList.get(1);
                    long size = 0;
                    try {
                        size = FileUtils.getFileSize(new File(sendFilePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The limit is 30 * 1024 * 1024 = 31,457,280 bytes; the long cast keeps the
                    // product in long arithmetic. If getFileSize throws, size stays 0 and the
                    // dialog is still shown.
                    if (size > (long) 30 * 1024 * 1024) {
                        MyToast.showCustomToast("选择的文件不能超过30M!");
                    } else {
                        // This activity is the dialog's listener, so the confirm choice arrives in
                        // onItemClick, which checks it against mAlertView.
                        mAlertView = new AlertView("系统提示", "发送文件: " + sendFileName, "取消",
                                new String[]{"确定"}, null, mActivityContext, AlertView.Style.Alert, this).setCancelable(true);
                        mAlertView.show();
                    }
                }
                break;
            case 5:                                                                                  // 转诊
            case 6:                                                                                  // 会诊
                if (resultCode == RESULT_OK) {
                    // Request 5 becomes MTYPE 14 (transfer) and 6 becomes MTYPE 16 (consult); the
                    // chosen doctor's ID goes into MTO, which sendMsg forwards.
                    int mTYPE = requestCode == 5 ? 14 : 16;
                    PushData pushData = new PushData(mTYPE, mApplication.mCurrentUser.getPIC());
                    pushData.setMTO(data.getStringExtra("DocId"));
                    String content = "向" + data.getStringExtra("DocName") + "申请" + (mTYPE == 14 ? "转诊" : "会诊")
                            + "，留言：" + data.getStringExtra("Content");
                    addAndSend(pushData, content, Message.CONTENT_TYPE.TEXT);
                }
                break;
            case 7:                                                                                  // @群成员
                if (resultCode == RESULT_OK) {
                    // getSelectionStart returns -1 when the box has no cursor, so it is clamped to
                    // 0 before the chosen name and a trailing space are inserted.
                    mEetTextDitorEditer.getText().insert(Math.max(mEetTextDitorEditer.getSelectionStart(), 0), data.getStringExtra("name") + " ");
                }
                break;
            case 8:                                                                                  // 群设置中退出了本群
                // Closes only when the settings screen set QuitGroup and this TID is no longer
                // listed in mGroupsInfo.
                if (mApplication.QuitGroup && !isInGroup()) {
                    finish();
                }
                break;
            default:                                                                                 // 拍照或相册
                // Every other request code is treated as a camera or album result; a null path
                // means there is nothing to send.
                String path = ImageModel.getPicture(this, mCameraImagePath, false, requestCode, resultCode, data);
                if (path != null) {
                    // 图片以随机名保存到 PATH_FILE，消息内容为该文件名
                    String fileNamePic = UUID.randomUUID().toString() + ".png";
                    ImageModel.saveBitmapToSD(PhotoUtils.getBitmapFromFile(path), fileNamePic);
                    addAndSend(new PushData(13, mApplication.mCurrentUser.getPIC()), fileNamePic, Message.CONTENT_TYPE.IMAGE);
                }
                break;
        }
    }

    /**
     * Linear scan of the application's group list by TID; an empty list gives false.
     */
    private boolean isInGroup() {
        for (DiscussGroup group : mApplication.mGroupsInfo) {
            if (group.getTID().equals(mTID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(Object o, int position) {
        // 文件确认框，0 为"确定"
        if (o == mAlertView && position == 0) {
            ArticltCollection file = new ArticltCollection();
            file.setTITLE(sendFileName);
            try {
                // If the size cannot be read, MCONTENT is left unset and the file is still sent.
                file.setMCONTENT(FileUtils.formatFileSize(FileUtils.getFileSize(new File(sendFilePath))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.setTYPE(4);
            // The entity has no URL yet, which is what makes sendMsg upload the file before
            // posting.
            addAndSend(new PushData(13, file), "[文件] " + sendFileName, Message.CONTENT_TYPE.FILE);
        }
    }

    protected void showKeyBoard() {
        // The plus panel is hidden first so it and the keyboard are not shown together.
        if (mChatPlusView.isShown()) {
            mChatPlusView.setVisibility(View.GONE);
        }
        mEetTextDitorEditer.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEetTextDitorEditer, 0);
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(mEetTextDitorEditer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 发送到本群。图片和新选的文件先上传，再发送服务器返回的文件名；转发来的文件已有下载地址，直接发送
     */
    public void sendMsg(final Message message) {
        // Both JSON objects are filled here and, for uploads, finished in the background task,
        // which adds MCONTENT or CONTENTENTITY once the server has returned a file name.
        final JSONObject dataJson = new JSONObject();
        final JSONObject dataSendJson = new JSONObject();
        final ArticltCollection entity = message.getmPushMsg().getData().getCONTENTENTITY();
        // Images are always uploaded. Files are uploaded only when their entity has no URL yet; a
        // forwarded file already has one and is posted as is.
        final boolean upload = message.getContentType() == Message.CONTENT_TYPE.IMAGE
                || (message.getContentType() == Message.CONTENT_TYPE.FILE && entity.getURL() == null);
        // Types 14 and 16 carry the target doctor in MTO; 15 and 17 carry the replied-to message
        // ID and ISPROMISE from the reply fields; any other type is sent as 13.
        int mTYPE = message.getmPushMsg().getData().getMTYPE();
        try {
            dataJson.put("TID", mTID);
            if (mTYPE == 14 || mTYPE == 16) {
                dataJson.put("MTO", message.getmPushMsg().getData().MTO);
            } else if (mTYPE == 15 || mTYPE == 17) {
                dataJson.put("MID", mMIDFORHZ);
                dataSendJson.put("ISPROMISE", mTYPE == 15 ? isZZResponse : isHZResponse);
            } else {
                mTYPE = 13;
            }
            dataJson.put("MTYPE", mTYPE);
            // Text goes in MCONTENT; a forwarded file's entity is attached now; uploads leave both
            // empty until the server's file name is known.
            if (message.getContentType() == Message.CONTENT_TYPE.TEXT) {
                dataJson.put("MCONTENT", message.getContent());
            } else if (!upload) {
                dataJson.put("CONTENTENTITY", new JSONObject(mGson.toJson(entity)));
            }
            dataSendJson.put("IsImage", message.getContentType() == Message.CONTENT_TYPE.IMAGE ? 1 : 0);
            dataSendJson.put("Data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error nothing is sent, the message keeps its TOSEND status and the
            // conversation lists are not touched.
            return;
        }

        new AsyncTask<Void, Integer, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only file uploads report progress, so only they get the horizontal dialog; it
                // cannot be cancelled.
                if (upload && message.getContentType() == Message.CONTENT_TYPE.FILE) {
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
                // Nothing to upload: the prepared JSON is posted directly.
                if (!upload) {
                    return new ApiModel().sendMsg(dataSendJson);
                }
                if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
                    List<String> dataList = new ArrayList<String>();
                    dataList.add(BaseApplication.getInstance().PATH_FILE + message.getContent());
                    msg = new ApiModel().uploadImages(dataList);
                } else {
                    // The round counter is reset per upload because it is an activity field shared
                    // by every upload.
                    time = 1;
                    try {
                        CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // 内容会被读取两轮，进度按两轮合计计算
                                publishProgress((int) ((float) (time == 1 ? num : totalSize + num) / (totalSize * 2L) * 100.0F));
                                if (num == totalSize) {
                                    time++;
                                }
                            }
                        });
                        multipartContent.addPart("data", new FileBody(new File(sendFilePath)));
                        // Set after the listener is built but before the request runs, so the
                        // listener's divisions use the real length.
                        totalSize = multipartContent.getContentLength();
                        msg = HttpUtils.executeHttp(multipartContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any status other than 1, including a failed multipart attempt caught above, is
                // reported as a network failure without posting the message.
                if (msg.status != 1) {
                    msg.status = 0;
                    msg.msg = "上传：网络连接失败";
                    return msg;
                }
                try {
                    // 服务器返回保存的文件名列表
                    String fileNameFromNet = new JSONArray(msg.msg).getString(0);
                    if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
                        dataJson.put("MCONTENT", fileNameFromNet);
                    } else {
                        // The file's URL is the file-download endpoint with the server name as the
                        // filename parameter; the same entity object later serves as the key in
                        // the file map.
                        entity.setURL(ApiModel.URI_GETFILE + "?filename=" + fileNameFromNet);
                        dataJson.put("CONTENTENTITY", new JSONObject(mGson.toJson(entity)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.status = 0;
                    msg.msg = "数据读取错误";
                    return msg;
                }
                // Posted only after the upload succeeded and the JSON was completed.
                return new ApiModel().sendMsg(dataSendJson);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                // Progress is published only on the file path, which is also the only path that
                // creates the dialog.
                pd.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (pd != null) {
                    pd.dismiss();
                }
                if (result.status == 1) {
                    message.setSendStatus(Message.SEND_STATUS.OK);
                    // 自己上传的文件记下服务器地址与本地路径，打开时不用再下载
                    if (upload && message.getContentType() == Message.CONTENT_TYPE.FILE) {
                        // The server URL is mapped to the local path and the whole map is written
                        // to "server_local_filename", so the sender's own file can later be opened
                        // without downloading it.
                        mApplication.mFileMap.put(entity.getURL(), sendFilePath);
                        FileUtils.writeTxtFile(mActivityContext, "server_local_filename", mGson.toJson(mApplication.mFileMap));
                    }
                } else {
                    MyToast.showCustomToast(result.msg);
                    message.setSendStatus(Message.SEND_STATUS.FAILED);
                }
                mAdapter.notifyDataSetChanged();
                // After success or failure, a fresh list item for this group is moved to the top
                // of both conversation lists.
                updateChatLists(newListItem(message));
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 本群在会话列表中的新条目
     */
    private DiscussGroupListItem newListItem(Message message) {
        DiscussGroupListItem item = new DiscussGroupListItem();
        item.setTID(mTID);
        // Image messages show a fixed "我：图片" preview instead of their generated file name; every
        // other type shows the message content.
        if (message.getContentType() == Message.CONTENT_TYPE.IMAGE) {
            item.setLatestMsg("我：图片");
        } else {
            item.setLatestMsg("我：" + message.getContent());
        }
        // Patient groups take avatar, info and gender from the patient; topic groups use an empty
        // avatar and the case title.
        if (mType == 0) {
            item.setAvatar(mPatient.getPIC());
            item.setPatientInfo(mPtInfo);
            item.setGender(mPatient.getGENDER());
        } else {
            item.setAvatar("");
            item.setTitle(mGroupInfo.getCASEINFO().getTitle());
            item.setGender("");
        }
        item.setCaseType(mType);
        item.setDocnbr(mGroupInfo.getCOUNT());
        item.setisCor(true);
        item.setLatestTime(System.currentTimeMillis() / 1000);
        // Marked read because the latest message is the user's own.
        item.setIsRead(1);
        return item;
    }

    /**
     * 更新讨论组列表和圈子会话列表（界面存在时改界面的列表，否则改本地文件）
     *
     * @param newItem 置顶的新条目；为 null 时只把本群标为已读
     */
    private void updateChatLists(DiscussGroupListItem newItem) {
        // Two lists are kept: discussion groups and community chats. Each one is changed in its
        // live activity when that screen exists, otherwise in its per-user file; the main tab
        // screen is refreshed afterwards when it exists.
        String uid = mApplication.mCurrentUser.getUSERID();
        if (mApplication.mMyDiscussionGroupActivity != null) {
            updateList(mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems, newItem);
            mApplication.mMyDiscussionGroupActivity.refreshData();
        } else {
            updateListFile(uid + "-GrouplistItem", newItem);
        }
        if (mApplication.mCommunityMainActivity != null) {
            updateList(mApplication.mCommunityMainActivity.mCommunityChatListItems, newItem);
            mApplication.mCommunityMainActivity.refreshData();
        } else {
            updateListFile(uid + "-CommunityChatList", newItem);
        }
        if (mApplication.mMainTabActivity != null) {
            mApplication.mMainTabActivity.refresh();
        }
    }

    private void updateListFile(String name, DiscussGroupListItem newItem) {
        // A missing or unparseable file is treated as an empty list, and the result is written
        // back over the file.
        String jsonStr = FileUtils.readTxtFile(mActivityContext, name);
        List<DiscussGroupListItem> list = null;
        if (jsonStr != null) {
            Type type = new TypeToken<List<DiscussGroupListItem>>() {
            }.getType();
            try {
                list = mGson.fromJson(jsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (list == null) {
            list = new ArrayList<DiscussGroupListItem>();
        }
        updateList(list, newItem);
        FileUtils.writeTxtFile(mActivityContext, name, mGson.toJson(list));
    }

    /**
     * Example: [A, B(this group), C] with item N becomes [N, A, C]; with null, B is marked read
     * with count 0 and the order stays. If this group is not listed, null changes nothing and N is
     * put in front.
     */
    private void updateList(List<DiscussGroupListItem> list, DiscussGroupListItem newItem) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTID().equals(mTID)) {
                if (newItem == null) {
                    list.get(i).setIsRead(1);
                    list.get(i).setCount(0);
                    return;
                }
                list.remove(i);
                break;
            }
        }
        if (newItem != null) {
            list.add(0, newItem);
        }
    }

    /**
     * 收到本群的新消息，或自己回复转诊/会诊申请时显示该消息；按消息ID去重
     */
    public void refreshData(Message msg) {
        // Duplicates are found by MID within the shown window only; a message whose MID is null is
        // always added.
        String mid = msg.getmPushMsg().getData().getMID();
        if (mid != null) {
            for (Message shown : mShowMessages) {
                if (shown.getmPushMsg() != null && mid.equals(shown.getmPushMsg().getData().getMID())) {
                    return;
                }
            }
        }
        mMessages.add(msg);
        mShowMessages.add(msg);
        mAdapter.refresh(mShowMessages);
        mClvList.setSelection(mShowMessages.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume and set on pause, so the flag is true while this screen is not in the
        // foreground.
        mApplication.mIsChatingForGroupActivityPaused = false;
        // Refreshes with the current window and scrolls to its end.
        mAdapter.refresh(mShowMessages);
        mClvList.setSelection(mShowMessages.size());
    }

    @Override
    public void onPause() {
        mApplication.mIsChatingForGroupActivityPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden whenever the screen stops being visible.
        hideKeyBoard();
    }

    @Override
    public void onDestroy() {
        // 转发时新的群聊界面可能已经打开，只清除自己的登记
        if (mApplication.mChatForGroupActivity == this) {
            mApplication.mChatForGroupActivity = null;
            mApplication.mChatTID = null;
        }
        // 保存全部消息记录
        mApplication.mDiscussMsgRecord.put(mRecordKey, mMessages);
        FileUtils.writeTxtFile(mActivityContext, fileName, mGson.toJson(mMessages));
        super.onDestroy();
    }

    /**
     * Copies the elements from start up to but not including end into a new list; callers keep
     * start at 0 or more and end at most the list size.
     */
    private List<Message> cutList(List<Message> des, int start, int end) {
        List<Message> res = new ArrayList<Message>();
        for (int i = start; i < end; i++) {
            res.add(des.get(i));
        }
        return res;
    }
}
