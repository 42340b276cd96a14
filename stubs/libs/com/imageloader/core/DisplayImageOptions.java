// Stands in for the maker's fork of Universal Image Loader's DisplayImageOptions: its Builder hands on to
// com.nostra13.universalimageloader's (build() gives that library's options, which ImageLoader.displayImage takes).
package com.imageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class DisplayImageOptions {

    private DisplayImageOptions() {
    }

    /** Keeps this type along a chain of calls. */
    public static class Builder extends com.nostra13.universalimageloader.core.DisplayImageOptions.Builder {

        @Override
        public Builder showImageOnLoading(int imageRes) {
            super.showImageOnLoading(imageRes);
            return this;
        }

        @Override
        public Builder showImageForEmptyUri(int imageRes) {
            super.showImageForEmptyUri(imageRes);
            return this;
        }

        @Override
        public Builder showImageOnFail(int imageRes) {
            super.showImageOnFail(imageRes);
            return this;
        }

        @Override
        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            super.resetViewBeforeLoading(resetViewBeforeLoading);
            return this;
        }

        @Override
        public Builder delayBeforeLoading(int delayInMillis) {
            super.delayBeforeLoading(delayInMillis);
            return this;
        }

        @Override
        public Builder considerExifParams(boolean considerExifParams) {
            super.considerExifParams(considerExifParams);
            return this;
        }

        @Override
        public Builder imageScaleType(ImageScaleType imageScaleType) {
            super.imageScaleType(imageScaleType);
            return this;
        }

        @Override
        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            super.bitmapConfig(bitmapConfig);
            return this;
        }
    }
}
