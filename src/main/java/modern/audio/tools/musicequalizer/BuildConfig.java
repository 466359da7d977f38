package modern.audio.tools.musicequalizer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
