package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.photoselector.model.PhotoModel;

import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

/** The steps the discovery tab's tests share: the tab, taps, rows, results and another doctor's phone. */
class Discovery {

	/** Logs in as this seed doctor and opens the discovery (发现) tab, once its questions have come. */
	static DiscoveryMainActivity tab(String tel) throws Exception {
		DiscoveryMainActivity tab = (DiscoveryMainActivity) AppStart.tab(AppStart.logIn(tel), 2);
		// its first pull-to-refresh, posted as it opens, runs now and ends before the test goes on
		later(300);
		PtrFrameLayout refresh = (PtrFrameLayout) tab.findViewById(R.id.load_more_list_view_ptr_frame);
		assertTrue(AppStart.until(() -> {
			later(20);
			return !refresh.isRefreshing() && ((ViewGroup) tab.findViewById(R.id.question_container)).getChildCount() > 0;
		}, 5000));
		return tab;
	}

	/** Lets the app's clock run on (its delayed posts, such as a list's first refresh, fall due). */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps the view; answers the screen it opens (its delayed first refresh has run). */
	static Activity tap(View view) throws Exception {
		assertNotNull(view);
		view.performClick();
		Activity next = AppStart.next(5000);
		later(300);
		return next;
	}

	/** The row under root that shows this text (its clickable ancestor below root), once it shows. */
	static View row(ViewGroup root, String text) throws Exception {
		assertTrue("no row " + text, AppStart.until(() -> AppStart.findText(root, text) != null, 5000));
		View view = AppStart.findText(root, text);
		while (!view.isClickable() && view.getParent() != root) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The position of the first list row that shows this text, once it shows (-1 after 5 s). */
	static int row(ListView list, String text) throws Exception {
		int[] found = { -1 };
		AppStart.until(() -> {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, list);
				if (view != null && AppStart.findText(view, text) != null) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 5000);
		return found[0];
	}

	/** Taps the list row with this text, as a finger does; answers the screen it opens. */
	static Activity tapRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		Activity next = AppStart.next(5000);
		later(300);
		return next;
	}

	/** The user leaves the started screen with back: it finishes and its result reaches its caller. */
	static void back(Activity caller, Activity started) throws Exception {
		if (!started.isFinishing()) {
			started.onBackPressed();
		}
		Activity host = caller.getParent() != null ? caller.getParent() : caller;
		shadowOf(host).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		AppStart.idle(100);
	}

	/** Taps the item with this title in the pop-up menu the screen showed last. */
	static void menu(String title) throws Exception {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
			}
		}
		AppStart.idle(100);
	}

	/** The user comes back to this screen (the one on top of it was closed): it pauses and resumes. */
	static void resume(Activity activity) throws Exception {
		Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		AppStart.idle(100);
	}

	/** Opens the tab's open question with this text: its detail, once loaded. */
	static QuestionDetailActivity question(DiscoveryMainActivity tab, String text) throws Exception {
		QuestionDetailActivity detail = (QuestionDetailActivity) tap(row((ViewGroup) tab.findViewById(R.id.question_container), text));
		assertTrue(AppStart.until(() -> detail.findViewById(R.id.layout_question_info).getVisibility() == View.VISIBLE, 5000));
		return detail;
	}

	/** Claims (抢答) the open question on this detail: the answer screen it opens. */
	static AnswerQuestionActivity claim(QuestionDetailActivity detail) throws Exception {
		return (AnswerQuestionActivity) tap(detail.findViewById(R.id.question_detail_race));
	}

	/**
	 * Taps 添加图片 and answers the picker as the gallery would, with this many small pictures the test
	 * makes; answers the picker's intent.
	 */
	static Intent pickPhotos(AnswerQuestionActivity answer, int count) throws Exception {
		answer.findViewById(R.id.answer_select_pic).performClick();
		Intent pick = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (int i = 0; i < count; i++) {
			File file = new File(answer.getCacheDir(), "photo" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			photos.add(new PhotoModel(file.getPath()));
		}
		Intent data = new Intent();
		data.putExtra("photos", photos);
		shadowOf(answer).receiveResult(pick, Activity.RESULT_OK, data);
		AppStart.idle(100);
		return pick;
	}

	static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/**
	 * What a seed doctor's own phone asks the server (a GET when json is null, else a POST of json);
	 * answers the body.
	 */
	static String phone(String tel, String endpoint, String json) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + System.getProperty("doctor.api.port")
				+ "/api/UserInfoAPI/" + endpoint).openConnection();
		http.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString((tel + ":123456").getBytes("UTF-8")));
		if (json != null) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json");
			http.getOutputStream().write(json.getBytes("UTF-8"));
		}
		assertTrue(endpoint, http.getResponseCode() == 200);
		String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
		http.disconnect();
		return body;
	}
}
