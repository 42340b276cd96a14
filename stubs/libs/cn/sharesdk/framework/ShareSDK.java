// Stands in for ShareSDK's entry class (cn.sharesdk.framework): gives the WeChat platforms by name; there is nothing to set
// up or stop here.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /**
     * Does nothing here, whereas ShareSDK's own initSDK prepares the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /** The platform of that NAME, or null for one not offered. */
    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        } else if (WechatFavorite.NAME.equals(name)) {
            return new WechatFavorite(context);
        }
        return null;
    }
}
