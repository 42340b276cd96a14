package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;

import com.material.widget.cubeRefresh.PtrFrameLayout;

import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/** The steps the discovery tab's tests share: the tab, taps, rows, results and another doctor's phone. */
class Discovery {

	/** Logs in as this seed doctor and opens the discovery (发现) tab, once its questions have come. */
	static DiscoveryMainActivity tab(String tel) throws Exception {
		// Tab index 2 is the discovery tab; the cast fails at once if the main tabs' order
		// changes.
		DiscoveryMainActivity tab = (DiscoveryMainActivity) AppStart.tab(AppStart.logIn(tel), 2);
		// its first pull-to-refresh, posted as it opens, runs now and ends before the test goes on
		AppStart.idle(300);
		PtrFrameLayout refresh = (PtrFrameLayout) tab.findViewById(R.id.load_more_list_view_ptr_frame);
		// Both must hold within 5000 ms: the refresh has ended and at least one question row is
		// shown. A seed doctor with no open questions fails here.
		assertTrue(AppStart.until(() -> !refresh.isRefreshing()
				&& ((ViewGroup) tab.findViewById(R.id.question_container)).getChildCount() > 0, 5000));
		return tab;
	}

	/** Taps the view; answers the screen it opens (its delayed first refresh has run). */
	static Activity tap(View view) throws Exception {
		Activity next = AppStart.tap(view);
		AppStart.idle(300);
		return next;
	}

	/** The row under root that shows this text (its clickable ancestor below root), once it shows. */
	static View row(ViewGroup root, String text) throws Exception {
		assertTrue("no row " + text, AppStart.until(() -> AppStart.findText(root, text) != null, 5000));
		View view = AppStart.findText(root, text);
		// Climbs to the first clickable ancestor, but never to root itself. If nothing below root
		// is clickable, the answer is root's child that holds the text.
		while (!view.isClickable() && view.getParent() != root) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Taps the list row with this text, as a finger does; answers the screen it opens. */
	static Activity tapRow(ListView list, String text) throws Exception {
		Activity next = AppStart.tapRow(list, text);
		AppStart.idle(300);
		return next;
	}

	/** The user leaves the started screen with back: it finishes and its result reaches its caller. */
	static void back(Activity caller, Activity started) throws Exception {
		// A screen that already finished is not sent back again; its result is delivered either
		// way.
		if (!started.isFinishing()) {
			started.onBackPressed();
		}
		// A screen hosted in a tab activity gets its results through its parent, so the result
		// goes there when there is one.
		Activity host = caller.getParent() != null ? caller.getParent() : caller;
		shadowOf(host).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		AppStart.idle(100);
	}

	/** Taps the item with this title in the pop-up menu the screen showed last. */
	static void menu(String title) throws Exception {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			// Every item with this title is clicked, not only the first. A title that matches
			// nothing clicks nothing and fails nothing.
			if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
			}
		}
		AppStart.idle(100);
	}

	/** Opens the tab's open question with this text: its detail, once loaded. */
	static QuestionDetailActivity question(DiscoveryMainActivity tab, String text) throws Exception {
		QuestionDetailActivity detail = (QuestionDetailActivity) tap(row((ViewGroup) tab.findViewById(R.id.question_container), text));
		assertTrue(AppStart.until(() -> detail.findViewById(R.id.layout_question_info).getVisibility() == View.VISIBLE, 5000));
		return detail;
	}

	/** Logs in, opens the tab's article "慢性肾脏病患者的饮食管理" and its header menu. */
	static SystemHelpActivity openArticleMenu() throws Exception {
		DiscoveryMainActivity tab = tab("13800000001");
		SystemHelpActivity article = (SystemHelpActivity) tap(
				row((ViewGroup) tab.findViewById(R.id.artical_container), "慢性肾脏病患者的饮食管理"));
		// This pop-up menu is the latest one, which menu() then reads.
		article.findViewById(R.id.header_right_btn).performClick();
		return article;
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
		File[] photos = new File[count];
		for (int i = 0; i < count; i++) {
			// Each photo gets its own name in the cache dir, so no picture overwrites another; a
			// count of 0 picks none.
			photos[i] = Device.photo(new File(answer.getCacheDir(), "photo" + i + ".jpg"), Color.GRAY);
		}
		return Device.photoSelector(answer, photos);
	}

	/**
	 * What a seed doctor's own phone asks the server (a GET when json is null, else a POST of json);
	 * answers the body.
	 */
	static String phone(String tel, String endpoint, String json) throws Exception {
		// Each seed doctor logs in with 123456; every endpoint is under UserInfoAPI/.
		String body = AppStart.phone(tel, "123456", "UserInfoAPI/" + endpoint, json);
		// A null body fails, with the endpoint as the message.
		assertNotNull(endpoint, body);
		return body;
	}
}
