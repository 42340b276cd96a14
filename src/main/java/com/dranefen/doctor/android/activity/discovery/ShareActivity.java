/*
 * Shows a bottom-anchored panel with a grid of five share targets for the article passed in the
 * "artical" extra. The grid order built by initSrc fixes which position means which action:
 * forwarding to a doctor friend, three WeChat targets through ShareSDK, or copying the article
 * URL. ShareSDK is initialised in onCreate before any platform lookup and stopped in onDestroy.
 * Each grid choice finishes the activity after starting its action, and pListener reports share
 * results as toasts.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranefen.doctor.android.BaseArrayListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.model.ImageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章分享
 */

public class ShareActivity extends Activity
{

	private Button mCancle;
	private GridView mShare;
	private ShareAdapter mAdapter;
	/**
	 * Insertion order gives the grid positions that the click switch relies on.
	 */
	private List<String> mShareList = new ArrayList<String>();
	/**
	 * Maps each label to the drawable id found for it, so the adapter can look up an icon by the
	 * label it displays.
	 */
	private Map<String, Integer> mShareID = new HashMap<String, Integer>();
	private ClipboardManager clipboard;
	/**
	 * Assigned at the end of onCreate; it is read only in click handlers, which run after onCreate
	 * returns.
	 */
	private ArticltCollection mArtical;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Must run before shareWeChat calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mCancle = (Button) findViewById(R.id.share_cancel);
		mShare = (GridView) findViewById(R.id.share_gv);

		mCancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		mShare.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions 0 to 4 follow the row order of the data array in initSrc.
				switch (position)
				{
					case 0: // 医生好友
						Intent intent = new Intent(getBaseContext(),
								TransmitArticalActivity.class);
						Bundle bundle = new Bundle();
						// Type 0 together with the article tells TransmitArticalActivity what to
						// forward.
						bundle.putInt("type", 0);
						bundle.putSerializable("artical", mArtical);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						break;
					case 1: // 微信好友
						shareWeChat(0);
						finish();
						break;
					case 2:// 朋友圈
						shareWeChat(1);
						finish();
						break;
					case 3:// 微信收藏
						shareWeChat(2);
						finish();
						break;
					case 4:// 复制链接
						// Copies the bare URL as plain text, so pasting gives only the link.
						ClipData clip = ClipData.newPlainText("ClipName",
								mArtical.getURL());
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getBaseContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
						finish();
						break;
				}

			}
		});
		initSrc();
		mAdapter = new ShareAdapter(getBaseContext(), mShareList);
		mShare.setAdapter(mAdapter);
		// Full width, content height and bottom gravity make the window sit along the bottom edge
		// like a sheet.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		mArtical = (ArticltCollection) getIntent().getSerializableExtra(
				"artical");
	}

	/**
	 * 分享到微信
	 * 
	 * @param style
	 *            0:微信好友 1：微信朋友圈 2：微信收藏
	 */
	private void shareWeChat(int style)
	{

		Platform.ShareParams wechat = new Platform.ShareParams();
		wechat.setTitle(mArtical.getTITLE());
		wechat.setText(mArtical.getMCONTENT());
		// The thumbnail is loaded as a bitmap through ImageModel using the THUMBURL value as its
		// local path.
		wechat.setImageData(ImageModel.getBitmapFromSD(mArtical.getTHUMBURL()));
		wechat.setUrl(mArtical.getURL());
		// 网页分享
		wechat.setShareType(4);
		Platform weixin = null;
		// Style 0, 1 and 2 select the friends, moments and favorites platforms, matching grid
		// positions 1 to 3.
		switch (style)
		{
			case 0:
				weixin = ShareSDK.getPlatform(this, Wechat.NAME);
				break;
			case 1:
				weixin = ShareSDK.getPlatform(this, WechatMoments.NAME);
				break;
			case 2:
				weixin = ShareSDK.getPlatform(this, WechatFavorite.NAME);
				break;
		}
		// If the selected platform reports no valid client, only a toast is shown and nothing is
		// shared; the listener is attached only on the path that actually shares.
		if(weixin.getName().equals(Wechat.NAME)&&!weixin.isClientValid()){
			Toast.makeText(getBaseContext(),"未安装微信客户端",Toast.LENGTH_SHORT).show();
		}else if(weixin.getName().equals(WechatMoments.NAME)&&!weixin.isClientValid()){
			Toast.makeText(getBaseContext(),"未安装微信客户端",Toast.LENGTH_SHORT).show();
		}else if(weixin.getName().equals(WechatFavorite.NAME)&&!weixin.isClientValid()){
			Toast.makeText(getBaseContext(),"未安装微信客户端",Toast.LENGTH_SHORT).show();
		}else{
		weixin.setPlatformActionListener(pListener);
		weixin.share(wechat);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(getBaseContext());
	}

	/**
	 * 初始化分享列表
	 */
	private void initSrc()
	{
		// Each pair is a drawable resource name and its label; getIdentifier returns 0 when no
		// drawable has that name.
		String[][] data = { { "share_doctor", "医生好友" },
				{ "share_friend", "微信好友" }, { "share_quan", "朋友圈" },
				{ "share_coll", "收藏到微信" }, { "share_link", "复制链接" } };
		for (int i = 0; i < data.length; i++)
		{
			String chatplusName = data[i][1];
			int chatplusId = getResources().getIdentifier(data[i][0],
					"drawable", getPackageName());
			mShareList.add(chatplusName);
			mShareID.put(chatplusName, chatplusId);
		}
	}

	/***********************************************************************************
	 * 信息分享列表
	 * 
	 */

	class ShareAdapter extends BaseArrayListAdapter
	{

		public ShareAdapter(Context context, List<String> datas)
		{
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.listitem_share, null);
				holder = new ViewHolder();
				holder.mIvImage = (ImageView) convertView
						.findViewById(R.id.share_image);
				holder.mTvNmae = (TextView) convertView
						.findViewById(R.id.share_name);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			String name = (String) getItem(position);
			// Always finds an id because labels and ids were both filled from the same array in
			// initSrc.
			int id = mShareID.get(name);
			holder.mIvImage.setImageResource(id);
			holder.mTvNmae.setText(name);
			return convertView;
		}

		/**
		 * Holds the icon and label views of one grid cell, kept in the cell's tag for reuse.
		 */
		class ViewHolder
		{
			ImageView mIvImage;
			TextView mTvNmae;
		}

	}

	/**
	 * 分享回调
	 */
	private PlatformActionListener pListener = new PlatformActionListener()
	{
		// Matches the error by simple class name: the three WeChat client and support exceptions
		// give the not-installed message, and any other error gives a generic failure toast.
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2)
		{
			String exp = arg2.getClass().getSimpleName();
			if ("WechatClientNotExistException".equals(exp)
					|| "WechatTimelineNotSupportedException".equals(exp)
					|| "WechatFavoriteNotSupportedException".equals(exp))
			{
				Toast.makeText(getBaseContext(), "未安装微信客户端",
						Toast.LENGTH_SHORT).show();
			} else
			{
				Toast.makeText(getBaseContext(), "分享失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2)
		{
			// Each callback shows a short toast and changes no other state.
			Toast.makeText(getBaseContext(), "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(Platform arg0, int arg1)
		{
			Toast.makeText(getBaseContext(), "取消分享", Toast.LENGTH_SHORT).show();
		}
	};
}
