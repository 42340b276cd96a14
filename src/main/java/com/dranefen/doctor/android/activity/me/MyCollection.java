/*
 * Shows the user's collected articles in a paged list with pull-to-refresh, load-more and title
 * search. A long press opens a menu to share an article to WeChat or remove it from the
 * collection. Every load goes through getMyColsByPage, which reads the shared fields time (page
 * index) and strSearch on a background thread. On success it appends the parsed page to
 * resultList, and initData then rebuilds the adapter rows from that list. Refresh, a new search,
 * cancelling an active search and a deletion all reset time to 0, so the next page replaces the
 * list instead of extending it.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.circleimage.CircleImageView;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.LoadMoreContainer;
import com.material.widget.cubeloadmore.LoadMoreHandler;
import com.material.widget.cubeloadmore.LoadMoreListViewContainer;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏文章
 *
 */
public class MyCollection extends BaseActivity implements OnItemClickListener {

    private SearchBarView search;
    private ListView listCols;

    /**
     * Every article loaded so far across pages, in request order; it is cleared only when a page-0
     * result arrives.
     */
    private List<ArticltCollection> resultList = new ArrayList<ArticltCollection>();
    /**
     * Row maps bound by the adapter; the adapter keeps this same list object, so initData clears
     * and refills it in place and never replaces it.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    /**
     * Index of the next page to request: 0 after a reset and incremented after each successful
     * load, so after two good loads the next request asks for page 2.
     */
    private int time = 0;
    /**
     * Page size sent with every request; a page returning fewer items is reported to the load-more
     * container through setResultSize.
     */
    private int number = 10;
    /**
     * Current search keyword; an empty string means the list is not filtered.
     */
    private String strSearch = "";

    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private SimpleAdapter adapter;
    private AlertView mAlertView;

