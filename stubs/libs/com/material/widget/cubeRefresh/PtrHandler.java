// Stands in for the material-widget copy of ultra-ptr's PtrHandler (in.srain.cube.views.ptr), typed on this package's frame.
package com.material.widget.cubeRefresh;

import android.view.View;

public interface PtrHandler {

    /** Whether the content may be pulled down to refresh now. */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /** The pull was released far enough: start refreshing, then call frame.refreshComplete(). */
    void onRefreshBegin(final PtrFrameLayout frame);
}
