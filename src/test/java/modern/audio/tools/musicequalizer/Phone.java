package modern.audio.tools.musicequalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the phone's part under Robolectric: runs the app's background tasks and the service starts
 * that it records, on one EqService as Android keeps one running instance, and the main looper. As
 * on a phone, a task that finds the levels ready ends before the service is created.
 */
class Phone {

	private final PausedExecutorService background = new PausedExecutorService();
	private ServiceController<EqService> eqService;

	Phone() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Starts the launcher, follows it to the main screen and settles. */
	ActivityController<MainActivity> launch() {
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		ActivityController<MainActivity> main = Robolectric
				.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		settle();
		return main;
	}

	void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		if (MySettings.levelsReady) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent start;
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (eqService == null) {
				eqService = Robolectric.buildService(EqService.class, start).create();
			}
			eqService.withIntent(start).startCommand(0, 0);
		}
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	EqService eqService() {
		return eqService.get();
	}
}
