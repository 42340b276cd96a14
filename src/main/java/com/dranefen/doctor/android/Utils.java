/*
 * Loads images into ImageView widgets through the bundled image loader. Each overload fills in
 * default arguments and forwards to the six-argument setImage. That method picks a failure
 * drawable from the avatar flag and builds an optional level query suffix. It then either wraps a
 * local path as a file URI with caching off, or appends the path to the thumbnail endpoint with
 * memory and disk caching on. Before each load the loader receives the current user's ID and
 * password from the application singleton.
 */
package com.dranefen.doctor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.imageloader.core.DisplayImageOptions;
import com.imageloader.core.ImageLoader;
import com.imageloader.core.ImageLoaderConfiguration;
import com.imageloader.core.assist.ImageScaleType;
import com.imageloader.core.download.ImageDownloader;
import com.dranefen.doctor.android.model.ApiModel;

/**
 * 类描述:   工具类
 */
public class Utils {
    /**
     * Captured once, when the class is first initialized; every later load reads mCurrentUser from
     * this same instance.
     */
    private static BaseApplication baseApplication = BaseApplication.getInstance();

    /**
     * A network URL is this prefix, then the file name, then the level suffix. For example,
     * "abc.jpg" with level 1 gives ...GetThumbImage?fileName=abc.jpg&level=1.
     */
    public static final String FILE_URL_HEADER = ApiModel.URI_BASE + "FileAPI/GetThumbImage?fileName=";

    /**
     * 加载图片
     */
    public static void setImage(String fileName, ImageView imageView, Context context,Integer level) {
        // Always loads from the network and uses the avatar failure image, with the caller's
        // level.
        setImage(-1, fileName, imageView, 1, context,level);
    }

    /**
     * When i is 2, the avatar failure image and level 0 are used. Any other value gives the
     * generic failure image and level 2.
     */
    public static void setImage(String fileName, ImageView imageView, Integer i, Context context) {
        if (i == 2) {
            setImage(-1, fileName, imageView, 2, context,0);
        } else {
            setImage(-1, fileName, imageView, -1, context,2);
        }
    }

    public static void setImage(String fileName, ImageView imageView, int loadPicType, Context context,int level) {
        setImage(-1, fileName, imageView, loadPicType, context,level);
    }

    /**
     * A level of -1 adds no level suffix, and -1 for the avatar flag selects the generic failure
     * image.
     */
    public static void setImage(int type, String filePath, ImageView imageView, Context context) {
        setImage(type, filePath, imageView, -1, context,-1);
    }

    public static void setImage(int type, String filePath, ImageView imageView, int loadPicType, Context context) {
        // The type argument is passed on, so 1 loads a local file and any other value loads
        // from the network.
        setImage(type, filePath, imageView, loadPicType, context,2);
    }

    /**
     * 加载图片
     *
     * @param type             图片来源类型 本地1，其他为网络
     * @param filePath         路径
     * @param imageView        控件
     * @param isSetLoadingPics 是否为用户头像
     * @param context
     */
    public static void setImage(int type, String filePath, ImageView imageView, int isSetLoadingPics, Context context,int level) {
        int errorPic = 0;// 加载失败图片
        // Flags 1 and 2 both choose the same avatar drawable, and every other value chooses the
        // generic failure picture.
        switch (isSetLoadingPics) {

            case 1:
                errorPic = R.drawable.touxiang_1;
                break;
            case 2:
                errorPic = R.drawable.touxiang_1;
                break;

            default:
                errorPic = R.drawable.ic_picture_loadfailed;
                break;

        }
        String strleve="";
        // Only levels 0, 1 and 2 add "&level=N"; a value such as -1 or 3 leaves the URL without a
        // level.
        switch (level)
        {
            case 0:
            case 1:
            case 2:
                strleve="&level="+level;
                break;
            default:
                break;
        }
        // A null path, or one shorter than five characters, skips the loader and shows the failure
        // drawable right away.
        if (filePath != null && filePath.length() >= 5) {
            StringBuffer uri = new StringBuffer();//图片地址
            DisplayImageOptions.Builder db = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.touxiang_1)
                    .showImageForEmptyUri(errorPic)
                    .showImageOnFail(errorPic)
                    .resetViewBeforeLoading(true)
                    .delayBeforeLoading(0)
                    .considerExifParams(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565);// 解释类型
            switch (type) {
                case 1:
                    // A local path gets the loader's file scheme, and both caches are turned off
                    // for it.
                    uri.append(ImageDownloader.Scheme.FILE.wrap(filePath));//首次添加方式判断 1 为手机本地
                    db.cacheInMemory(false);
                    db.cacheOnDisk(false);
                    break;
                default:
                    uri.append(FILE_URL_HEADER).append(filePath).append(strleve);
                    db.cacheInMemory(true);
                    db.cacheOnDisk(true);
                    break;
            }
            Log.v("获取图片地址: ", uri.toString());
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is initialized with a default configuration from this context on every
            // call, before the display request.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            // The current user must already be set, because its ID and password are read here for
            // every load.
            imageLoader.setUser(baseApplication.mCurrentUser.getUSERID(), baseApplication.mCurrentUser.getPASSWORD());
            imageLoader.displayImage(uri.toString(), imageView, db.build());   //用ImaLoader 加载图片
        } else {
            // This shows the failure drawable at once, without going through the loader.
            imageView.setImageResource(errorPic);
        }
    }

}
