/*
 * Starts MainActivity from the launcher through Phone and checks the results of user actions in
 * four places. These are the visible widgets, the "MATEqAds" preferences, the equalizer held by
 * Phone's single EqService (read by reflection), and the ads calls logged under the "HfAds" tag.
 * Each launch in a test goes through the same Phone, so later launches share the service and the
 * saved preferences. The helpers at the end find widgets by band index, imitate finger drags,
 * count log entries and count the tiles drawn in the visualizer.
 */
package modern.audio.tools.musicequalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

/** What the app does, each test started from the launcher as a phone starts the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh Phone, and only launches
	 * within one test share its EqService.
	 */
	private final Phone phone = new Phone();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same file the app writes. The keys eqEnabled, eqLevelN, eqPreset and
	 * showPopupDialog are read back from it below.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("MATEqAds", Context.MODE_PRIVATE);

	@Test
	public void launchShowsTheBandsInTheMiddleWithTheEqOff() {
		MainActivity main = phone.launch().get();

		String[] bands = { "60 Hz", "230 Hz", "910 Hz", "3 KHz", "14 KHz" };
		int[] labels = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		for (int i = 0; i < bands.length; i++) {
			assertEquals(bands[i], text(main, labels[i]));
			assertEquals(1500, slider(main, i).getProgress());
			assertEquals(3000, slider(main, i).getMax());
			assertFalse(slider(main, i).isEnabled());
		}
		assertEquals("OFF", text(main, R.id.presetTextView));
		assertFalse(main.findViewById(R.id.presetsImageView).isEnabled());
	}

	@Test
	public void eqBoxSwitchesTheServiceTheNotificationAndTheScreen() {
		MainActivity main = phone.launch().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		main.findViewById(R.id.checkBox1).performClick();
		// The click only records a service start and queues work. Settling runs that start on the
		// shared EqService and drains the looper before the checks.
		phone.settle();
		assertEquals("EQ Enabled", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("eqEnabled", false));
		assertEquals("Custom", text(main, R.id.presetTextView));
		assertTrue(slider(main, 0).isEnabled() && main.findViewById(R.id.presetsImageView).isEnabled());
		assertTrue(equalizer().getEnabled());
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm should fire about 10 s from now, with 1000 ms of slack for the time the test
		// itself takes.
		assertEquals(System.currentTimeMillis() + 10000, alarm.triggerAtTime, 1000);
		assertEquals(EqService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Tapping the ongoing notification opens the launcher.
		assertEquals(SplashActivity.class.getName(), shadowOf(notifications.getActiveNotifications()[0]
				.getNotification().contentIntent).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.checkBox1).performClick();
		phone.settle();
		assertEquals("EQ Disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("eqEnabled", true));
		assertEquals("OFF", text(main, R.id.presetTextView));
		assertFalse(slider(main, 0).isEnabled() || main.findViewById(R.id.presetsImageView).isEnabled());
		assertFalse(equalizer().getEnabled());
		assertEquals(0, notifications.getActiveNotifications().length);
		// Over the whole test, only the switch to off has logged showAppOfTheDay, so the count is
		// 1.
		assertEquals(1, adsCalls("showAppOfTheDay"));
	}

	@Test
	public void aCustomLevelIsAppliedSavedAndRestoredByTheNextLaunch() {
		MainActivity main = phone.launch().get();
		main.findViewById(R.id.checkBox1).performClick();

		// The sliders are enabled here because the box was just checked.
		drag(slider(main, 3), 2500);
		phone.settle();
		assertEquals(2500, prefs.getInt("eqLevel3", -1));
		// The level is the progress minus 1500, the middle of 0..3000. For example, 2500 - 1500 =
		// 1000 mB on band 3.
		assertEquals(1000, equalizer().getBandLevel((short) 3));

		// A second launch builds a new MainActivity, which must rebuild its state from the saved
		// preferences alone.
		MainActivity next = phone.launch().get();
		assertTrue(((CheckBox) next.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("Custom", text(next, R.id.presetTextView));
		assertEquals(2500, slider(next, 3).getProgress());
		assertTrue(slider(next, 3).isEnabled());
	}

	@Test
	public void presetsCycleBackToCustomAndASliderMoveLeavesThePreset() {
		MainActivity main = phone.launch().get();
		main.findViewById(R.id.checkBox1).performClick();
		View presets = main.findViewById(R.id.presetsImageView);

		presets.performClick();
		phone.settle();
		assertEquals("Normal", text(main, R.id.presetTextView));
		assertEquals(1, prefs.getInt("eqPreset", -1));
		// Normal puts 300 mB on band 0 and 0 on band 1, so the sliders read 300 + 1500 = 1800 and
		// 0 + 1500 = 1500.
		assertEquals(300, equalizer().getBandLevel((short) 0));
		assertEquals(1800, slider(main, 0).getProgress());
		assertEquals(1500, slider(main, 1).getProgress());
		// A new screen, as after a rotation, still shows the applied preset.
		assertEquals(1800, slider(phone.launch().get(), 0).getProgress());

		drag(slider(main, 1), 1700);
		phone.settle();
		assertEquals("Custom", text(main, R.id.presetTextView));
		// A slider move resets eqPreset to 0 (Custom) and saves every band's current level. That
		// includes band 0, which stays at 1800 from the preset.
		assertEquals(0, prefs.getInt("eqPreset", -1));
		assertEquals(1800, prefs.getInt("eqLevel0", -1));
		assertEquals(1700, prefs.getInt("eqLevel1", -1));
		assertEquals(200, equalizer().getBandLevel((short) 1));

		// Custom plus the device's five presets make six steps, so six clicks starting from Custom
		// land on Custom again.
		for (int i = 0; i < 6; i++) {
			presets.performClick();
		}
		phone.settle();
		assertEquals("Custom", text(main, R.id.presetTextView));
		assertEquals(0, prefs.getInt("eqPreset", -1));
	}

	@Test
	public void visualizerDrawsFftColumnsWhileOnAndIsRemadeOnResume() {
		ActivityController<MainActivity> controller = phone.launch();
		MainActivity main = controller.get();
		main.findViewById(R.id.checkBox1).performClick();
		// The activity keeps its Visualizer in a private field, so it is read by reflection.
		Visualizer visualizer = ReflectionHelpers.getField(main, "visualizer");
		assertTrue(visualizer.getEnabled());

		ShadowVisualizer capture = shadowOf(visualizer);
		// Every FFT byte is 10, so each real and imaginary pair is (10, 10).
		capture.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				Arrays.fill(fft, (byte) 10);
				return Visualizer.SUCCESS;
			}
		});
		capture.triggerDataCapture();
		// re = im = 10 gives 23 dB, times 8 is 184, and 19 - 184 / 19 = 10 tiles a column.
		assertEquals(10, tilesInFirstColumn(main.findViewById(R.id.visualizer)));

		// Pausing must release the visualizer and clear the field, and resuming must build and
		// enable a new one.
		controller.pause();
		assertNull(ReflectionHelpers.getField(main, "visualizer"));
		controller.resume();
		assertTrue(((Visualizer) ReflectionHelpers.getField(main, "visualizer")).getEnabled());
	}

	@Test
	public void headphonesPopupShowsUntilTheUserStopsIt() {
		phone.launch();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) popup.findViewById(R.id.textView1)).getText().toString().contains("headphones"));
		// Got it only dismisses the popup and logs loadAppNext. It saves nothing, so the next
		// launch shows the popup again.
		popup.findViewById(R.id.gotItButton).performClick();
		phone.settle();
		assertFalse(popup.isShowing());
		assertEquals(1, adsCalls("loadAppNext"));

		phone.launch();
		popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		// Stop it also dismisses the popup and logs loadAppNext, and it saves showPopupDialog as
		// false.
		popup.findViewById(R.id.stopItButton).performClick();
		phone.settle();
		assertFalse(prefs.getBoolean("showPopupDialog", true));
		assertEquals(2, adsCalls("loadAppNext"));

		phone.launch();
		// No new dialog appears, and the loadAppNext call arrives only after the looper runs on
		// for up to a second.
		assertSame(popup, ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, adsCalls("loadAppNext"));
	}

	@Test
	public void firstBackAsksForARatingAndTheNextBackLeaves() {
		MainActivity main = phone.launch().get();
		// Back goes through HfAds.onBackPressed, which returns AppRater.doRate(). On the first
		// press a rating dialog shows and the activity does not finish.
		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertFalse(main.isFinishing());
		rate.findViewById(R.id.maybe_later).performClick();
		assertFalse(rate.isShowing());

		// After Maybe later, a second press in the same activity finishes it.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void iLoveItOpensTheStoreAndTheDialogNeverReturns() {
		MainActivity main = phone.launch().get();
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
		assertEquals("market://details?id=modern.audio.tools.musicequalizer",
				shadowOf(main).getNextStartedActivity().getDataString());

		// On a fresh launch, back finishes at once, so the choice outlives the activity that made
		// it.
		MainActivity next = phone.launch().get();
		next.onBackPressed();
		assertTrue(next.isFinishing());
	}

	/**
	 * The band must be 0..4, or the array lookup throws.
	 */
	private static SeekBar slider(MainActivity main, int band) {
		int[] sliders = { R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5 };
		return main.findViewById(sliders[band]);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Moves a slider as a user's finger does. */
	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// The registered listener is called with fromUser true, so the app handles the change as a
		// user's move.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	private Equalizer equalizer() {
		// The equalizer comes from the one EqService Phone built. Before any service start has
		// been settled, eqService() has no controller and throws NullPointerException.
		return ReflectionHelpers.getField(phone.eqService(), "equalizer");
	}

	private static long adsCalls(String call) {
		// Only exact message matches count, and ShadowLog keeps entries for the whole test, so
		// counts add up across launches.
		return ShadowLog.getLogsForTag("HfAds").stream().filter(log -> log.msg.equals(call)).count();
	}

	/**
	 * Scans pixel column x = 1 from top to bottom and counts each run of the tile colour as one
	 * tile. For example, the rows tile, tile, gap, tile give 2, so the gaps between tiles must be
	 * drawn in another colour.
	 */
	private static int tilesInFirstColumn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int tiles = 0;
		boolean inTile = false;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			boolean tile = bitmap.getPixel(1, y) == Color.parseColor("#359495");
			if (tile && !inTile) {
				tiles++;
			}
			inTile = tile;
		}
		return tiles;
	}
}
