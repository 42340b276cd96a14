// Stands in for the maker's fork of Universal Image Loader's ImageScaleType: hands on to com.nostra13.universalimageloader's.
package com.imageloader.core.assist;

public final class ImageScaleType {

    /** Decodes scaled down by a power of 2 to fit the view. */
    public static final com.nostra13.universalimageloader.core.assist.ImageScaleType IN_SAMPLE_INT =
            com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT;

    private ImageScaleType() {
    }
}
