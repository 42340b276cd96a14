package com.dranefen.doctor.android.SwipeMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 向左滑动条目露出菜单(如"删除")的 ListView
 * 每行的菜单由 SwipeMenuCreator 建,点菜单项回调 OnMenuItemClickListener(行号, 菜单, 菜单项序号)
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	/**
	 * Position and row of the current gesture; mTouchView is null when the touch is not on a
	 * wrapped row.
	 */
	private int mTouchPosition = INVALID_POSITION;
	private SwipeItemLayout mTouchView;
	private SwipeItemLayout mOpenedView;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter brings new rows, so no row is treated as open any more.
		mOpenedView = null;
		// Every row is wrapped so it can slide to show its menu.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Off any row this is INVALID_POSITION, the child lookup gives null and the gesture is
			// not tracked.
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Child indexes count from the first visible row; for example, position 12 with first
			// visible 10 is child 2.
			View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
			mTouchView = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
			// While a menu is open, a touch on any other row only closes it; returning true
			// consumes the down so no row click follows.
			if (mOpenedView != null && mOpenedView != mTouchView) {
				// 点别处先收起已打开的菜单
				mOpenedView.setOffset(0);
				mOpenedView = null;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchView == null) {
				break;
			}
			float dx = ev.getX() - mDownX;
			// A swipe starts only past the touch slop and when sideways movement outweighs
			// vertical, so normal scrolling stays with the ListView.
			if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeStart(mTouchPosition);
				}
				// The list gets a cancel so it drops its own press and scroll tracking for this
				// gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// An open row starts from minus the menu width, so dragging right closes it; for
				// example, a 200 px menu with dx 60 gives -140.
				int base = mTouchView == mOpenedView ? -mTouchView.getMenuWidth() : 0;
				mTouchView.setOffset(base + (int) dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends a swipe the same way as lifting the finger.
			if (mSwiping) {
				mSwiping = false;
				// 滑过菜单一半就打开
				if (-mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
					mTouchView.setOffset(-mTouchView.getMenuWidth());
					mOpenedView = mTouchView;
				} else {
					mTouchView.setOffset(0);
					mOpenedView = null;
				}
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeEnd(mTouchPosition);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	/**
	 * 一行: 内容在左,菜单接在右边,整体随 offset 左移
	 */
	private class SwipeItemLayout extends ViewGroup {

		private View mContentView;
		private ViewGroup mMenuView;
		private SwipeMenu mMenu;
		private int mPosition;
		private int mOffset = 0;

		/**
		 * The menu views are built once per wrapper, and recycled wrappers keep this menu.
		 */
		SwipeItemLayout(View contentView, SwipeMenu menu) {
			super(contentView.getContext());
			mMenu = menu;
			mMenuView = new android.widget.LinearLayout(getContext());
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				itemView.setBackgroundDrawable(item.getBackground());
				itemView.setImageDrawable(item.getIcon());
				// Copied to a final so each listener reports its own item index.
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
						// Any menu click also closes the row.
						setOffset(0);
						mOpenedView = null;
					}
				});
				mMenuView.addView(itemView, new android.widget.LinearLayout.LayoutParams(
						item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			setContentView(contentView);
			addView(mMenuView);
		}

		void setContentView(View contentView) {
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			// Content goes in at index 0 so the menu view always follows it.
			addView(contentView, 0);
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		int getOffset() {
			return mOffset;
		}

		void setOffset(int offset) {
			// Clamped to [-menuWidth, 0]; for example, with a 200 px menu, -250 becomes -200 and
			// 30 becomes 0.
			mOffset = Math.max(-getMenuWidth(), Math.min(0, offset));
			requestLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Content height is measured unbounded, then the menu is forced to that height and to
			// its total width.
			mContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			// Content and menu move together; for example, a width of 720 with offset -200 puts
			// content at -200..520 and menu at 520..720.
			mContentView.layout(mOffset, 0, mOffset + width, b - t);
			mMenuView.layout(width + mOffset, 0, width + mOffset + getMenuWidth(), b - t);
		}
	}

	/**
	 * 把原适配器的每一行包进 SwipeItemLayout
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {

		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeItemLayout layout;
			// A recycled wrapper passes its inner content to the wrapped adapter as the view to
			// reuse.
			if (convertView instanceof SwipeItemLayout) {
				layout = (SwipeItemLayout) convertView;
				View content = mAdapter.getView(position, layout.mContentView, parent);
				if (content != layout.mContentView) {
					layout.setContentView(content);
				}
				// Recycled rows always come back closed.
				layout.setOffset(0);
			} else {
				// The creator runs once per new wrapper, not on every bind.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeItemLayout(mAdapter.getView(position, null, parent), menu);
			}
			// Set on every bind so menu clicks report the row currently shown.
			layout.mPosition = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its notify calls reach the list.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types come from the wrapped adapter, so a recycled wrapper is only reused for
			// the same type.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
