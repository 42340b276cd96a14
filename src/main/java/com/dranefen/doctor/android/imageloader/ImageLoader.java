/*
 * DisplayImage first records in a shared weak map which cache key each view now wants, then serves
 * a cache hit at once or queues the load on a three-thread pool. The worker posts its bitmap to
 * the main looper, where it is applied only if the view still wants that same key. Clearing the
 * entry for an empty name makes any load still in flight for that view skip it.
 */
package com.dranefen.doctor.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.PhotoUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按文件名异步加载图片(本地 PATH_FILE 下的文件,否则服务器的缩略图接口),做圆角后放进内存缓存
 * 缓存、线程池与"控件当前要显示哪张图"的记录由所有实例共用
 */
public class ImageLoader {

	/**
	 * The capacity is one eighth of the max heap in bytes, and sizeOf counts each bitmap as row
	 * bytes times height, so e.g. a 256 MB heap holds about 32 MB of bitmaps.
	 */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Weak keys let an entry disappear once its view is no longer referenced elsewhere, so
	 * recycled or destroyed views are not held here.
	 */
	private static final Map<ImageView, String> sImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Handler bound to the main looper, so views are only touched on the UI thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private int mRadius;// 圆角半径(像素)
	private int mType;// 缩略图级别 0、1、2

	public ImageLoader(Context context, int radius, int type) {
		mRadius = radius;
		mType = type;
	}

	/**
	 * @param fileName 服务器文件名,为空时不加载(控件保留调用者设的默认图)
	 * @param isBusy 列表滑动中:只从缓存取,不去下载
	 * @param width 图片最大宽(像素)
	 * @param height 图片最大高(像素)
	 */
	public void DisplayImage(final String fileName, final ImageView imageView, boolean isBusy,
			final int width, final int height) {
		if (fileName == null || fileName.length() == 0) {
			sImageViews.remove(imageView);
			return;
		}
		// The key covers every input that changes the output bitmap, e.g. "a.jpg_1_8_200x200", so
		// the same file at another size, level or radius is cached separately.
		final String key = fileName + "_" + mType + "_" + mRadius + "_" + width + "x" + height;
		sImageViews.put(imageView, key);
		Bitmap bitmap = sMemoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// While busy, a miss leaves the view as it is, but the key is already recorded, so a later
		// call once scrolling stops will load and apply it.
		if (isBusy) {
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 本地 PATH_FILE 下有这个文件(如刚选的、未上传的照片)时先用它
				Bitmap b = PhotoUtils.getBitmapFromFile(BaseApplication.getInstance().PATH_FILE + fileName);
				if (b == null) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("fileName", fileName);
					data.put("level", String.valueOf(mType));
					b = new ApiModel().GetThumbImage(data);
				}
				// A failed load caches nothing, so the next DisplayImage for this key tries again.
				if (b != null) {
					b = scale(b, width, height);
					if (mRadius > 0) {
						b = PhotoUtils.toRoundCorner(b, mRadius);
					}
					sMemoryCache.put(key, b);
				}
				final Bitmap result = b;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// 控件已被复用去显示别的图时不再设置
						if (result != null && key.equals(sImageViews.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 按比例缩小到不超过 width x height
	 */
	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		// The smaller scale factor keeps both sides within bounds; e.g. 800x600 into 200x200 gives
		// min(0.25, 0.333) = 0.25, i.e. 200x150.
		float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// A ratio of 1 or more means the image already fits, so nothing is enlarged. A ratio of 0
		// or below comes from a non-positive bound and leaves the bitmap unchanged.
		if (ratio >= 1 || ratio <= 0) {
			return bitmap;
		}
		// Math.max(1, …) keeps each side at least one pixel for very thin images.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
				Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
	}
}
