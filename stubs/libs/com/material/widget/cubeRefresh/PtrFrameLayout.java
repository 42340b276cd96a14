// Stands in for the material-widget copy of ultra-ptr's PtrFrameLayout: hands on to in.srain.cube.views.ptr.PtrFrameLayout
// (attributes ptr_*), taking this package's PtrHandler.
package com.material.widget.cubeRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ultra-ptr moves the header by a runnable that posts itself until its Scroller is done; a frame (16 ms) apart,
     * the steps also end on a clock that only moves between messages (Robolectric's), where at once they would not.
     */
    @Override
    public boolean post(Runnable action) {
        // Every post from this frame waits 16 ms, not only ultra-ptr's scroll steps.
        return postDelayed(action, 16);
    }

    public void setPtrHandler(final PtrHandler handler) {
        super.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }
}
