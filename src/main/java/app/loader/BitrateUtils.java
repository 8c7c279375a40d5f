package app.loader;

import java.util.logging.Logger;

/**
 * Static helper for working out bitrate.
 */
public final class BitrateUtils {
    public static Logger logger = Logger.getLogger("org.jaudiotagger.audio.ogg.atom");

    public static int calculateBitrate(int size, long duration) {
        // Whole seconds times 8, divided by size; size 0 throws ArithmeticException.
        return (int)(((duration / 1000) << 3) / size);
    }
}
