/*
 * Stand-in for the phone's visualizer (a device, not rebuilt), for Robolectric, whose own shadow
 * leaves the capture size range and the maximum capture rate unanswered. FFT data comes from
 * ShadowVisualizer.setSource and triggerDataCapture.
 */
package audiodevice;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}

	/** In milliHertz: 20 captures a second. */
	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
