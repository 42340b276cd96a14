package com.dranefen.doctor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.imageloader.core.DisplayImageOptions;
import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.imageloader.core.assist.ImageScaleType;
import com.imageloader.core.download.ImageDownloader;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;

/**
 * Shows images in an ImageView through ImageLoader, sending the current user's credentials with
 * every load.
 */
public class ImgLoader {
    private static BaseApplication baseApplication = BaseApplication.getInstance();
    /**
     * The path is appended unencoded, followed by an optional "&level=n".
     */
    public static final String FILE_URL_HEADER = ApiModel.URI_BASE+"/api/FileAPI/GetThumbImage?fileName=";
    public static final String IMAGE_URL = ApiModel.URI_BASE+"/api/fileAPI/GetCommonImage?level=2&fileName=";

    /**
     * @param path 图片路径
     * @param v ImageView
     * @param context Context
     * @param level 0、1、2 时附加 level 参数，其它不附加
     */
    public static void setImage(String path, ImageView v, Context context, Integer level) {
        setImage(-1, path, v, 1, context, level);
    }

    /**
     * @param path 图片路径
     * @param v ImageView
     * @param type 1 男 2 女
     * @param context Context
     */
    public static void setImage(String path, ImageView v, Integer type, Context context) {
        // type is unboxed, so null throws. Type 2 shows the female placeholder and uses level 0.
        // Any other value shows the generic placeholder and uses level 2.
        if (type == 2) {
            setImage(-1, path, v, 2, context, 0);
        } else {
            setImage(-1, path, v, -1, context, 2);
        }
    }

    /**
     * @param path 图片路径
     * @param v ImageView
     * @param type 1 男 2 女
     * @param context Context
     * @param level 0、1、2 时附加 level 参数，其它不附加
     */
    public static void setImage(String path, ImageView v, int type, Context context, int level) {
        setImage(-1, path, v, type, context, level);
    }

    /**
     * @param source 1 == file 其它 网络图片
     * @param path 图片路径
     * @param v ImageView
     * @param context Context
     */
    public static void setImage(int source, String path, ImageView v, Context context) {
        setImage(source, path, v, -1, context, -1);
    }

    /**
     * @param source 1 == file 其它 网络图片
     * @param path 图片路径
     * @param v ImageView
     * @param type 1 男 2 女
     * @param context Context
     */
    public static void setImage(int source, String path, ImageView v, int type, Context context) {
        setImage(source, path, v, type, context, 2);
    }

    /**
     * @param source 1 == file 其它 网络图片
     * @param path 图片路径
     * @param v ImageView
     * @param type 1 男 2 女
     * @param context Context
     * @param level 0、1、2 时附加 level 参数，其它不附加
     */
    public static void setImage(int source, String path, ImageView v, int type, Context context, int level) {

        // The failure image follows type: 1 and 2 give the avatars from the doc comment, and any
        // other value gives the generic load-failed picture.
        int failedResId;
        switch (type) {
            case 1:
                failedResId = R.drawable.touxiang_m;
                break;
            case 2:
                failedResId = R.drawable.touxiang_1;
                break;
            default:
                failedResId = R.drawable.ic_picture_loadfailed;
                break;
        }
        String strLevel = "";
        switch (level)
        {
            case 0:
            case 1:
            case 2:
                strLevel = "&level=" + level;
                break;
            default:
                strLevel="";
                break;
        }
        // Paths shorter than 5 characters count as absent and show the failure image without a
        // request.
        if (path == null || path.length() < 5) {
            v.setImageResource(failedResId);
        } else {
            StringBuffer uri = new StringBuffer();

            DisplayImageOptions.Builder db = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_pic)// 加载中使用的图片
                    .showImageForEmptyUri(R.drawable.default_pic)// url为空使用的图片
                    .showImageOnFail(failedResId)// 加载失败使用的图片
                    .resetViewBeforeLoading(true)// 加载前重置ImageView
                    .delayBeforeLoading(0)// 加载前等待时间
                    .considerExifParams(false)// 是否解析图片Exif信息
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置文件缩放比例
                    .bitmapConfig(Bitmap.Config.RGB_565);// 设置图片的解码类型

            // Local files bypass both caches. Network images are cached in memory and on disk.
            switch (source) {
                case 1: // local file
                    uri.append(ImageDownloader.Scheme.FILE.wrap(path));
                    db.cacheInMemory(false).cacheOnDisk(false);// 设置图片内存缓存和硬盘缓存
                    break;
                default:
                    // For example, path "abc.jpg" with level 1 gives URI_BASE +
                    // "/api/FileAPI/GetThumbImage?fileName=abc.jpg&level=1".
                    uri.append(FILE_URL_HEADER).append(path).append(strLevel);
                    db.cacheInMemory(true).cacheOnDisk(true);// 设置图片内存缓存和硬盘缓存
                    break;
            }
            Log.v("获取图片地址: ", uri.toString());
            ImageLoader imageLoader = ImageLoader.getInstance();
           imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            imageLoader.setUser(baseApplication.getCurrentUser().getUSERID(), baseApplication.getCurrentUser().getPASSWORD());
            imageLoader.displayImage(uri.toString(), v, db.build());
        }

    }
}
