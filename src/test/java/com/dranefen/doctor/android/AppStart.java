package com.dranefen.doctor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.getui.PushReceiver;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.LocalConfigModel;
import com.dranefen.doctor.android.util.LocalCache;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.DoctorServer;

/**
 * Starts the app as a launcher does under Robolectric: the manifest's LAUNCHER activity first, then
 * each activity the current screen starts; every screen reached is saved as a picture under
 * target/screens/.
 */
public class AppStart {

	/**
	 * Counts shots over the whole run, so file names sort in the order the screens were taken.
	 */
	private static int mShots = 0;

	/** The stand-in for the app's server; started before any app class reads its host. */
	private static final DoctorServer sServer;

	static {
		// If the server fails to start, class initialisation fails, and every test that touches
		// AppStart fails with it.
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
		// Drains earlier runs' work and started activities first, so none of them is taken for the
		// launcher's.
		settle();
		BaseApplication app = BaseApplication.getInstance();
		// The device has its SD card in, as the app's photo and file screens expect.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first LAUNCHER match; with none, get(0) throws.
		main.setClassName(app, found.get(0).activityInfo.name);
		return show(main);
	}

	/**
	 * A used device with no one logged in (the seed world again, the app's name saved), then the
	 * launcher: answers the login screen it opens.
	 */
	public static Activity loginScreen() throws Exception {
		// Resets the server and saves the setting before onCreate runs again, so the app's
		// start-up reads them.
		sServer.reset();
		new LocalCache(BaseApplication.getInstance()).setString(LocalConfigModel.KEY_APP_NAME, "掌上肾医医生端");
		BaseApplication.getInstance().onCreate();
		launch();
		// Null if the launcher starts nothing within 3 s.
		return next(3000);
	}

	/**
	 * The login screen of a used device with no one logged in, and the taps a doctor makes: ends on
	 * the main tabs as that doctor.
	 */
	public static MainTabActivity logIn(String tel) throws Exception {
		Activity login = loginScreen();
		((EditText) login.findViewById(R.id.login_et_account)).setText(tel);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// Null if the login starts no screen within 5 s; a screen of another kind fails the cast.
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
		return first(root, TextView.class, view -> text.equals(view.getText().toString()));
	}

	/** The first view under root whose text starts with this one (a label with its value after it), or null. */
	public static View findStart(View root, String start) {
		return first(root, TextView.class, view -> view.getText().toString().startsWith(start));
	}

	/** The first view of this kind under root (depth first), or null. */
	public static <T extends View> T first(View root, Class<T> kind) {
		return first(root, kind, view -> true);
	}

	/** The first view of this kind under root (depth first) that passes the test, or null. */
	public static <T extends View> T first(View root, Class<T> kind, Predicate<T> test) {
		// The root itself is tested before its children (pre-order).
		if (kind.isInstance(root) && test.test(kind.cast(root))) {
			return kind.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), kind, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text a TextView under root shows. */
	public static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** Taps the view; answers the screen it opens. */
	public static Activity tap(View view) throws Exception {
		assertNotNull(view);
		view.performClick();
		return next(5000);
	}

	/** Taps the row of the screen that shows this text (the text's clickable parent); answers the screen it opens, if any. */
	public static Activity tapRow(Activity screen, String text) throws Exception {
		View view = findText(screen.getWindow().getDecorView(), text);
		// Walks up to the first clickable ancestor, since a label's own view has no click
		// listener.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return next(3000);
	}

	/** Taps the item with this text in the latest pop-up menu; answers the screen it opens. */
	public static Activity menu(String item) throws Exception {
		PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
		return tap(findText(popup.getContentView(), item));
	}

	/** Taps the button with this word (or its clickable parent) in the latest dialog. */
	public static void dialog(String word) throws Exception {
		View button = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
		assertNotNull("no " + word, button);
		while (!button.isClickable()) {
			button = (View) button.getParent();
		}
		button.performClick();
		idle(100);
	}

	/** Picks the item at this position in the list dialog showing now. */
	public static void pick(int position) throws Exception {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		// getChildAt counts from the first visible row, so this matches position only while the
		// list is scrolled to its top.
		list.performItemClick(list.getChildAt(position), position, position);
		idle(200);
	}

	/** How many rows the list shows (its header and footer views left out). */
	public static int rows(ListView list) {
		// The adapter's count includes header and footer views when the list has any.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The position of the first row of the list that shows this text, once it shows (-1 after 5 s). */
	public static int row(ListView list, String text) throws Exception {
		int[] found = { -1 };
		until(() -> {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row is built fresh, so rows off screen are found too; positions include
				// headers.
				if (findText(adapter.getView(i, null, list), text) != null) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 5000);
		return found[0];
	}

	/** The row with this text as the list builds it (its buttons work). */
	public static View rowView(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row with this text, as a finger on the list does; answers the screen it opens. */
	public static Activity tapRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return next(5000);
	}

	/** Long-presses the row with this text. */
	public static void pressRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
				list.getAdapter().getItemId(i));
		idle(100);
	}

	/** Pulls the view down from its top, as a finger does to refresh it. */
	public static void pull(View frame) throws Exception {
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Twelve moves 30 px apart, 16 ms apart: the finger goes from y=20 down to y=380 over 220
		// ms.
		for (int i = 1; i <= 12; i++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 20 + i * 30, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 380, 0));
	}

