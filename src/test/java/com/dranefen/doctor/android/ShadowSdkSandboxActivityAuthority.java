package com.dranefen.doctor.android;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric on SDK 35: a TabActivity starts its tabs through ActivityThread, which
 * asks this class whether the intent is for an SDK sandbox; Robolectric's package manager can't
 * answer that, and no intent of this app is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so ActivityThread takes its ordinary start path for every tab intent.
		return false;
	}
}
