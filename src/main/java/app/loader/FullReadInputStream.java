/*
 * Wraps a buffered stream so that a read fills the whole requested range or throws an IOException,
 * never returning part of it. Wanting 10 bytes with 4 left throws "6 more bytes expected.". skip
 * keeps going until done, stops on the second call (counted overall) that skips 0 bytes, and
 * returns how many bytes it did skip.
 */
package app.loader;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

public final class FullReadInputStream extends FilterInputStream {
    public FullReadInputStream(BufferedInputStream in) {
        super(in);
    }
    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int remaining = length;
        while (remaining > 0) {
            final int location = length - remaining;
            final int count = super.read(buffer, offset + location, remaining);
            if (count == -1) {
                throw new IOException(remaining + " more bytes expected.");
            } else if (count >= 0) {
                remaining -= count;
            }
        }
        return length;
    }
    @Override
    public final long skip(long amount) throws IOException {
        final long target = amount;
        int nullReads = 0;
        while (amount > 0) {
            final long count = super.skip(amount);
            if (count != 0) {
                amount -= count;
            } else if (++nullReads == 2) {
                break;
            }
        }
        return target - amount;
    }
}
