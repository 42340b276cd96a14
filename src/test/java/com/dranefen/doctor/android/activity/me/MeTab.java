package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.CropPhotoActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The steps the 我的 tab's tests share: logging in to the tab, tapping rows, reading the server's world. */
class MeTab {

	/** Logs in as that seed doctor from the launcher and taps the 我的 tab. */
	static UserCenterActivity open(String tel) throws Exception {
		return (UserCenterActivity) AppStart.tab(AppStart.logIn(tel), 4);
	}

	/** Taps the header's back arrow; the system then closes the screen (pause, stop, destroy) as the one below shows again. */
	static void back(Activity screen) throws Exception {
		screen.findViewById(R.id.header_left_btn).performClick();
		assertTrue(screen.isFinishing());
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnStop(screen);
		system.callActivityOnDestroy(screen);
		AppStart.idle(100);
	}

	/** Lets this much time pass on the main thread's clock (for what a screen posts to run later). */
	static void later(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		AppStart.idle(50);
	}

	/** Taps the view with this id and answers the screen it opens. */
	static Activity tap(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return AppStart.next(3000);
	}

	/** Taps the row that shows this text (the row is the text's clickable parent) and answers the screen it opens. */
	static Activity row(Activity screen, String text) throws Exception {
		View view = AppStart.findText(screen.getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return AppStart.next(3000);
	}

	/** The text a TextView of the screen shows. */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The header's right button (编辑, 保存, 提交, the badge). */
	static TextView headerRight(Activity screen) {
		return (TextView) screen.findViewById(R.id.header_right_btn);
	}

	/** Taps the button of the dialog showing now that reads this text (保存, 确定, 放弃). */
	static void answer(String button) throws Exception {
		View view = AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppStart.idle(100);
	}

	/** Picks the item at this position in the list dialog showing now. */
	static void pick(int position) throws Exception {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		list.performItemClick(list.getChildAt(position), position, position);
		AppStart.idle(200);
	}

	/** A small photo of one colour, as a gallery or camera leaves it on the device. */
	static File photo(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Pulls the frame down from its top, as a finger does to refresh it. */
	static void pull(View frame) throws Exception {
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 12; i++) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 20 + i * 30, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 380, 0));
	}

	/**
	 * The device's media store: a picture's "_data" is the file path its Uri names, and a file handed
	 * to the camera is scanned in under its own path.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the view that opens the picture dialog and picks the gallery (0) or the camera (1). */
	static void photoFrom(Activity screen, int id, int from) throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		screen.findViewById(id).performClick();
		pick(from);
	}

	/** Answers the gallery the screen opened with this photo, as the device's gallery does. */
	static void gallery(Activity screen, File photo) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/" + Uri.encode(photo.getPath()))));
	}

	/** Answers the camera the screen opened: the photo is taken into the file the camera was given. */
	static void camera(Activity screen, int color) throws Exception {
		Intent take = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		photo(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		shadowOf(screen).receiveResult(take, Activity.RESULT_OK, null);
	}

	/** Lets the crop screen the app opened do its work and hands its answer back to the screen. */
	static void crop(Activity screen) throws Exception {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity crop = AppStart.next(3000);
		assertTrue(crop instanceof CropPhotoActivity);
		shadowOf(screen).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Whether the middle of what the image view shows has about this colour (a JPEG's colours shift a little). */
	static boolean shows(ImageView view, int color) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
				+ Math.abs(Color.blue(shown) - Color.blue(color)) < 30;
	}

	/** Drags the list up by a screen, as a finger does to scroll to its end. */
	static void swipeUp(View list) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 12; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 400 - i * 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 40, 0));
		AppStart.idle(100);
	}

	/** The doctor as the stand-in server keeps it now (asked as that doctor, as another device would), or null. */
	static JsonObject server(String account, String password) throws Exception {
		JsonElement me = call(account, password, "GetCurrentUserInfo", null);
		return me == null ? null : me.getAsJsonObject();
	}

	/** Calls the stand-in server as that doctor (from outside the app); answers the JSON it sends back, or null. */
	static JsonElement call(String account, String password, String endpoint, String json) throws Exception {
		// the app's own address of the server (each Robolectric sandbox runs its own stand-in)
		URL url = new URL(ApiModel.URI_BASE + "/api/UserInfoAPI/" + endpoint);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((account + ":" + password).getBytes(StandardCharsets.UTF_8)));
		if (json != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json");
			http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		if (http.getResponseCode() != 200) {
			return null;
		}
		InputStream in = http.getInputStream();
		try {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}
}
