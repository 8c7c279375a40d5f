/*
 * Static helpers for ID3-style sync-safe integers, which store a 28-bit value in four bytes using
 * the low seven bits of each. An instance only carries an MraidView reference.
 */
package app.loader;

import com.mopub.mobileads.MraidView;

import java.nio.ByteBuffer;

public class Id3Helper {
	public MraidView mraidView; 
	Id3Helper(MraidView mraidView) { super(); this.mraidView = mraidView; }
	public Id3Helper() {}
	public static int readSyncSafeInt(ByteBuffer byteBuffer) {
        byte[] bytes = new byte[4];
        byteBuffer.get(bytes, 0, 4);
        // Shifts are 21, 14, 7 and 0. For example, bytes 00 00 02 01 give (2<<7)+1 = 257, and the
        // buffer advances by four bytes.
        return ((bytes[0] & 255) << 21) + ((bytes[1] & 255) << 14)
                + ((bytes[2] & 255) << 7) + (bytes[3] & 255);
    }
	public static boolean hasHighBit(ByteBuffer byteBuffer) {
        // Uses absolute gets, so the buffer position is unchanged. Returns true if any of the next
        // four bytes has bit 7 set, which a sync-safe value never has.
        int baseIndex = byteBuffer.position();
        for (int i = 0; i < 4; i++) {
                if ((byteBuffer.get(baseIndex + i) & 128) > 0) {
                        return true;
                }
        }
        return false;
    }
	public static boolean isAllZero(byte[] valueArray) {
        for (byte value : valueArray) {
                if (value != 0) {
                        return false;
                }
        }
        return true;
	}
	public static byte[] toSyncSafeBytes(int size) {
        // This reverses readSyncSafeInt: 257 becomes 00 00 02 01, and any bits above bit 27 are
        // dropped.
        return new byte[] {(byte) ((size & 0xfe00000) >> 21), (byte) ((size & 0x1fc000) >> 14),
                        (byte) ((size & 0x3f80) >> 7), (byte) (size & 0x7f)};
	}
}
