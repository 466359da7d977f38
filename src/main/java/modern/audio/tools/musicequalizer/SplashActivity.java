package modern.audio.tools.musicequalizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher, and what the ongoing notification opens: starts MainActivity and finishes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

}
