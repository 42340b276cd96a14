// Stands in for the maker's fork of Universal Image Loader's ImageDownloader: hands on to com.nostra13.universalimageloader's
// (its Scheme, e.g. Scheme.FILE.wrap(path) gives "file://" + path).
package com.imageloader.core.download;

public interface ImageDownloader extends com.nostra13.universalimageloader.core.download.ImageDownloader {
}
