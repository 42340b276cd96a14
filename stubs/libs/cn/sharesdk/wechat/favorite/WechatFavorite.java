// Stands in for ShareSDK's WechatFavorite platform (cn.sharesdk.wechat.favorite): sharing to WeChat favourites, through the WeChat app.
package cn.sharesdk.wechat.favorite;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

    public static final String NAME = "WechatFavorite";

    public WechatFavorite(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mm";
    }
}
