// Stands in for the material-widget copy of ultra-ptr's PtrDefaultHandler: hands on to in.srain.cube.views.ptr.PtrDefaultHandler.
package com.material.widget.cubeRefresh;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when the content is scrolled to its top, so a pull down may start a refresh. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
