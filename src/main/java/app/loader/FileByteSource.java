package app.loader;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileByteSource implements ByteSource {
	private byte[] buffer;

	/**
	 * Allocates exactly file.size bytes and reads them all from the current position of io, so
	 * readFully throws if the file ends early.
	 */
	public FileByteSource(FileHeader file, RandomAccessFile io) throws IOException {
		buffer = new byte[file.size];
		io.readFully(buffer);
	}
	
	@Override
	public final byte[] getBytes() {
		return buffer;
	}
}
