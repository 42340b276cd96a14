package com.dranefen.doctor.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: boots the app from its launcher activity, follows the screens it opens by
 * itself, prints each one and saves its picture under target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = AppStart.launch();
		Activity reached = screen;
		while (screen != null) {
			reached = screen;
			System.out.println("screen: " + screen.getClass().getName());
			screen = AppStart.next(3000);
		}
		System.out.println("reached: " + reached.getClass().getName() + " (pictures in target/screens/)");
	}
}