	/** The screen comes to the front again, as when the one it started closes. */
	public static void resume(Activity activity) throws Exception {
		// Uses the activity thread's instrumentation, which the activity belongs to.
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
		idle(100);
	}

	/** Taps the header's back arrow; the system then closes the screen (pause, stop, destroy) as the one below shows again. */
	public static void back(Activity screen) throws Exception {
		screen.findViewById(R.id.header_left_btn).performClick();
		assertTrue(screen.isFinishing());
		// Pause, stop and destroy run in the order the system uses when it closes a screen.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnStop(screen);
		system.callActivityOnDestroy(screen);
		idle(100);
	}

	/** A push as the Getui SDK delivers it to the app's receiver: action 10001 with the PushMsg JSON. */
	public static void push(String pushMsgJson) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putByteArray("payload", pushMsgJson.getBytes("UTF-8"));
		Intent intent = new Intent(BaseApplication.getInstance(), PushReceiver.class).putExtras(bundle);
		new PushReceiver().onReceive(BaseApplication.getInstance(), intent);
		idle(200);
	}

	/**
	 * What a doctor's own phone (another device than the app's) gets from the stand-in server for this
	 * path after /api/: a GET when json is null, else a POST of json; answers the body, or null when
	 * the server refuses.
	 */
	public static String phone(String account, String password, String path, String json) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ApiModel.URI_BASE + "/api/" + path).openConnection();
		// Basic auth: "account:password" in UTF-8, then Base64.
		http.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8)));
		if (json != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json");
			http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		try {
			// Any status other than 200 answers null; the error body is not read.
			return http.getResponseCode() != 200 ? null
					: new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			http.disconnect();
		}
	}

	/**
	 * Lets the work an earlier run left going (a test before this one, or the app before a restart)
	 * end first: once the server has been quiet a while, the answers it left behind run on the main
	 * looper and their failures are dropped, as they would die with their old process; the screens
	 * they asked for are dropped too.
	 */
	private static void settle() throws Exception {
		leftovers();
		// Discards every queued started-activity intent.
		while (shadowOf(BaseApplication.getInstance()).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Waits for the server to be quiet, then runs what the app's background work left on the main
	 * looper, dropping its failures. {@link SettleBetweenTests} calls it before each test's set-up.
	 */
	public static void leftovers() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Gives up after 5 s and goes on even while the server is busy.
		while (!sServer.quiet(300) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// idle() stops at the first task that throws; the loop runs it again until a pass
		// completes, logging and dropping each failure.
		while (Looper.getMainLooper() != null) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				break;
			} catch (RuntimeException leftover) {
				System.out.println("dropped leftover work: " + leftover);
			}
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
			// Runs the main looper between polls, so posted startActivity calls get made.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return show(intent);
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume to visible.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shot(activity);
		return activity;
	}

	/**
	 * Lets the app's background work and the main looper run for ms milliseconds; the looper's clock
	 * goes on by the time that passes, so what the app posts to run later runs as on a device.
	 */
	public static void idle(long ms) throws Exception {
		long start = System.currentTimeMillis();
		long passed = 0;
		while (true) {
			long now = System.currentTimeMillis() - start;
			// Moves the looper's clock by the real time passed, so delays posted by the app line
			// up with the time its background threads really took. It always runs at least ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - passed));
			passed = now;
			if (passed >= ms) {
				return;
			}
			Thread.sleep(20);
		}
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
		// Answers the latest toast even when it does not match, and null if none showed.
		return ShadowToast.getLatestToast() == null ? null : toast();
	}

	/** Starts the app again as a new process would: its memory is gone, its files and settings stay. */
	public static Activity restart() throws Exception {
		// Only the current user is cleared from memory; files and settings stay for onCreate to
		// read.
		BaseApplication.getInstance().mCurrentUser = new CurrentUser();
		BaseApplication.getInstance().onCreate();
		return launch();
	}

	/** The text of the toast the app showed last (its own toast layouts, or a plain one). */
	public static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		// The view is null when the toast was made from text alone.
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.title_text)).getText().toString();
	}

	/** The SMS code the stand-in server last logged for this phone number (waits up to 5 s for one). */
	public static String smsCode(String tel) throws Exception {
		String[] code = new String[1];
		until(() -> {
			for (String line : sServer.log()) {
				if (line.startsWith("SMS to " + tel + ":")) {
					// The code is the last six characters of the line; a later matching line
					// overwrites an earlier one, so the newest code wins.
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
		// Before the first layout the root is 0 wide, so it is measured and laid out at 480x800
		// for the picture.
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
		// Names run 01-Name.png, 02-Name.png and so on.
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
