package app.loader;

import java.util.logging.Logger;

/**
 * Static helper for working out bitrate.
 */
public final class BitrateUtils {
    public static Logger logger = Logger.getLogger("org.jaudiotagger.audio.ogg.atom");

    public static int calculateBitrate(int size, long duration) {
        // Bits divided by milliseconds gives kilobits per second; duration 0 throws ArithmeticException.
        return (int)(((long) size << 3) / duration);
    }
}
