package com.dranefen.doctor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.model.LocalConfigModel;
import com.dranefen.doctor.android.util.LocalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.DoctorServer;

/**
 * Starts the app as a launcher does under Robolectric: the manifest's LAUNCHER activity first, then
 * each activity the current screen starts; every screen reached is saved as a picture under
 * target/screens/.
 */
public class AppStart {

	private static int mShots = 0;

	/** The stand-in for the app's server; started before any app class reads its host. */
	private static final DoctorServer sServer;

	static {
		try {
			sServer = DoctorServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stand-in server, as the seed file left it when the test called reset(). */
	public static DoctorServer server() {
		return sServer;
	}

	/** Creates the manifest's LAUNCHER activity, as a tap on the app's icon does. */
	public static Activity launch() throws Exception {
		settle();
		BaseApplication app = BaseApplication.getInstance();
		// The device has its SD card in, as the app's photo and file screens expect.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		return show(main);
	}

	/**
	 * A used device with no one logged in (the seed world again, the app's name saved), then the
	 * launcher, the login screen and the taps a doctor makes: ends on the main tabs as that doctor.
	 */
	public static MainTabActivity logIn(String tel) throws Exception {
		sServer.reset();
		new LocalCache(BaseApplication.getInstance()).setString(LocalConfigModel.KEY_APP_NAME, "掌上肾医医生端");
		BaseApplication.getInstance().onCreate();
		launch();
		Activity login = next(3000);
		((EditText) login.findViewById(R.id.login_et_account)).setText(tel);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		MainTabActivity main = (MainTabActivity) next(5000);
		idle(1000);
		return main;
	}

	/** Taps the main tab at this position, as a user does; answers the tab's screen. */
	public static Activity tab(MainTabActivity main, int position) throws Exception {
		main.getTabWidget().getChildTabViewAt(position).performClick();
		idle(300);
		return main.getCurrentActivity();
	}

	/** The first view under root that shows exactly this text (a button's word, a row's title), or null. */
	public static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Lets the work an earlier run left going (a test before this one, or the app before a restart)
	 * end first: once the server has been quiet a while, the answers it left behind run on the main
	 * looper and their failures are dropped, as they would die with their old process; the screens
	 * they asked for are dropped too.
	 */
	private static void settle() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!sServer.quiet(300) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		while (true) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				break;
			} catch (RuntimeException leftover) {
				System.out.println("dropped leftover work: " + leftover);
			}
		}
		while (shadowOf(BaseApplication.getInstance()).getNextStartedActivity() != null) {
		}
	}

	/** Waits up to timeoutMs for the app to start another activity, then creates and shows it. */
	public static Activity next(long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		Intent intent;
		// Intents for other apps (gallery, camera, browser) are passed over.
		while ((intent = shadowOf(BaseApplication.getInstance()).getNextStartedActivity()) == null
				|| intent.getComponent() == null) {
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

	/** Lets the app's background work and the main looper run for ms milliseconds. */
	public static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Lets the app run until the condition holds, for at most ms milliseconds; tells whether it did. */
	public static boolean until(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(20);
		}
		return true;
	}

	/** The text of the latest toast, once one with this text shows (or whatever shows after 5 s). */
	public static String toast(String expected) throws Exception {
		until(() -> ShadowToast.getLatestToast() != null && expected.equals(toast()), 5000);
		return ShadowToast.getLatestToast() == null ? null : toast();
	}

	/** Starts the app again as a new process would: its memory is gone, its files and settings stay. */
	public static Activity restart() throws Exception {
		BaseApplication.getInstance().mCurrentUser = new CurrentUser();
		BaseApplication.getInstance().onCreate();
		return launch();
	}

	/** The text of the toast the app showed last (its own toast layouts, or a plain one). */
	public static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.title_text)).getText().toString();
	}

	/** The SMS code the stand-in server last logged for this phone number (waits up to 5 s for one). */
	public static String smsCode(String tel) throws Exception {
		String[] code = new String[1];
		until(() -> {
			for (String line : sServer.log()) {
				if (line.startsWith("SMS to " + tel + ":")) {
					code[0] = line.substring(line.length() - 6);
				}
			}
			return code[0] != null;
		}, 5000);
		return code[0];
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
