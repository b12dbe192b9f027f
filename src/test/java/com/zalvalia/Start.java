package com.zalvalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Launcher, not a test: {@code mvn test -Dtest=Start}. With the server stand-in running in-process
 * it starts MainLoading as the device would, runs the main looper in step with the clock, starts
 * each activity the app asks for, and prints each screen's class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@ClassRule
	public static BookServerRule server = new BookServerRule();

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainLoading.class);
		while (intent != null) {
			// The started intent names the next screen by class. asSubclass fails at once if that
			// class is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			// Runs the looper before printing, so the screen shows what it loaded and not its
			// empty layout.
			intent = run();
			System.out.println("== " + screen.getName());
			print(controller.get().getWindow().getDecorView());
			if (intent != null) {
				// The old screen is paused and stopped as when the next one starts. It is
				// destroyed only if it finished itself, so screens left behind stay alive.
				controller.pause().stop();
				if (controller.get().isFinishing())
					controller.destroy();
			}
		}
	}

	/**
	 * Runs the main looper until the app asks for an activity, or five seconds pass without one.
	 */
	private static Intent run() throws InterruptedException {
		// 50 rounds of 100 ms make the five seconds. The sleep gives worker threads real time to
		// reach the server, and idleFor moves the looper clock by the same 100 ms, so delayed
		// messages fire in step.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
		}
		// A null intent ends the loop in start after the last screen has been printed.
		return null;
	}

	private static void print(View view) {
		// Hidden views and everything under them are left out.
		if (!view.isShown())
			return;
		// Empty texts are skipped, so only visible words are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
