package com.dranefen.doctor.android.WaterDropListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉(滑到底)加载更多的 ListView
 * 刷新、加载由 IWaterDropListViewListener 回调,完成后调用 stopRefresh()/stopLoadMore();
 * 每次拿到数据后用 setResultSize(本页条数, 页码) 告诉列表是否还有下一页、是否为空
 */
public class WaterDropListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag distance is divided by this; for example, a 90 px pull grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private TextView mHeaderView;
	private TextView mFooterView;
	private int mRefreshHeight;
	private float mLastY = -1;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private boolean mEnablePullLoad = true;
	private boolean mHasMore = false;
	private boolean mNoData = false;
	private int mPageSize = 10;
	private String mNoDataHint = "暂无数据";
	private IWaterDropListViewListener mListener;

	public WaterDropListView(Context context) {
		super(context);
		init(context);
	}

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Header height that triggers a refresh: 50 dp, for example 100 px at density 2.0.
		mRefreshHeight = (int) (50 * density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header starts at height 0 and cannot be selected.
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The list listens to its own scrolling; a caller's setOnScrollListener would replace this
		// and stop load-more on scroll.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 页脚在 setAdapter 前加上,老系统才能显示
		if (getFooterViewsCount() == 0) {
			// Checked by count so repeated setAdapter calls add the footer only once.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
		updateFooter();
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public void SetNoDataHint(String hint) {
		mNoDataHint = hint;
		updateFooter();
	}

	/**
	 * @param size 本次拿到的条数
	 * @param pageIndex 本次的页码,从 0 开始
	 */
	public void setResultSize(int size, int pageIndex) {
		// "No data" only when the first page is empty; an empty later page just ends paging.
		mNoData = pageIndex == 0 && size == 0;
		// A full page means there may be more; for example, with page size 10, 10 rows gives "load
		// more" and 7 gives "all loaded".
		mHasMore = size >= mPageSize;
		updateFooter();
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		if (mNoData) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setText(mNoDataHint);
		} else if (!mEnablePullLoad) {
			mFooterView.setVisibility(View.GONE);
		} else {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setText(mPullLoading ? "正在加载..." : (mHasMore ? "加载更多" : "已全部加载"));
		}
	}

	private void startLoadMore() {
		// Skipped while refreshing or loading, when nothing is left or loading is off, so
		// onLoadMore never overlaps itself or a refresh.
		if (!mEnablePullLoad || !mHasMore || mNoData || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		updateFooter();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// The header height never goes below 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderView.setText("正在刷新...");
		} else {
			mHeaderView.setText(lp.height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no tracked position; it is set here when the down event was missed.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getLayoutParams().height;
			// Only at the top, and only when pulling down or when the header is already open, so
			// pushing up shrinks it back.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
				// Returning true keeps the list from scrolling while the header is dragged.
				return true;
			}
			break;
		default:
			// Up or cancel ends the drag; past the threshold a refresh starts and the header holds
			// at refresh height.
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0) {
				// No refresh starts while a page is loading.
				if (mHeaderView.getLayoutParams().height >= mRefreshHeight && !mPullLoading) {
					mPullRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一条时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			// getCount() includes the header and footer, so this fires once the footer row is on
			// screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public interface IWaterDropListViewListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载下一页 */
		void onLoadMore();
	}
}
