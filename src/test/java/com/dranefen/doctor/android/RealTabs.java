package com.dranefen.doctor.android;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and TabSpec only
 * record the tabs and never start their activities. These empty shadows take their place, so the
 * platform's real code runs and MainTabActivity's tabs open as on a device.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * TabSpec is no view or activity, so its shadow extends nothing; the annotation alone
	 * displaces the built-in one.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
