// Stands in for the material-widget fork of cube-sdk's LoadMoreHandler (in.srain.cube.views.loadmore; the fork names it onLoadMores).
package com.material.widget.cubeloadmore;

public interface LoadMoreHandler {

    void onLoadMores(LoadMoreContainer loadMoreContainer);
}
