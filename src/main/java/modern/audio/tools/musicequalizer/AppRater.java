/*
 * Decides when to show a "rate this app" dialog, and shows it. The launch count and a timestamp
 * are kept in the "MATEqAds" preferences, the same file MySettings uses. Each doRate call raises
 * the count, and once both thresholds are met it shows the dialog, stores the current time and
 * stops prompting for the life of this instance. Only the first button sets "dontshowagain", which
 * makes every later doRate call skip all of this.
 */
package modern.audio.tools.musicequalizer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 0;
	private final static int LAUNCHES_UNTIL_PROMPT = 0;

	private Context context = null;
	private SharedPreferences prefs;
	/**
	 * Per instance only: after one prompt, this object will not prompt again even though nothing
	 * about that is saved.
	 */
	private Boolean showDialog = true;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("MATEqAds", Context.MODE_PRIVATE);
	}

	/**
	 * Returns false when the dialog was just shown or too few launches have passed. It returns
	 * true when the guard skips the body (already prompted or declined) or the time check fails.
	 * With both thresholds at 0, the launch check never holds back, so the timing check alone
	 * decides.
	 */
	public Boolean doRate() {
		Boolean rValue = true;
		if (showDialog == true
				&& prefs.getBoolean("dontshowagain", false) == false) {

			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			// The count is committed before any prompt, so it is kept even if the dialog is
			// dismissed.
			editor.commit();

			// Wait for enough launches and days before prompting
			if (LAUNCHES_UNTIL_PROMPT > launch_count) {
				rValue = false;
			} else {
				// Get date of first launch
				Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
				// The days are turned into milliseconds, e.g. 3 days is 3*24*60*60*1000 =
				// 259,200,000 ms added to the stored time.
				if (launch_count >= LAUNCHES_UNTIL_PROMPT
						&& System.currentTimeMillis() >= date_firstLaunch
								+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					showRateDialog(editor);

					// The key is overwritten with the prompt time, so the next wait counts from
					// the last prompt, not the first launch.
					date_firstLaunch = System.currentTimeMillis();
					editor.putLong("date_firstlaunch", date_firstLaunch);
					editor.commit();

					showDialog = false;
					rValue = false;
				}
			}

		}
		return rValue;
	}
	public void showRateDialog(final SharedPreferences.Editor editor) {
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		Button iloveitButton = (Button) dialog.findViewById(R.id.i_love_it);
		iloveitButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id="
						+ context.getPackageName()));
				context.startActivity(i);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("dontshowagain", true);
				editor.commit();

				dialog.dismiss();
			}
		});

		Button maybeLaterButton = (Button) dialog.findViewById(R.id.maybe_later);
		maybeLaterButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button anotherCoolApp = (Button) dialog.findViewById(R.id.another_cool_app_btn);
		
		// The third button in the shared layout is hidden for this dialog.
		anotherCoolApp.setVisibility(View.GONE);
		
		dialog.show();
	}

}
