// Stands in for the maker's fork of Universal Image Loader's ImageLoaderConfiguration: Universal Image Loader's default
// configuration, with a downloader that adds the account set by ImageLoader.setUser to http requests (HTTP Basic).
package com.imageloader.core;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public final class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new AuthDownloader(context)).build());
    }

    private static class AuthDownloader extends BaseImageDownloader {

        AuthDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            if (ImageLoader.user != null) {
                String account = ImageLoader.user + ":" + ImageLoader.password;
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(account.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            return connection;
        }
    }
}
