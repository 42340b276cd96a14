package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.CropPhotoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The steps the 我的 tab's tests share: logging in to the tab, its header, photos, gestures, reading the server's world. */
class MeTab {

	/** Logs in as that seed doctor from the launcher and taps the 我的 tab. */
	static UserCenterActivity open(String tel) throws Exception {
		// Tab 4 is 我的. The cast fails if the tab order changes.
		return (UserCenterActivity) AppStart.tab(AppStart.logIn(tel), 4);
	}

	/** The header's right button (编辑, 保存, 提交, the badge). */
	static TextView headerRight(Activity screen) {
		return (TextView) screen.findViewById(R.id.header_right_btn);
	}

	/** Taps the view that opens the picture dialog and picks the gallery (0) or the camera (1). */
	static void photoFrom(Activity screen, int id, int from) throws Exception {
		Device.media();
		screen.findViewById(id).performClick();
		AppStart.pick(from);
	}

	/** Lets the crop screen the app opened do its work and hands its answer back to the screen. */
	static void crop(Activity screen) throws Exception {
		// Takes the request the screen started, so the crop result can be delivered back under
		// that same intent.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity crop = AppStart.next(3000);
		assertTrue(crop instanceof CropPhotoActivity);
		// Delivers the crop screen's result code and intent back, as the system would on return.
		shadowOf(screen).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** Whether the middle of what the image view shows has about this colour (a JPEG's colours shift a little). */
	static boolean shows(ImageView view, int color) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Sums the three channel differences, and anything under 30 passes. For example, a shown
		// (250, 3, 4) against pure red (255, 0, 0) gives 5 + 3 + 4 = 12.
		int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
				+ Math.abs(Color.blue(shown) - Color.blue(color)) < 30;
	}

	/** Drags the list up by a screen, as a finger does to scroll to its end. */
	static void swipeUp(View list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down at y 400, then twelve moves 30 px and 16 ms apart up to y 40, then up one second
		// after the down. That makes a 360 px drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 12; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 400 - i * 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 40, 0));
		// Gives the list's scroll handling time to run before the caller checks it.
		AppStart.idle(100);
	}

	/** The doctor as the stand-in server keeps it now (asked as that doctor, as another device would), or null. */
	static JsonObject server(String account, String password) throws Exception {
		JsonElement me = call(account, password, "GetCurrentUserInfo", null);
		// A null body gives null instead of a parse error.
		return me == null ? null : me.getAsJsonObject();
	}

	/** Calls the stand-in server as that doctor (from outside the app); answers the JSON it sends back, or null. */
	static JsonElement call(String account, String password, String endpoint, String json) throws Exception {
		// Endpoints sit under UserInfoAPI/. Callers pass null for json when there is no request
		// body.
		String body = AppStart.phone(account, password, "UserInfoAPI/" + endpoint, json);
		return body == null ? null : JsonParser.parseString(body);
	}
}
