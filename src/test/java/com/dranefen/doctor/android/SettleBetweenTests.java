package com.dranefen.doctor.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host fix: Robolectric runs every test in one process, so an answer a test left on its way can
 * arrive while the next test's app is set up. Before each set-up this lets that work end first
 * ({@link AppStart#leftovers()}, in the test's own class loader).
 */
public class SettleBetweenTests implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			// A direct call from here would reach the plugin loader's copy of AppStart, not the
			// one the test runs with.
			Class.forName(AppStart.class.getName(), true, Thread.currentThread().getContextClassLoader())
					.getMethod("leftovers").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
