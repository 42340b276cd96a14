// Stands in for ShareSDK's Platform (cn.sharesdk.framework): a place to share to. There is no sharing service here: a
// platform's client counts as valid when its app is installed, and a share handed to it is reported complete.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    /** The action reported to the listener for a share. */
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageData(Bitmap imageData) {
            params.put("imageData", imageData);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        /** E.g. {@link Platform#SHARE_WEBPAGE}. */
        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }

    private final Context context;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    /** The package of the platform's app. */
    protected abstract String getClientPackage();

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
