/*
 * Main screen: five band sliders, a preset button, an enable checkbox, an FFT visualizer, a status
 * notification and ad calls. User changes are written through MySettings and then EqService is
 * started to apply them; the activity itself only reads levels back. Slider positions come from
 * the static MySettings.eqCurrentLevels after SlidersTask sees levelsReady become true. The
 * Visualizer is created in onResume and released in onPause.
 */
package modern.audio.tools.musicequalizer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity {

	private Vibrator vib = null;
	private MySettings mySettings = null;
	private Visualizer visualizer = null;

	/**
	 * Indexed by band number, in the same order as eqLabels; both must hold EQ_BANDS entries.
	 */
	private int[] eqSliders = new int[] { R.id.seekBar1, R.id.seekBar2,
			R.id.seekBar3, R.id.seekBar4, R.id.seekBar5 };

	private int[] eqLabels = new int[] { R.id.textView1, R.id.textView2,
			R.id.textView3, R.id.textView4, R.id.textView5 };

	private ImageView presetButton = null;
	private TextView presetLabel = null;
	private static MyVisualizer visView = null;
	private String[] presetList;
	private Dialog popupDialog;
	private AppRater appRater = null;
	private HfAds hfAds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// hide the status bar/notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hfAds = new HfAds(this, new HfAds.OnSplashClose() {

			@Override
			public void onSplashClose() {
			}
		});
		appRater = new AppRater(this);

		setContentView(R.layout.activity_main);

		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		mySettings = new MySettings(this);
		// If the setup throws, for example when the Equalizer cannot be created, EQ is marked off
		// in memory only; nothing is saved.
		try {
			initEqDialog();
		} catch (Exception e) {
			mySettings.eqEnabled = false;
		}

		hfAds.onCreate();

		checkExternealDevice();
	}

	private void setSliders() {
		// An AsyncTask can run only once, so a new one is built on every refresh.
		SlidersTask sTask = new SlidersTask();
		sTask.execute();
	}

	private void setEqInterface() {

		// presetList index 0 is "Custom", so eqPreset indexes it directly.
		presetLabel.setText(mySettings.eqEnabled ? presetList[mySettings.eqPreset]
				: "OFF");
		presetButton.setEnabled(mySettings.eqEnabled);

		for (int i = 0; i < mySettings.EQ_BANDS; i++) {
			SeekBar bar = (SeekBar) findViewById(eqSliders[i]);
			bar.setEnabled(mySettings.eqEnabled);
		}

		// enable/disable visualizer
		if (visualizer != null) {
			visualizer.setEnabled(mySettings.eqEnabled);
		}

		// Every interface refresh also updates the notification and restarts EqService, so
		// toggling the checkbox reapplies or disables the equalizer.
		checkNotification();
		checkService();

	}

	private void initEqDialog() {
		presetButton = (ImageView) findViewById(R.id.presetsImageView);
		presetLabel = (TextView) findViewById(R.id.presetTextView);

		// A short-lived equalizer used only to read the band range, preset names and centre
		// frequencies; it is released further down once the labels are set.
		Equalizer eq = new Equalizer(0x84, 0);
		// Band levels are in millibels. Slider range is max minus min, e.g. -1500..1500 gives
		// 0..3000.
		final int minEQLevel = eq.getBandLevelRange()[0]; // dB
		final int maxEQLevel = eq.getBandLevelRange()[1]; // dB

		CheckBox eqCb = (CheckBox) findViewById(R.id.checkBox1);
		eqCb.setChecked(mySettings.eqEnabled);
		eqCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mySettings.eqEnabled = isChecked;
				mySettings.saveEqSettings();

				setEqInterface();
				Toast.makeText(
						MainActivity.this,
						mySettings.eqEnabled ? "EQ Enabled" : "EQ Disabled",
						Toast.LENGTH_SHORT).show();
				if (isChecked == false) {
					hfAds.showAppOfTheDay();
				}
			}
		});

		short nprs = eq.getNumberOfPresets();
		// One extra slot for "Custom" at index 0, so system preset i sits at i+1.
		presetList = new String[nprs + 1];
		presetList[0] = "Custom";
		for (short i = 0; i < nprs; i++) {
			presetList[i + 1] = eq.getPresetName(i);
		}

		setEqInterface();

		// to avoid the case where preset enabled by default, this will happen
		// when user
		// uses preset then switch off the equalizer, since at swtition off, the
		// preset
		// will reset to normal
		if (mySettings.eqEnabled == false) {
			// Changed in memory only; it reaches storage at the next save.
			mySettings.eqPreset = 0;
		}

		for (int i = 0; i < mySettings.EQ_BANDS; i++) {

			// -1 marks a band never saved. The default is the offset for 0 mB, e.g. min -1500
			// stores 1500, the slider's centre.
			if (-1 == mySettings.eqLevels[i]) {
				MySettings.eqCurrentLevels[i] = mySettings.eqLevels[i] = 0 - minEQLevel; // default 0
				mySettings.saveEqSettings();
			}

			SeekBar bar = (SeekBar) findViewById(eqSliders[i]);
			bar.setMax(maxEQLevel - minEQLevel);

			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					vib.vibrate(20);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {

						// if user used sliders, he will need which is custom
						if (mySettings.eqPreset != 0) {
							// save previous bands
							for (int i = 0; i < mySettings.EQ_BANDS; i++) {
								mySettings.eqLevels[i] = ((SeekBar) findViewById(eqSliders[i]))
										.getProgress();
							}
							mySettings.eqPreset = 0;
							presetLabel.setText(presetList[0]);
						} else {
							// The tag holds the band index, set after this listener is attached.
							mySettings.eqLevels[Integer.parseInt(seekBar
									.getTag().toString())] = progress;
						}

						mySettings.saveEqSettings();
						checkService();
					}
				}
			});

			bar.setTag(Integer.valueOf(i));
		}

		for (int i = 0; i < mySettings.EQ_BANDS; i++) {
			TextView tv = (TextView) findViewById(eqLabels[i]);
			// getCenterFreq returns milliHertz, so /1000 gives Hz. 14,000,000 gives "14 KHz", and
			// 3,600 Hz is cut by integer division to "3 KHz".
			int fr = eq.getCenterFreq((short) i) / 1000;
			if (1000 > fr) {
				tv.setText(fr + " Hz");
			} else {
				tv.setText((fr / 1000) + " KHz");
			}
		}
		eq.release();

		presetButton.setOnClickListener(new ImageView.OnClickListener() {

			public void onClick(View v) {
				mySettings.eqPreset++;

				// Cycles through 0..presetList.length-1, wrapping back to Custom.
				if (presetList.length <= mySettings.eqPreset) {
					mySettings.eqPreset = 0;
				}

				mySettings.saveEqSettings();
				// Cleared before the service starts, so SlidersTask waits until EqService has
				// applied the new preset and refreshed eqCurrentLevels.
				mySettings.levelsReady = false;
				checkService();
				setSliders();
				setEqInterface();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		hfAds.onResume();
		setSliders();
		try {
			if (visualizer == null) {
				setupVisualizerFxAndUI();
			} else {
				visualizer.setEnabled(mySettings.eqEnabled);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onBackPressed() {
		if(hfAds.onBackPressed(appRater)){
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hfAds.onPause();
		if (visualizer != null) {
			// when app paused, disable whene if you dont need it
			visualizer.setEnabled(false);
			// always release when finished
			visualizer.release();
			visualizer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void checkNotification() {
		NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (mySettings.eqEnabled) {
			Notification notify = new Notification();
			notify.icon = R.drawable.ic_launcher;
			notify.when = System.currentTimeMillis();
			notify.flags |= Notification.FLAG_NO_CLEAR;

			Intent toLaunch = new Intent(getBaseContext(),
					SplashActivity.class);

			PendingIntent intentBack = PendingIntent.getActivity(this, 0,
					toLaunch, 0);
			notify.setLatestEventInfo(this, "Music Equalizer", "EQ enabled",
					intentBack);
			// A fixed id means repeated calls replace the same notification, while cancelAll
			// removes every notification from this app.
			notifier.notify(710927, notify);
		} else {
			notifier.cancelAll();
		}
	}

	private void checkService() {
		Intent service = new Intent(this, EqService.class);
		startService(service);
	}

	private void initPopupDialog() {
		popupDialog = new Dialog(this, R.style.CustomAlertDialog);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);
		TextView dtv = (TextView) popupDialog.findViewById(R.id.textView1);
		dtv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				hfAds.loadAppNext();
			}
		});
		Button gotIt = (Button) popupDialog
				.findViewById(R.id.gotItButton);
		gotIt.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				popupDialog.dismiss();
			}
		});
		Button stopIt = (Button) popupDialog.findViewById(R.id.stopItButton);
		stopIt.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				mySettings.showPopupDialog = false;
				mySettings.savePopupDialogSettings();

				popupDialog.dismiss();
			}
		});
	}

	protected void checkExternealDevice() {

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The popup shows only without a wired headset and when not opted out. Its dismiss
		// listener loads the ad, otherwise the ad loads after one second.
		if (audio.isWiredHeadsetOn() == false && mySettings.showPopupDialog) {
			initPopupDialog();
			popupDialog.show();
		} else {
			Handler h = new Handler();

			Runnable r = new Runnable() {
				@Override
				public void run() {
					hfAds.loadAppNext();
				}
			};

			h.postDelayed(r, 1000);
		}

	}

	private class SlidersTask extends AsyncTask<Void, Integer, Integer> {

		SlidersTask() {

		}

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected Integer doInBackground(Void... v) {

			// Spins on the background thread. levelsReady is volatile, so the write made on the
			// main thread in EqService or MySettings becomes visible here.
			while (false == MySettings.levelsReady) {
			}

			return 1;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Integer result) {

			for (int i = 0; i < mySettings.EQ_BANDS; i++) {
				SeekBar bar = (SeekBar) findViewById(eqSliders[i]);
				// Runs on the UI thread. setProgress from code reports fromUser as false, so the
				// slider listeners do not save anything.
				bar.setProgress(MySettings.eqCurrentLevels[i]);
			}
		}

	}

	/**
	 * 
	 * Visualizer
	 * 
	 */
	private void setupVisualizerFxAndUI() {

		visView = (MyVisualizer) findViewById(R.id.visualizer);
		// Create the Visualizer object and attach it to the global output mix.
		visualizer = new Visualizer(0);
		// Uses the largest capture size and half the maximum rate. It requests only FFT data
		// (waveform false, fft true), which is handed to the custom view.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer
				.setDataCaptureListener(
						new Visualizer.OnDataCaptureListener() {
							public void onWaveFormDataCapture(
									Visualizer visualizer, byte[] bytes,
									int samplingRate) {
							}

							public void onFftDataCapture(Visualizer visualizer,
									byte[] bytes, int samplingRate) {
								visView.updateVisualizerWithFft(bytes);
							}
						}, Visualizer.getMaxCaptureRate() / 2, false, true);

		visualizer.setEnabled(mySettings.eqEnabled);

	}

}
