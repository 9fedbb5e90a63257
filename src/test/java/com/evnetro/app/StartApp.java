package com.evnetro.app;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The start command (see README): runs MainActivity in Robolectric against the stand-ins and
 * prints what each screen it reaches shows. Surefire's default patterns leave it out of the tests.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final MainActivity main = startMain().get();
		print("Start: " + mainFragment(main).getClass().getSimpleName(), main.findViewById(android.R.id.content));

		Dialog offer = waitForDialog();
		print("Dialog", offer.findViewById(android.R.id.content));

		offer.findViewById(R.id.right_btn).performClick();
		idle();
		print("Downloading: " + mainFragment(main).getClass().getSimpleName(), main.findViewById(android.R.id.content));

		waitFor("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				return mainFragment(main) instanceof LoginRegisterFragment;
			}
		});
		Fragment login = mainFragment(main);
		print("Logged-out start: " + login.getClass().getSimpleName(), login.getView());
	}

	private static void print(String title, View root) {
		System.out.println("===== " + title + " =====");
		System.out.print(screenText(root));
	}
}
