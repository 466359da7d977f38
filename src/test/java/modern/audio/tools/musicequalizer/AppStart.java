/*
 * Launches the app from its launcher through Phone, which settles the looper, background tasks and
 * service starts, so the printed state is what the main screen shows once startup is over. It
 * prints each band's label and slider state, the preset text, the EQ box and whether a dialog is
 * up. It then draws the whole window and writes it as a PNG.
 */
package modern.audio.tools.musicequalizer;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone does, under Robolectric (its host here): the launcher first, then the
 * main screen it opens. Prints what the main screen shows and saves it as target/screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = new Phone().launch().get();

		// The two arrays pair by index, with slider i under label i, so they must keep the same
		// length and order.
		int[] sliders = { R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5 };
		int[] labels = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		for (int i = 0; i < sliders.length; i++) {
			SeekBar bar = main.findViewById(sliders[i]);
			System.out.println(((TextView) main.findViewById(labels[i])).getText() + ": slider "
					+ bar.getProgress() + " of " + bar.getMax() + (bar.isEnabled() ? "" : " (disabled)"));
		}
		System.out.println("Preset: " + ((TextView) main.findViewById(R.id.presetTextView)).getText());
		System.out.println("EQ box checked: " + ((CheckBox) main.findViewById(R.id.checkBox1)).isChecked());
		// getLatestDialog is null when no dialog was ever shown, hence the null check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("Dialog showing: " + (dialog != null && dialog.isShowing()));

		View screen = main.getWindow().getDecorView();
		// The decor view already has its laid-out size, so its width and height give a bitmap of
		// the full screen to draw into.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and FileOutputStream fails if
		// target does not exist there, as it does when Maven runs from the project root.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/screen.png");
	}
}
