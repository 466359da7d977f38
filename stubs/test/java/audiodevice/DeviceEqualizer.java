/*
 * Stand-in for the phone's equalizer effect (a device, not rebuilt), for Robolectric, whose own
 * shadow reports no level range, no presets and no centre frequencies. This one reports 5 bands
 * centred at 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz, a level range of -1500..1500 mB, a flat
 * default level and a few named presets; choosing a preset sets that preset's band levels.
 */
package audiodevice;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

	private static final short BANDS = 5;
	private static final int[] CENTER_FREQS = { 60000, 230000, 910000, 3600000, 14000000 };
	private static final String[] PRESET_NAMES = { "Normal", "Classical", "Dance", "Pop", "Rock" };
	private static final short[][] PRESET_LEVELS = { { 300, 0, 0, 0, 300 },
			{ 500, 300, -200, 400, 400 }, { 600, 0, 200, 400, 100 },
			{ -100, 200, 500, 100, -200 }, { 500, 300, -100, 300, 500 } };

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
		ByteBuffer param = key.duplicate().order(ByteOrder.nativeOrder());
		int index = param.limit() > 4 ? param.getInt(4) : 0;
		switch (param.getInt(0)) {
		case Equalizer.PARAM_NUM_BANDS:
			return Optional.of(buffer(2).putShort(BANDS).flip());
		case Equalizer.PARAM_LEVEL_RANGE:
			return Optional.of(buffer(4).putShort((short) -1500).putShort((short) 1500).flip());
		case Equalizer.PARAM_BAND_LEVEL:
			return Optional.of(buffer(2).putShort((short) 0).flip());
		case Equalizer.PARAM_CENTER_FREQ:
			return Optional.of(buffer(4).putInt(CENTER_FREQS[index]).flip());
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			return Optional.of(buffer(2).putShort((short) PRESET_NAMES.length).flip());
		case Equalizer.PARAM_GET_PRESET_NAME:
			return Optional.of(ByteBuffer.wrap(PRESET_NAMES[index].getBytes(StandardCharsets.ISO_8859_1)));
		default:
			return super.getDefaultParameter(key);
		}
	}

	@Override
	@Implementation
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		int status = super.native_setParameter(psize, param, vsize, value);
		if (status == 0 && wrap(param).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
			short preset = wrap(value).getShort(0);
			for (int band = 0; band < BANDS; band++) {
				byte[] key = buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
				byte[] level = buffer(2).putShort(PRESET_LEVELS[preset][band]).array();
				super.native_setParameter(key.length, key, level.length, level);
			}
		}
		return status;
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
	}
}
