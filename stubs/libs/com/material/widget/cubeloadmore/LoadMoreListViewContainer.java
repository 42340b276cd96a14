// Stands in for the material-widget fork of cube-sdk's LoadMoreListViewContainer: hands on to
// in.srain.cube.views.loadmore.LoadMoreListViewContainer (wrapping one ListView) and adds the fork's page results,
// no-data hint and load error.
package com.material.widget.cubeloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;

public class LoadMoreListViewContainer extends in.srain.cube.views.loadmore.LoadMoreListViewContainer
        implements LoadMoreContainer {

    /** Rows the app asks for per page; a shorter page is the last one. */
    private static final int PAGE_SIZE = 10;

    private Footer mFooter;
    private String mNoDataHint;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the footer that shows loading, "no more", the no-data hint or an error (tap it to load again). */
    @Override
    public void useDefaultHeader() {
        mFooter = new Footer(getContext());
        mFooter.setVisibility(GONE);
        setLoadMoreView(mFooter);
        setLoadMoreUIHandler(mFooter);
    }

    public void setLoadMoreHandler(final LoadMoreHandler handler) {
        super.setLoadMoreHandler(new in.srain.cube.views.loadmore.LoadMoreHandler() {
            @Override
            public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
                handler.onLoadMores(LoadMoreListViewContainer.this);
            }
        });
    }

    /** Text shown when the first page comes back empty. */
    public void SetNoDataHint(String hint) {
        mNoDataHint = hint;
    }

    /**
     * Ends a load with the size of the page just loaded and its index: an empty page 0 shows the no-data
     * hint, a page shorter than {@link #PAGE_SIZE} ends loading, a full one lets the next page load.
     */
    public void setResultSize(int size, int pageIndex) {
        loadMoreFinish(size == 0 && pageIndex == 0, size >= PAGE_SIZE);
    }

    /** Ends a load that failed: the footer shows the message and loads the page again when tapped. */
    public void loadMoreError(String message) {
        loadMoreFinish(false, true);
        if (mFooter != null) {
            mFooter.setVisibility(VISIBLE);
            mFooter.text().setText(message);
        }
    }

    private class Footer extends LoadMoreDefaultFooterView {

        Footer(Context context) {
            super(context);
        }

        TextView text() {
            return (TextView) findViewById(in.srain.cube.R.id.cube_views_load_more_default_footer_text_view);
        }

        @Override
        public void onLoadFinish(in.srain.cube.views.loadmore.LoadMoreContainer container, boolean empty, boolean hasMore) {
            super.onLoadFinish(container, empty, hasMore);
            if (empty && mNoDataHint != null) {
                text().setText(mNoDataHint);
            }
        }
    }
}
