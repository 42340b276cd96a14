/*
 * Shows one doctor's profile, taken as a serialized FriendListItem from the launching intent's
 * "docinfo" extra, and decides what the single action button offers. init fills the views and
 * picks one of three modes: hidden when the doctor is the current user, chat when the doctor is in
 * mApplication.mFriends, or a friend invite otherwise. Sent invites are stored per user as a JSON
 * list of PushMsg in a text file named "<USERID>_mysendlist". init reads that file to label the
 * button, and a successful invite appends to it. The activity registers itself in BaseApplication
 * so code elsewhere can close it through dropCor.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailActivity extends BaseActivity
{
    
    private CircleImageView mDocIV;
    private TextView mName, mHos, mDepLevel, mClinic, mPtNbr;
    private BootstrapButton mChatBtn;
    /**
     * Replaced in init by the deserialized intent extra, so this empty instance is only a
     * placeholder until then.
     */
    private FriendListItem mFriend = new FriendListItem();
    /**
     * Set in init and read by both click listeners; it stays false for the current user's own
     * profile as well as for non-friends.
     */
    private boolean isFriend = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_doctordetail);
        // Publishes this instance on the application singleton; onDestroy clears it so the
        // singleton does not keep a finished activity.
        BaseApplication.getInstance().mDoctorDetailActivity = this;
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BaseApplication.getInstance().mDoctorDetailActivity = null;
    }
    
    /**
     * Gives other components, holding the reference from BaseApplication, a way to close this
     * screen.
     */
    public void dropCor()
    {
        finish();
    }
    
    @Override
    protected void initViews()
    {
        super.initViews();
        mDocIV = (CircleImageView)findViewById(R.id.doc_detail_avatar);
        mName = (TextView)findViewById(R.id.doc_detail_name);
        mHos = (TextView)findViewById(R.id.doc_detail_hos);
        mHos.requestFocus();
        mDepLevel = (TextView)findViewById(R.id.doc_detail_deptlevel);
        mClinic = (TextView)findViewById(R.id.doc_detail_clinic);
        mPtNbr = (TextView)findViewById(R.id.doc_detail_ptnbr);
        mChatBtn = (BootstrapButton)findViewById(R.id.chat_doc_btn);
    }
    
    @Override
    protected void initEvents()
    {
        super.initEvents();
        mChatBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Friends go straight to chat with the same FriendListItem; everyone else gets a
                // network invite.
                if (isFriend)
                {
                    Intent intent = new Intent(DoctorDetailActivity.this, ChatForDocActivity.class);
                    intent.putExtra("docinfo", mFriend);
                    startActivity(intent);
                }
                else
                {
                    final JSONObject data = new JSONObject();
                    final JSONObject dataSend = new JSONObject();
                    
                    final BootstrapButton btn = (BootstrapButton)v;
                    try
                    {
                        data.put("MTYPE", 4);
                        // MTO is a string holding a JSON array literal, not a JSONArray: a user id
                        // of 42 produces the text ["42"] with the quotes escaped.
                        data.put("MTO", "[\"" + mFriend.getUserId() + "\"]");
                        dataSend.put("Data", data);
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    // The send runs off the UI thread, and the result is handled back on it in
                    // onPostExecute, where toasts and the button label may be changed.
                    AsyncTask<Void, Void, Msg> at = new AsyncTask<Void, Void, Msg>()
                    {
                        
                        @Override
                        protected void onPreExecute()
                        {
                            super.onPreExecute();
                        }
                        
                        @Override
                        protected Msg doInBackground(Void... params)
                        {
                            
                            Msg msg = new Msg();
                            ApiModel apiModel = new ApiModel();
                            msg = apiModel.sendMsg(dataSend);
                            
                            return msg;
                        }
                        
                        @Override
                        protected void onPostExecute(Msg result)
                        {
                            super.onPostExecute(result);
                            // Status 1 counts as success; any other status shows only an error
                            // toast and leaves the file and the label unchanged.
                            if (result.status == 1)
                            {
                                MyToast.showCustomToast("邀请发送成功");
                                String fileName =
                                    BaseApplication.getInstance().mCurrentUser.getUSERID() + "_mysendlist";
                                // Reads the same per-user file that init reads, so the invite list
                                // is rebuilt from disk rather than taken from
                                // mApplication.mySendList.
                                String content = FileUtils.readTxtFile(mActivityContext, fileName);
                                List<PushMsg> listData = new ArrayList<PushMsg>();
                                Type type = new TypeToken<List<PushMsg>>()
                                {
                                }.getType();
                                // If the file is missing or fails to parse, listData stays the
                                // empty list created above, and the write below then produces a
                                // file holding only what addMySendInvite leaves in it.
                                if (content != null)
                                {
                                    try
                                    {
                                        listData = new Gson().fromJson(content, type);
                                    }
                                    catch (JsonSyntaxException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                PushMsg msg = new PushMsg();
                                PushData data = new PushData();
                                // Fields are copied from the invited doctor; MTO is the doctor and
                                // MFROM the current user, which is the pair init later matches on.
                                data.setFROMDEPARTMENT(mFriend.getDEPARTMENT());
                                data.setFROMHOSPITAL(mFriend.getHOSPITAL());
                                data.setFROMUSERNAME(mFriend.getUserName());
                                data.setFROMPIC(mFriend.getPIC());
                                data.setMTO(mFriend.getUSERID());
                                data.setMFROM(mApplication.mCurrentUser.getUSERID());
                                msg.setData(data);
                                mApplication.addMySendInvite(listData, msg);
                                // listData is serialized exactly as it stands after
                                // addMySendInvite returns.
                                content = new Gson().toJson(listData);
                                FileUtils.writeTxtFile(mActivityContext, fileName, content);
                                // Same label that init shows for a doctor already in the sent
                                // list.
                                btn.setText("已邀请,再次邀请");
                            }
                            else
                            {
                                MyToast.showCustomErrorToast("发送邀请失败");
                            }
                        }
                    };
                    // Each click builds a new cached thread pool to run this one task.
                    at.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }
        });
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The header's right button does nothing unless the doctor is a friend, in which
                // case it opens DoctorInfoActivity under the "friendinfo" extra.
                if (isFriend)
                {
                    Intent intent = new Intent(DoctorDetailActivity.this, DoctorInfoActivity.class);
                    intent.putExtra("friendinfo", mFriend);
                    startActivity(intent);
                }
                
            }
        });
        
    }
    
    @Override
    protected void init()
    {
        super.init();
        // Requires the launching intent to carry extras with a Serializable under "docinfo"; every
        // later line depends on mFriend.
        mFriend = (FriendListItem)getIntent().getExtras().getSerializable("docinfo");
        String pic = mFriend.getPIC();
        String name = mFriend.getUSERNAME();
        String hos = mFriend.getHOSPITAL();
        // Department and professional title share one view, separated by two spaces, for example
        // "Cardiology  Chief Physician".
        String deplevel = mFriend.getDEPARTMENT() + "  " + mFriend.getPROTITLE();
        String clinic = mFriend.getCLINICALDIAGNOSIS();
        String ptnbr = mFriend.getPATIENTSCOUNT();
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle(name + "医生");
        ImageLoader imaload = new ImageLoader(mActivityContext, 10, 1);
        imaload.DisplayImage(pic, mDocIV, true, 100, 100);
        mName.setText(name);
        mHos.setText(hos);
        mDepLevel.setText(deplevel);
        mClinic.setText(clinic);
        mPtNbr.setText(ptnbr);
        // The own-profile check runs first, so a user who appears in their own friends list still
        // gets the button hidden.
        if (mApplication.mCurrentUser.getUSERID().equals(mFriend.getUserId()))
        {
            mChatBtn.setVisibility(View.GONE);
        }
        else if (mApplication.mFriends.contains(mFriend))
        {
            isFriend = true;
            mChatBtn.setText("发消息");
            mLayoutHeader.setHistory();
        }
        else
        {
            isFriend = false;
            mChatBtn.setText("加好友");
        }
        
        String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_mysendlist";
        String content = FileUtils.readTxtFile(mActivityContext, fileName);
        Type type = new TypeToken<List<PushMsg>>()
        {
        }.getType();
        if (content != null)
        {
            try
            {
                // mySendList is replaced only when the file exists and parses; otherwise it keeps
                // whatever list the application already holds.
                mApplication.mySendList = new Gson().fromJson(content, type);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
        }
        
        // Already invited this doctor before?
        boolean isEXIST = false;
        // Linear scan that stops at the first invite whose MTO equals this doctor's user id.
        for (int i = 0; i < BaseApplication.getInstance().mySendList.size(); i++)
        {
            if (BaseApplication.getInstance().mySendList.get(i).getData().getMTO().equals(mFriend.getUserId()))
            {
                isEXIST = true;
                break;
            }
        }
        // The "invited" label applies only in invite mode, so friends keep "发消息" even if an old
        // invite to them is on file.
        if (isEXIST && !isFriend)
        {
            mChatBtn.setText("已邀请,再次邀请");
        }
        
    }
    
}
