// Stands in for the material-widget fork of cube-sdk's LoadMoreContainer: hands on to in.srain.cube.views.loadmore.LoadMoreContainer.
package com.material.widget.cubeloadmore;

public interface LoadMoreContainer extends in.srain.cube.views.loadmore.LoadMoreContainer {
}
