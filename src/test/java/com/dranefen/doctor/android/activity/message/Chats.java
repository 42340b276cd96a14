package com.dranefen.doctor.android.activity.message;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Device;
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

/** The steps the chat screens' and the pushes' tests share: the chats, what is typed, picked and pushed. */
public class Chats {

	/** Logs in as 王建国 and opens the chat with this patient from the row of the patient tab's all page. */
	public static ChatActivity patient(String row) throws Exception {
		return (ChatActivity) AppStart.tap(PatientSteps.detail(row).findViewById(R.id.patient_detail_chat));
	}

	/** Logs in as 王建国 and opens the chat of the group whose row starts with this text: 同行, 圈子, 我的讨论组, the row. */
	public static ChatForGroupActivity group(String start) throws Exception {
		Activity tab = AppStart.tab(AppStart.logIn("13800000001"), 1);
		Activity circle = AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		ListView groups = (ListView) AppStart.tap(circle.findViewById(R.id.community_groups_layout)).findViewById(R.id.doctor_group);
		// An array lets the lambda record the index, because captured locals must be effectively
		// final.
		int[] at = { -1 };
		assertTrue(AppStart.until(() -> {
			// The adapter may still be null, or the rows not yet loaded, while the list loads.
			// Each check builds fresh row views instead of reading the rows on screen.
			for (int i = 0; groups.getAdapter() != null && i < groups.getAdapter().getCount(); i++) {
				TextView name = (TextView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.patient_chat_item_name);
				if (name != null && name.getText().toString().startsWith(start)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		}, 5000));
		// The position is passed as the id too. `next` then picks up the activity this click
		// starts.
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
		// A short idle lets the send start, so 发送中 has appeared before the check begins.
		AppStart.idle(100);
		AppStart.until(() -> {
			ListView list = list(chat);
			// Every row is rebuilt from the adapter, so rows scrolled off screen are checked as
			// well.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (AppStart.findText(list.getAdapter().getView(i, null, list), "发送中") != null) {
					return false;
				}
			}
			return true;
		}, 5000);
	}

	/** A push of this type from (MFROM) to the doctor logged in, as the Getui SDK delivers it; extra fields go in Data. */
	public static void push(int type, String mid, String from, String name, String extra) throws Exception {
		push(type, mid, from, name, extra, 2);
	}

	/** The same, with the answer (ISPROMISE) it carries: 1 yes, 0 no. */
	public static void push(int type, String mid, String from, String name, String extra, int promise) throws Exception {
		// The JSON is built by concatenation, so from, name and mid must not contain quotes. MTO
		// is the logged-in user's id.
		AppStart.push("{\"ISPROMISE\":" + promise + ",\"Data\":{\"MID\":\"" + mid + "\",\"MTYPE\":" + type + ",\"MFROM\":\"" + from
				+ "\",\"MTO\":\"" + BaseApplication.getInstance().mCurrentUser.getUSERID() + "\",\"CDATE\":" + (System.currentTimeMillis() / 1000 + 28800) + ",\"FROMUSERNAME\":\"" + name
				+ "\",\"FROMPIC\":\"\"" + (extra.isEmpty() ? "" : "," + extra) + "}}");
	}

	/** Whether the chat shows a message with this text (waits up to 5 s for it). */
	public static boolean shows(Activity chat, String text) throws Exception {
		return AppStart.row(list(chat), text) >= 0;
	}

	/** How many lines the stand-in server has logged that start with this text. */
	public static long lines(String start) {
		// Counts whole log lines by prefix, so "message 13 from 101 to group 402" also matches
		// lines that go on past it.
		return AppStart.server().log().stream().filter(line -> line.startsWith(start)).count();
	}

	/** Whether the stand-in server logs more lines starting with this text than so many, once it does (up to 5 s). */
	public static boolean logged(String start, long before) throws Exception {
		return AppStart.until(() -> lines(start) > before, 5000);
	}

	/** Taps "+" and then the panel's item at this position (camera, album, ...). */
	public static void plus(Activity chat, int position) throws Exception {
		Device.media();
		chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
		// The patient chat and the group chat use different panels for the same "+".
		View panel = chat.findViewById(chat instanceof ChatActivity ? R.id.chat_plus : R.id.chat_plus_group);
		// The panel's items live in its first GridView.
		GridView items = AppStart.first(panel, GridView.class);
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		AppStart.idle(100);
	}

	/** Chooses this file in the file chooser the chat opened. */
	public static void choose(Activity chat, File file) throws Exception {
		// Answers the ACTION_GET_CONTENT intent the chat started with a file: URI.
		Device.answer(chat, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(file)));
	}

	/** A file on the device's card with this text in it. */
	public static File file(String name, String text) throws Exception {
		// The file goes to the app's external files directory and overwrites any file of the same
		// name.
		File file = new File(BaseApplication.getInstance().getExternalFilesDir(null), name);
		return Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/** What the stand-in server answers this seed doctor's own phone for a GET of the endpoint. */
	public static String world(String tel, String endpoint) throws Exception {
		return AppStart.phone(tel, "123456", endpoint, null);
	}

	/** Another doctor's phone uploads these bytes as a file; answers the name the server keeps it under. */
	public static String upload(String tel, String name, byte[] content) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(ApiModel.URI_UPLOADFILE).openConnection();
		http.setDoOutput(true);
		// HTTP Basic auth: base64 of "tel:password" in UTF-8.
		http.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((tel + ":123456").getBytes(StandardCharsets.UTF_8)));
		// The boundary b0 must match the "--b0" lines written below. Each part header ends with a
		// blank CRLF line.
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		OutputStream out = http.getOutputStream();
		out.write(("--b0\r\nContent-Disposition: form-data; name=\"data\"; filename=\"" + name + "\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		out.write(content);
		// The closing boundary has two extra dashes and ends the body.
		out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
		InputStream in = http.getInputStream();
		String names = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// Drops two characters at each end of the answer, so an answer of the form ["name"] yields
		// name.
		return names.substring(2, names.length() - 2);
	}

	/** A small picture's bytes. */
	public static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40×30 ARGB bitmap. PNG is lossless, so the quality of 100 has no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
