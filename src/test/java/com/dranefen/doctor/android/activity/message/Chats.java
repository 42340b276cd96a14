package com.dranefen.doctor.android.activity.message;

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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.model.ApiModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.robolectric.Robolectric;

/** The steps the chat screens' and the pushes' tests share: the chats, what is typed, picked and pushed. */
public class Chats {

	/** Logs in as 王建国 and opens the chat with this patient from the row of the patient tab's all page. */
	public static ChatActivity patient(String row) throws Exception {
		return (ChatActivity) PatientSteps.tap(PatientSteps.detail(row).findViewById(R.id.patient_detail_chat));
	}

	/** Logs in as 王建国 and opens the chat of the group whose row starts with this text: 同行, 圈子, 我的讨论组, the row. */
	public static ChatForGroupActivity group(String start) throws Exception {
		Activity tab = AppStart.tab(AppStart.logIn("13800000001"), 1);
		Activity circle = PatientSteps.tap(tab.findViewById(R.id.community_main_circle_layout));
		ListView groups = (ListView) PatientSteps.tap(circle.findViewById(R.id.community_groups_layout)).findViewById(R.id.doctor_group);
		int[] at = { -1 };
		assertTrue(AppStart.until(() -> {
			for (int i = 0; groups.getAdapter() != null && i < groups.getAdapter().getCount(); i++) {
				TextView name = (TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.patient_chat_item_name);
				if (name != null && name.getText().toString().startsWith(start)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		}, 5000));
		groups.performItemClick(groups.getAdapter().getView(at[0], null, groups), at[0], at[0]);
		return (ChatForGroupActivity) AppStart.next(5000);
	}

	/** The chat's messages. */
	public static ListView list(Activity chat) {
		return (ListView) chat.findViewById(R.id.chat_clv_list);
	}

	/** Types the text and taps 发送; waits until no message shows 发送中 any more. */
	public static void send(Activity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.chat_textditor_eet_editer)).setText(text);
		chat.findViewById(R.id.chat_textditor_btn_send).performClick();
		sent(chat);
	}

	/** Waits until no message of the chat shows 发送中 (the server has answered each). */
	public static void sent(Activity chat) throws Exception {
		AppStart.idle(100);
		AppStart.until(() -> {
			ListView list = list(chat);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (AppStart.findText(list.getAdapter().getView(i, null, list), "发送中") != null) {
					return false;
				}
			}
			return true;
		}, 5000);
	}

	/** Taps the header's back arrow; the system then closes the screen (pause, stop, destroy). */
	public static void back(Activity screen) throws Exception {
		screen.findViewById(R.id.header_left_btn).performClick();
		assertTrue(screen.isFinishing());
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(screen);
		system.callActivityOnStop(screen);
		system.callActivityOnDestroy(screen);
		AppStart.idle(100);
	}

	/** A push of this type from (MFROM) to the doctor logged in, as the Getui SDK delivers it; extra fields go in Data. */
	public static void push(int type, String mid, String from, String name, String extra) throws Exception {
		push(type, mid, from, name, extra, 2);
	}

	/** The same, with the answer (ISPROMISE) it carries: 1 yes, 0 no. */
	public static void push(int type, String mid, String from, String name, String extra, int promise) throws Exception {
		PatientSteps.push("{\"ISPROMISE\":" + promise + ",\"Data\":{\"MID\":\"" + mid + "\",\"MTYPE\":" + type + ",\"MFROM\":\"" + from
				+ "\",\"MTO\":\"" + BaseApplication.getInstance().mCurrentUser.getUSERID() + "\",\"CDATE\":" + (System.currentTimeMillis() / 1000 + 28800) + ",\"FROMUSERNAME\":\"" + name
				+ "\",\"FROMPIC\":\"\"" + (extra.isEmpty() ? "" : "," + extra) + "}}");
	}

	/** Whether the chat shows a message with this text (waits up to 5 s for it). */
	public static boolean shows(Activity chat, String text) throws Exception {
		return PatientSteps.row(list(chat), text) >= 0;
	}

	/** How many lines the stand-in server has logged that start with this text. */
	public static long lines(String start) {
		return AppStart.server().log().stream().filter(line -> line.startsWith(start)).count();
	}

	/** Whether the stand-in server logs more lines starting with this text than so many, once it does (up to 5 s). */
	public static boolean logged(String start, long before) throws Exception {
		return AppStart.until(() -> lines(start) > before, 5000);
	}

	/** Taps "+" and then the panel's item at this position (camera, album, ...). */
	public static void plus(Activity chat, int position) throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
		View panel = chat.findViewById(chat instanceof ChatActivity ? R.id.chat_plus : R.id.chat_plus_group);
		GridView items = PatientSteps.first(panel, GridView.class);
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		AppStart.idle(100);
	}

	/** Answers the app the chat handed over to (gallery, camera, chooser) as that app does. */
	public static void answer(Activity chat, String action, Intent data) throws Exception {
		Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
		Intent asked = Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
		assertTrue(asked.getAction(), action.equals(asked.getAction()));
		shadowOf(chat).receiveResult(started, Activity.RESULT_OK, data);
		AppStart.idle(100);
	}

	/** Picks this photo in the gallery the chat opened. */
	public static void gallery(Activity chat, File photo) throws Exception {
		answer(chat, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/" + Uri.encode(photo.getPath()))));
	}

	/** Takes a photo with the camera the chat opened: the camera writes it where the chat asked. */
	public static void camera(Activity chat) throws Exception {
		Intent take = shadowOf(chat).peekNextStartedActivityForResult().intent;
		photo(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		answer(chat, MediaStore.ACTION_IMAGE_CAPTURE, null);
	}

	/** Chooses this file in the file chooser the chat opened. */
	public static void choose(Activity chat, File file) throws Exception {
		answer(chat, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(file)));
	}

	/** A small picture on the device. */
	public static File photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		return Files.write(file.toPath(), png()).toFile();
	}

	/** A file on the device's card with this text in it. */
	public static File file(String name, String text) throws Exception {
		File file = new File(BaseApplication.getInstance().getExternalFilesDir(null), name);
		return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/** What the stand-in server answers this seed doctor's own phone for a GET of the endpoint. */
	public static String world(String tel, String endpoint) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ApiModel.URI_BASE + "/api/" + endpoint).openConnection();
		http.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((tel + ":123456").getBytes(StandardCharsets.UTF_8)));
		InputStream in = http.getInputStream();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return body;
	}

	/** Another doctor's phone uploads these bytes as a file; answers the name the server keeps it under. */
	public static String upload(String tel, String name, byte[] content) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ApiModel.URI_UPLOADFILE).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((tel + ":123456").getBytes(StandardCharsets.UTF_8)));
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream out = http.getOutputStream();
		out.write(("--b0\r\nContent-Disposition: form-data; name=\"data\"; filename=\"" + name + "\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		out.write(content);
		out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
		InputStream in = http.getInputStream();
		String names = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return names.substring(2, names.length() - 2);
	}

	/** A small picture's bytes. */
	public static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The device's media store: a picture's "_data" is the path its Uri names. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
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

		/** A file handed to the camera is scanned in under its own path. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}
}
