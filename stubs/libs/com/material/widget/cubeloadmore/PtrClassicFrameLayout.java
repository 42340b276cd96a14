// Stands in for the material-widget copy of ultra-ptr's PtrClassicFrameLayout: this package's frame with
// ultra-ptr's classic header (arrow, text, last update time), as in.srain.cube.views.ptr.PtrClassicFrameLayout sets it up.
package com.material.widget.cubeloadmore;

import android.content.Context;
import android.util.AttributeSet;

import com.material.widget.cubeRefresh.PtrFrameLayout;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicDefaultHeader mPtrClassicHeader;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new PtrClassicDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
    }

    /** The header shows the time of the last refresh kept under this object's class name. */
    public void setLastUpdateTimeRelateObject(Object object) {
        mPtrClassicHeader.setLastUpdateTimeRelateObject(object);
    }
}