    private MyCollectionPopWin mPopMenu;
    /**
     * The article from the last tapped or long-pressed row; the popup's forward and delete actions
     * and shareWeChat read it later.
     */
    private ArticltCollection selectArticlt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_collection);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        search = (SearchBarView) findViewById(R.id.search);
        listCols = (ListView) findViewById(android.R.id.list);
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();

        search.setHint("搜索:  输入文章标题");

    }

    @Override
    protected void initEvents() {
        super.initEvents();

        /**
         * 下拉刷新操作
         */
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh drops any keyword and clears the search box before reloading from page
                // 0, so a refreshed list is always unfiltered.
                strSearch = "";
                search.setCancel();
                time = 0;
                getMyColsByPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when the list itself cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listCols, header);
            }
        });

        /**
         * 上拉加载更多 操作
         */
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMores(final LoadMoreContainer loadMoreContainer) {
                // Loads page `time` with the current keyword; the result is appended because time
                // is above 0 after the first load.
                getMyColsByPage();
            }
        });

        /**
         * 搜索回调
         */
        search.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onPrepareSearch(EditText searchEidt) {
            }

            @Override
            public void onCancel(EditText searchEidt) {
                // A reload happens only when a keyword was active; cancelling an empty search
                // leaves the list as it is.
                if (strSearch.length() != 0) {
                    strSearch = "";
                    time = 0;
                    getMyColsByPage();
                }
                strSearch = "";
            }

            @Override
            public boolean onSearchEvent(EditText searchEdit) {
                // A new search restarts at page 0 so its results replace the current list rather
                // than being appended to it.
                time = 0;
                strSearch = searchEdit.getText().toString().trim();
                getMyColsByPage();
                return super.onSearchEvent(searchEdit);
            }
        });

        /**
         * 点击事件 跳转到文章详情
         */
        listCols.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row map carries the full article under "Object", put there by initData.
                Map<String, Object> map = (Map<String, Object>) listCols.getItemAtPosition(position);
                selectArticlt = (ArticltCollection) map.get("Object");
                Intent intent = new Intent(mActivityContext, SystemHelpActivity.class);
                intent.putExtra("TYPE", "ARTICLE");
                // The whole article object goes in the "URL" extra, which compiles only because
                // ArticltCollection is Serializable or Parcelable.
                intent.putExtra("URL", selectArticlt);
                startActivity(intent);
            }
        });

        listCols.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = (Map<String, Object>) listCols.getItemAtPosition(position);
                selectArticlt = (ArticltCollection) map.get("Object");
                // Returning true consumes the long press, so the item click that would open the
                // article does not also fire.
                showCustormPopwindow(view);
                return true;
            }
        });
    }

    @Override
    protected void init() {
        mLayoutHeader.setHeaderTitle("我的收藏");
        mLayoutHeader.setBackArrow();

        // Only these four keys are bound to views; "url" and "Object" ride along in each map for
        // the click handlers.
        adapter = new SimpleAdapter(this, data, R.layout.activity_my_collection_item, new String[]{
                "title", "date", "thumb", "content"}, new int[]{R.id.colstitle,
                R.id.colsdate, R.id.colsthumb, R.id.colscontent});

        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object o, String s) {
                // Returning false, for other views and for a missing thumbnail, leaves binding to
                // SimpleAdapter's default handling.
                boolean b = false;
                if (view instanceof CircleImageView) {
                    if (o != null) {
                        view.setVisibility(View.VISIBLE);
                        ((ImageView) view).setImageResource(R.drawable.touxiang_1);
                        ImageLoader imageLoader = new ImageLoader(mActivityContext, 100, 0);
                        imageLoader.DisplayImage(String.valueOf(o), (ImageView) view, false, 100, 100);
                        b = true;
                    } else {
                        // With no thumbnail URL the image view is hidden. It is made visible again
                        // above when a recycled row is bound to an item with a thumbnail.
                        view.setVisibility(View.GONE);
                    }
                }
                return b;
            }
        });

        listCols.setAdapter(adapter);

		/*
         *
		 * 自动刷新
		 * 因为 ListView 第一次添加 Header 时，会因为上下文高度变化而发生滚动, 
		 *从而导致不能获取最后刷新的时间。 所以在这里改成了，打开页面延迟 百毫秒 再进行加载
		 */
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the refresh, which runs onRefreshBegin and thus loads the first page.
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);

        // ShareSDK is started here for the sharing actions and stopped again in onDestroy.
        ShareSDK.initSDK(mActivityContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(mActivityContext);
    }

    private void showCustormPopwindow(View view) {

        // The popup is built once and reused; its listener reads selectArticlt at click time, so
        // it acts on the most recently long-pressed row.
        if (mPopMenu == null) {
            // 设置popwindow的宽高
            mPopMenu = new MyCollectionPopWin(MyCollection.this, dp2px(130), ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopMenu.setOnMyCollectItemClickListner(new MyCollectionPopWin.OnMyCollectItemClickListner() {
                @Override
                public void onForwardTo(View v) {
                    alertShare();
                }

                @Override
                public void onDelete(View v) {
                    // The collection is removed by its CID, not by article URL or title.
                    cancelCollectArticl(selectArticlt.getCID());
                }
            });
        }

        // 获取view的坐标
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // 显示在view 的中间
        mPopMenu.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0], location[1] - view.getHeight() / 2);
    }

    /******************************************  解析 ******************************************/
    /**
     * 获取我的收藏，分页
     */
    private void getMyColsByPage() {
        new AsyncTask<Void, Void, Msg>() {
            List<ArticltCollection> temp = new ArrayList<ArticltCollection>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... strings) {
                Msg msg = new Msg();
                Map<String, String> params = new HashMap<String, String>();
                // Example: with time 2 the request carries pageIndex "2" and pageSize "10".
                params.put("pageIndex", String.valueOf(time));
                params.put("pageSize", String.valueOf(number));
                // The key parameter is always sent, as an empty string when there is no search.
                if (!strSearch.isEmpty()) {
                    params.put("key", strSearch);
                } else {
                    params.put("key", "");
                }

                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetCollectedArticleListByPage(params);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                // 结束下拉刷新
                mPtrFrameLayout.refreshComplete();

                if (result.status == 1) {
                    Gson gson = new Gson();
                    // 根据json生成bean
                    Type type = new TypeToken<List<ArticltCollection>>() {
                    }.getType();
                    // On success result.msg holds a JSON array that Gson turns into a list of
                    // ArticltCollection.
                    temp = (List<ArticltCollection>) gson.fromJson(result.msg, type);
                    // A page-0 result replaces earlier data; later pages are appended.
                    if (time == 0) {
                        resultList.clear();
                    }
                    resultList.addAll(temp);
                    // Reports this page's item count and index to the load-more container.
                    loadMoreListViewContainer.setResultSize(temp.size(), time);
                    // The index advances only after success, so a failed page is requested again
                    // with the same index on the next load-more.
                    time++;
                    initData();
                } else {
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void initData() {
        // Rows are rebuilt from the whole resultList on each call, not just from the new page.
        data.clear();
        for (ArticltCollection item : resultList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", item.getTITLE());
            // TDATE is scaled from seconds to milliseconds before formatting; 1500000000 becomes
            // 1500000000000.
            map.put("date", Time.long2ShortStrYMD(item.getTDATE() * 1000L));
            map.put("thumb", item.getTHUMBURL());
            map.put("content", item.getMCONTENT());
            map.put("url", item.getURL());
            map.put("Object", item);
            data.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    //取消收藏文章
    private void cancelCollectArticl(final String strCid) {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... strings) {
                // Request body shape: {"DATA":{"CID":strCid}}.
                JSONObject jsonObject = null;
                Msg msg = new Msg();
                try {
                    jsonObject = new JSONObject();

                    JSONObject temp = new JSONObject();
                    temp.put("CID", strCid);

                    jsonObject.put("DATA", temp);

                    ApiModel apiModel = new ApiModel();
                    msg = apiModel.CancelCollectArticle(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    // After a successful removal the list reloads from page 0, so the removed
                    // article disappears and paging restarts.
                    time = 0;
                    getMyColsByPage();
                } else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    //----------------------------------------------------------分享方法开始-----------------------------------------------//

    @Override
    public void onItemClick(Object o, int position) {
        // Only events from the share sheet are handled; positions follow the option order in
        // alertShare and go to shareWeChat as the style, while -1 is ignored.
        if (o == mAlertView) {
            if (position != -1) {
                shareWeChat(position);
            }
        }
    }

    public void alertShare() {
        String[] coms = new String[]{"分享给微信好友", "分享到微信朋友圈", "收藏到微信"};
        // The activity serves as both context and item listener, and the sheet can be dismissed by
        // tapping outside it.
        mAlertView = new AlertView("文章分享", null, "取消", null, coms,
                this, AlertView.Style.ActionSheet, this).setCancelable(true);
        mAlertView.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press while the share sheet is open closes only the sheet and is not
        // passed on; otherwise Back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && mAlertView != null && mAlertView.isShowing()) {

            mAlertView.dismiss();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void shareWeChat(int style) {
        Platform.ShareParams wechat = new Platform.ShareParams();
        wechat.setTitle(selectArticlt.getTITLE());
        wechat.setText(selectArticlt.getMCONTENT());
        // The share image is read from local storage, keyed by the article's thumbnail URL.
        wechat.setImageData(ImageModel.getBitmapFromSD(selectArticlt.getTHUMBURL()));
        wechat.setUrl(selectArticlt.getURL());
        wechat.setShareType(4);

        Platform wx = null;
        // Styles 0, 1 and 2 match the sheet options: a friend chat, moments and favorites.
        switch (style) {
            case 0:
                wx = ShareSDK.getPlatform(this, Wechat.NAME);
                break;
            case 1:
                wx = ShareSDK.getPlatform(this, WechatMoments.NAME);
                break;
            case 2:
                wx = ShareSDK.getPlatform(this, WechatFavorite.NAME);
                break;
        }

        // Each of the three targets needs the WeChat client; when the check fails a toast is shown
        // and nothing is shared.
        if (wx.getName().equals(Wechat.NAME)) {
            if (!wx.isClientValid()) {
                Toast.makeText(mActivityContext, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (wx.getName().equals(WechatMoments.NAME)) {
            if (!wx.isClientValid()) {
                Toast.makeText(mActivityContext, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (wx.getName().equals(WechatFavorite.NAME)) {
            if (!wx.isClientValid()) {
                Toast.makeText(mActivityContext, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Share results arrive in pListener, which reports them with a toast.
        wx.setPlatformActionListener(pListener);
        wx.share(wechat);
    }

    private PlatformActionListener pListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Errors are matched by exception class simple name, so those three cases get the
            // "client not installed" message and any other error gets a generic failure toast.
            final String expName = throwable.getClass().getSimpleName();
            if ("WechatClientNotExistException".equals(expName)
                    || "WechatTimelineNotSupportedException".equals(expName)
                    || "WechatFavoriteNotSupportedException".equals(expName)) {
                Toast.makeText(mActivityContext, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivityContext, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            Toast.makeText(mActivityContext, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Toast.makeText(mActivityContext, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

}
