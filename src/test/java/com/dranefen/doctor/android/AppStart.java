package com.dranefen.doctor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Starts the app as a launcher does under Robolectric: the manifest's LAUNCHER activity first, then
 * each activity the current screen starts; every screen reached is saved as a picture under
 * target/screens/.
 */
public class AppStart {

	private static int mShots = 0;

	/** Creates the manifest's LAUNCHER activity, as a tap on the app's icon does. */
	public static Activity launch() throws Exception {
		BaseApplication app = BaseApplication.getInstance();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		return show(main);
	}

	/** Waits up to timeoutMs for the app to start another activity, then creates and shows it. */
	public static Activity next(long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		Intent intent;
		while ((intent = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				return null;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return show(intent);
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shot(activity);
		return activity;
	}

	/** Saves what the activity shows as target/screens/NN-Name.png. */
	public static File shot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++mShots, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
