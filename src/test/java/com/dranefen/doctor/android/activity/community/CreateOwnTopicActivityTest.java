/*
 * Composes a topic for a new discussion. It checks the title and content counters, the refusal of
 * a missing title and then of missing tags, and picking a tag. The saved topic fills the
 * discussion screen. Creating the discussion with one added member opens its chat and posts the
 * group to the server.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateOwnTopicActivityTest {

	@Test
	public void topicIsComposedWithCountersAndTagsThenItsGroupIsMade() throws Exception {
		NewDiscussionActivity discussion = NewDiscussionActivityTest.newDiscussion(Steps.circle("13800000001"));
		Activity topic = AppStart.tap(discussion.findViewById(R.id.new_discuss_topic_layout));
		assertEquals("新建话题", AppStart.text(topic, R.id.header_title));

		// An empty title is refused.
		((EditText) topic.findViewById(R.id.topic_content)).setText("男，45岁，蛋白尿3年。");
		topic.findViewById(R.id.header_right_btn).performClick();
		assertEquals("你未填写病例题目", AppStart.toast("你未填写病例题目"));

		((EditText) topic.findViewById(R.id.topic_title)).setText("难治性肾病综合征");
		// The counters show the characters left over the limit. The 8-character title leaves 12 of
		// 20, and the 12-character content leaves 988 of 1000.
		assertEquals("12/20", AppStart.text(topic, R.id.title_count));
		assertEquals("988/1000", AppStart.text(topic, R.id.content_count));
		topic.findViewById(R.id.header_right_btn).performClick();
		assertEquals("你未选择标签", AppStart.toast("你未选择标签"));
		((CheckBox) AppStart.findText(topic.findViewById(R.id.flowlayout_selected), "  肾病综合征  ")).setChecked(true);
		// Checking the padded tag label under flowlayout_selected must make the same label appear
		// under flowlayout.
		assertTrue(AppStart.findText(topic.findViewById(R.id.flowlayout), "  肾病综合征  ") != null);
		topic.findViewById(R.id.header_right_btn).performClick();
		Steps.back(discussion, topic);
		// Saving returns to the discussion screen with the topic title filled in.
		assertEquals("难治性肾病综合征", AppStart.text(discussion, R.id.new_discuss_topic));

		NewDiscussionActivityTest.addMembers(discussion, "张伟");
		Activity chat = AppStart.tap(discussion.findViewById(R.id.header_right_btn));
		assertTrue(String.valueOf(chat), chat instanceof ChatForGroupActivity);
		// The chat header joins the two members' names and shows the member count in brackets.
		assertEquals("王建国、张伟(2)", AppStart.text(chat, R.id.header_title));
		assertTrue(Steps.logged("POST /api/UserInfoAPI/addOrUpdateDiscussGroup -> 200"));
	}
}
