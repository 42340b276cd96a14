/*
 * Robolectric tests of how the app handles incoming push messages. They cover which pushes are
 * dropped, what notification text each type shows, which screen tapping it opens, how the notice
 * switches change notifications, and which lists and tab marks are updated. Pushes are fed in
 * through AppStart.push or Chats.push after logging in as a seed doctor. Results are read from the
 * shadow NotificationManager, tab badges, list views and the latest dialog. Several tests first
 * set allowNotice in LocalCache and call onTop, so that the device's task list shows the app's
 * screen on top.
 */
package com.dranefen.doctor.android.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.WelcomeActivity;
import com.dranefen.doctor.android.activity.community.MyInviteMessageActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.me.SystemInfoActivity;
import com.dranefen.doctor.android.activity.message.ChatActivity;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.activity.message.Chats;
import com.dranefen.doctor.android.activity.patient.KidneyMsgActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.util.LocalCache;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	private static NotificationManager notifications() {
		return (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification the push left, or null. */
	private static Notification shown() {
		// Only the first posted notification is returned. Tests that push several times call
		// cancelAll before each push, so this is always the newest one.
		return shadowOf(notifications()).getAllNotifications().isEmpty() ? null : shadowOf(notifications()).getAllNotifications().get(0);
	}

	/** The device's task list, as the question push reads it: the app's own task, this screen on top. */
	private static void onTop(Activity screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only topActivity is filled in, and the task list holds just this one task.
		task.topActivity = screen.getComponentName();
		shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void aPushForAnotherDoctorIsDropped() throws Exception {
		MainTabActivity main = AppStart.logIn("13800000001");
		// Notices are switched on so that the missing notification below can only come from the
		// push being dropped, not from the setting.
		new LocalCache(main).setBoolean("allowNotice", true);
		// The logged-in doctor's saved file is named 101 (see the next test), while MTO here is
		// 102. The push must therefore leave no chat row, no patient-tab badge and no
		// notification.
		AppStart.push("{\"Data\":{\"MID\":\"951\",\"MTYPE\":6,\"MFROM\":\"202\",\"MTO\":\"102\",\"CDATE\":1734163200,"
				+ "\"MCONTENT\":\"李医生，我的化验单出来了\",\"FROMUSERNAME\":\"杨帆\",\"FROMPIC\":\"\",\"FROMGENDER\":\"m\"}}");
		ListView chats = (ListView) BaseApplication.getInstance().mPatientChatListFragment.getView().findViewById(R.id.patient_chat_list);
		assertEquals(0, AppStart.rows(chats));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_patient_notice).getVisibility());
		assertEquals(null, shown());
	}

	@Test
	public void aForcedLogoutShowsItsReasonThenTheLoginScreenWithTheSavedUserGone() throws Exception {
		MainTabActivity main = AppStart.logIn("13800000001");
		// PATH_FILE plus the user id names the file holding the logged-in doctor's saved data, and
		// the forced logout must delete it.
		File saved = new File(BaseApplication.getInstance().PATH_FILE + "101");
		assertTrue(saved.exists());
		// Type 9 from sender 0 is the forced-logout push; its MCONTENT is the reason the dialog
		// shows.
		Chats.push(9, "951", "0", "系统", "\"MCONTENT\":\"您的账号已在另一台设备登录\"");
		assertTrue(PatientSteps.mentions(ShadowDialog.getLatestDialog(), "您的账号已在另一台设备登录"));
		assertTrue(!saved.exists());
		// The cached userId is already empty before the dialog is confirmed.
		assertEquals("", new LocalCache(main).getString("userId"));
		AppStart.dialog("确定");
		assertTrue(AppStart.next(3000) instanceof LoginActivity);

		// After a restart the launcher again leads to the login screen, so nothing left behind
		// lets the app skip it.
		assertTrue(AppStart.restart() instanceof WelcomeActivity);
		assertTrue(AppStart.next(3000) instanceof LoginActivity);
	}

	@Test
	public void eachPushsNotificationOpensTheScreenOfItsType() throws Exception {
		MainTabActivity main = AppStart.logIn("13800000001");
		onTop(main);
		new LocalCache(BaseApplication.getInstance()).setBoolean("allowNotice", true);
		// Each row holds the push type, sender id, sender name, extra JSON fields, the last
		// Chats.push argument, the expected notification text, and the activity class a tap must
		// open. Types 8 and 24 both open MainTabActivity.
		Object[][] pushes = {
				{ 6, "201", "陈静", "\"MCONTENT\":\"血压145/92\",\"FROMGENDER\":\"f\",\"FROMPERMISSION\":1", 2, "陈静：血压145/92", ChatActivity.class },
				{ 19, "102", "李秀英", "\"MCONTENT\":\"周三病例讨论\"", 2, "李秀英：周三病例讨论", ChatForDocActivity.class },
				{ 15, "102", "李秀英", "\"TID\":\"401\",\"MCONTENT\":\"可以\"", 1, "李秀英：同意您的转诊申请", ChatForGroupActivity.class },
				{ 13, "103", "张伟", "\"TID\":\"402\",\"MCONTENT\":\"内瘘杂音正常吗？\"", 2, "张伟：内瘘杂音正常吗？", ChatForGroupActivity.class },
				{ 5, "105", "赵敏", "", 1, "赵敏医生同意您的邀请，点击查看", MyInviteMessageActivity.class },
				{ 8, "203", "周丽", "", 1, "周丽同意了您的随访邀请！", MainTabActivity.class },
				{ 10, "0", "系统", "\"MCONTENT\":\"本周六凌晨0点至2点系统维护\"", 2, "本周六凌晨0点至2点系统维护", SystemInfoActivity.class },
				{ 21, "0", "肾医", "\"CONTENTENTITY\":{\"TYPE\":0,\"MCONTENT\":\"冬季注意保暖\"}", 2, "有新的肾医消息", KidneyMsgActivity.class },
				{ 24, "202", "杨帆", "\"CONTENTENTITY\":{\"TYPE\":0,\"MCONTENT\":\"需要做肾穿刺吗？\"}", 2, "杨帆：需要做肾穿刺吗？", MainTabActivity.class } };
		// Message ids start at 951 and rise by one per push, so no two pushes in the loop share an
		// id.
		int mid = 951;
		for (Object[] push : pushes) {
			// Clearing before each push makes shown() return this push's notification.
			notifications().cancelAll();
			Chats.push((Integer) push[0], String.valueOf(mid++), (String) push[1], (String) push[2], (String) push[3], (Integer) push[4]);
			Notification notification = shown();
			assertNotNull("no notification of " + push[0], notification);
			assertEquals(push[5], shadowOf(notification).getContentText().toString());
			// Sending the content intent acts as tapping the notification; AppStart.next picks up
			// the activity it starts.
			notification.contentIntent.send();
			Activity opened = AppStart.next(5000);
			assertEquals(push[6], opened.getClass());
			// the doctor leaves the screen again (a chat in front takes its messages without a notification)
			new Instrumentation().callActivityOnPause(opened);
		}
	}

	@Test
	public void theSwitchesInMeSilenceNotificationsAndTheirSound() throws Exception {
		Activity me = AppStart.tab(AppStart.logIn("13800000001"), 4);
		Activity notice = AppStart.tapRow(AppStart.tapRow(AppStart.tapRow(me, "个人资料"), "设置"), "新消息通知");
		// After this click a push still gives a notification, but without the sound bit. The sound
		// switch then adds the sound, and a second click on this switch stops notifications.
		notice.findViewById(R.id.usersetting_funtcion_notice_sw).performClick();
		Chats.push(6, "951", "201", "陈静", "\"MCONTENT\":\"血压145/92\",\"FROMGENDER\":\"f\"");
		assertEquals("陈静：血压145/92", shadowOf(shown()).getContentText().toString());
		// Masking with DEFAULT_SOUND tests only the sound bit; other default bits are not checked.
		assertEquals(0, shown().defaults & Notification.DEFAULT_SOUND);

		notice.findViewById(R.id.usersetting_funtcion_notice_sound_sw).performClick();
		notifications().cancelAll();
		Chats.push(6, "952", "201", "陈静", "\"MCONTENT\":\"头有点晕\",\"FROMGENDER\":\"f\"");
		assertEquals("陈静：头有点晕", shadowOf(shown()).getContentText().toString());
		assertEquals(Notification.DEFAULT_SOUND, shown().defaults & Notification.DEFAULT_SOUND);

		notice.findViewById(R.id.usersetting_funtcion_notice_sw).performClick();
		notifications().cancelAll();
		Chats.push(6, "953", "201", "陈静", "\"MCONTENT\":\"好些了\",\"FROMGENDER\":\"f\"");
		// After the second click on the notice switch, the push leaves no notification at all.
		assertEquals(null, shown());
	}

	@Test
	public void answersToInvitationsAndAPatientsQuestionReachTheirLists() throws Exception {
		// This test logs in as another seed doctor, the one the follow-up answer and the
		// invitation below refer to.
		MainTabActivity main = AppStart.logIn("13800000003");
		onTop(main);

		// 周丽 agreed to be followed up by 张伟: the patient tab's chat list shows her answer, unread
		Chats.push(8, "951", "203", "周丽", "\"FROMGENDER\":\"f\"", 1);
		// The patient chat list is in a fragment held by the application, so it is read from there
		// and not through the activity.
		ListView chats = (ListView) BaseApplication.getInstance().mPatientChatListFragment.getView().findViewById(R.id.patient_chat_list);
		View zhou = AppStart.rowView(chats, "周丽");
		assertTrue(AppStart.findText(zhou, "★同意了您的随访邀请，现在可以对话啦！") != null);
		// The patient tab badge shows the unread count as text: one answer gives "1".
		assertEquals("1", AppStart.text(main, R.id.tab_patient_notice));

		// a patient's new question: the discovery tab shows its mark
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_discovery_notice).getVisibility());
		// Type 24 carries its text inside CONTENTENTITY, not as a top-level MCONTENT.
		Chats.push(24, "952", "202", "杨帆", "\"CONTENTENTITY\":{\"TYPE\":0,\"MCONTENT\":\"需要做肾穿刺吗？\"}");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_discovery_notice).getVisibility());

		// 赵敏 accepted 张伟's invitation: the circle counts it, the sent invitations show it accepted
		Chats.push(5, "953", "105", "赵敏", "\"FROMHOSPITAL\":\"上海交通大学医学院附属瑞金医院\",\"FROMDEPARTMENT\":\"肾内科\"", 1);
		// Tab 1's circle layout opens the circle screen, whose header count reflects the accepted
		// invitation.
		Activity circle = AppStart.tap(AppStart.tab(main, 1).findViewById(R.id.community_main_circle_layout));
		assertEquals("1", AppStart.text(circle, R.id.header_right_count));
		MyInviteMessageActivity invites = (MyInviteMessageActivity) AppStart.tap(circle.findViewById(R.id.header_right_btn));
		invites.findViewById(R.id.community_tab_send).performClick();
		// fragments.get(1) is the sent-invitations page selected by the community_tab_send click;
		// its row for the sender shows 已接受.
		ListView sent = (ListView) invites.fragments.get(1).getView().findViewById(R.id.community_invitemsg_list);
		assertEquals("已接受", ((TextView) AppStart.rowView(sent, "赵敏").findViewById(R.id.state)).getText().toString());
	}
}
