/*
 * Keeps a system Equalizer on audio session 0 (the global output mix) in line with the saved
 * settings. Each start rereads MySettings. When the EQ is on, it schedules another start in 10
 * seconds and applies either a preset or the custom band levels; when it is off, it disables the
 * equalizer. Levels are stored as offsets above the band minimum, and MySettings.eqCurrentLevels
 * is refreshed so MainActivity's sliders can follow.
 */
package modern.audio.tools.musicequalizer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.util.Calendar;

public class EqService extends Service {

	private Equalizer equalizer = null;

	private Calendar calendar = null;
	private AlarmManager alarmManager = null;

	private MySettings mySettings = null;

	public EqService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		equalizer = getEqualizer();

		mySettings = new MySettings(this);
		calendar = Calendar.getInstance();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		checkBoost();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkBoost();
		// START_STICKY asks the system to recreate the service after it is killed, so the
		// equalizer can be reapplied.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (equalizer != null) {
			equalizer.release();
		}
	}

	private void checkBoost() {
		mySettings.readSettings();
		try {
			if (mySettings.eqEnabled) {
				setNextUpdate();
				setEqualizer();
			} else {
				if (equalizer == null) {
					equalizer = getEqualizer();
				}
				if (equalizer != null) {
					equalizer.setEnabled(false);
				}
			}
		} catch (Exception e) {
		}
		// Set even when the try block failed, so a SlidersTask spinning on this flag can finish.
		MySettings.levelsReady = true;
	}

	private void setNextUpdate() {
		Intent intent = new Intent(getApplicationContext(),
				EqService.class);

		// The same intent and request code 0 yield the same PendingIntent, so each new alarm
		// replaces the pending one instead of stacking.
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent, 0);

		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 10);

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);

	}

	/**
	 * @return classic android equalizer
	 */
	public Equalizer getEqualizer() {
		Equalizer eq = null;

		try {
			eq = new Equalizer(0xAC, 0);

			

		} catch (Exception e) {

		}

		return eq;
	}

	public void setEqualizer() {

		if (equalizer == null) {
			equalizer = getEqualizer();
		}

		if (equalizer == null) {
			return;
		}

		// eqPreset 0 means Custom and 1..n select system preset n-1, matching the one-slot shift
		// in MainActivity's presetList. The default -1 also takes the custom branch.
		if (mySettings.eqPreset > 0) {

			// use preset
			equalizer.usePreset((short) (mySettings.eqPreset - 1));

			// set position to default, so the slider will change position only
			// if
			// user changed it
			for (short i = 0; i < mySettings.EQ_BANDS; i++) {
				// Converts the preset's millibel level to a slider offset, e.g. range [-1500,1500]
				// and band level 300 gives 1800.
				MySettings.eqCurrentLevels[i] = equalizer.getBandLevel(i)
						- equalizer.getBandLevelRange()[0];
			}
		} else {

			for (short i = 0; i < mySettings.EQ_BANDS; i++) {
				// The reverse of the offset: slider 1500 with minimum -1500 sets 0 mB.
				equalizer
						.setBandLevel(
								i,
								(short) (mySettings.eqLevels[i] + equalizer
										.getBandLevelRange()[0]));
				MySettings.eqCurrentLevels[i] = mySettings.eqLevels[i];
			}
		}

		equalizer.setEnabled(true);

	}
}
