package app.loader;

/**
 * What an AsfObjectHandler changed: the number of header objects and of bytes it added (negative
 * when it removed some).
 */
public final class AsfWriteResult {
    final int count;
    /**
     * A long, so byte counts past the int range fit.
     */
    final long size;

    public AsfWriteResult(int count, long size) {
        this.count = count;
        this.size = size;
    }
}
