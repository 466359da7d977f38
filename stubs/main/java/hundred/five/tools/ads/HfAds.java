/*
 * Stand-in for the hundred.five ads library, an ad service that is not rebuilt here: it shows no
 * ads and only logs what was asked. It holds just the members MainActivity calls, and hands the
 * back press on to the app's rater.
 */
package hundred.five.tools.ads;

import android.app.Activity;
import android.util.Log;

import modern.audio.tools.musicequalizer.AppRater;

public class HfAds {

	public interface OnSplashClose {
		void onSplashClose();
	}

	public HfAds(Activity activity, OnSplashClose onSplashClose) {
	}

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void showAppOfTheDay() {
		Log.i("HfAds", "showAppOfTheDay");
	}

	public void loadAppNext() {
		Log.i("HfAds", "loadAppNext");
	}

	/**
	 * @return true when the activity may go back, that is when the rater shows no dialog.
	 */
	public boolean onBackPressed(AppRater appRater) {
		return appRater.doRate();
	}
}
