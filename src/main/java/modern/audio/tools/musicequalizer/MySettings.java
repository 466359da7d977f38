/*
 * Loads and saves the equalizer and popup settings in the "MATEqAds" preferences. Instance fields
 * hold each object's own copy and are refreshed by readSettings. eqCurrentLevels and levelsReady
 * are static, so the activity, the service and SlidersTask share them within one process. Band
 * levels are offsets above the equalizer's minimum level.
 */
package modern.audio.tools.musicequalizer;

import android.content.Context;
import android.content.SharedPreferences;

public class MySettings {

	private final String APP_NAME = "MATEqAds";

	private SharedPreferences mySettings;
	private SharedPreferences.Editor editor;

	public boolean showPopupDialog = true;

	public final int EQ_BANDS = 5;
	public boolean eqEnabled = false;
	public int eqPreset = -1;
	public int[] eqLevels;

	public static int[] eqCurrentLevels;
	public static volatile boolean levelsReady = false;

	public MySettings(Context context) {
		mySettings = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
		// One editor serves all saves; each save commits synchronously.
		editor = mySettings.edit();

		readSettings();

		// Seeded from the saved levels; initEqDialog gives a band never saved (-1) its default. A
		// preset's levels, applied by EqService, are not saved, so a later instance keeps them.
		if (eqCurrentLevels == null || !eqEnabled || eqPreset <= 0) {
			eqCurrentLevels = new int[EQ_BANDS];
			for (int i = 0; i < EQ_BANDS; i++) {
				eqCurrentLevels[i] = eqLevels[i];
			}
		}
		// Marks the shared levels as usable, which releases any SlidersTask waiting.
		levelsReady = true;
	}

	public void readSettings() {
		showPopupDialog = mySettings.getBoolean("showPopupDialog",
				showPopupDialog);
		eqEnabled = mySettings.getBoolean("eqEnabled", eqEnabled);
		eqPreset = mySettings.getInt("eqPreset", eqPreset);
		eqLevels = new int[EQ_BANDS];

		for (int i = 0; i < EQ_BANDS; i++) {
			// -1 means the band was never saved; MainActivity replaces it with its default offset.
			eqLevels[i] = mySettings.getInt("eqLevel" + i, -1);
		}
	}

	public void saveEqSettings() {
		editor.putBoolean("eqEnabled", eqEnabled);
		editor.putInt("eqPreset", eqPreset);
		for (int i = 0; i < EQ_BANDS; i++) {
			editor.putInt("eqLevel" + i, eqLevels[i]);
		}
		editor.commit();
	}

	public void savePopupDialogSettings() {
		editor.putBoolean("showPopupDialog", showPopupDialog);
		editor.commit();
	}

	public void saveSettings() {
		saveEqSettings();
		savePopupDialogSettings();
	}

}
