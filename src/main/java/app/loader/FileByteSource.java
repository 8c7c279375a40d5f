package app.loader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockData;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockHeader;

public final class FileByteSource implements MetadataBlockData {
	private byte[] buffer;

	/**
	 * Allocates exactly file.size bytes and reads them all from the current position of io, so
	 * readFully throws if the file ends early.
	 */
	public FileByteSource(MetadataBlockHeader file, RandomAccessFile io) throws IOException {
		buffer = new byte[file.getDataLength()];
		io.readFully(buffer);
	}
	
	@Override
	public final ByteBuffer getBytes() {
		return ByteBuffer.wrap(buffer);
	}

	@Override
	public final int getLength() {
		return buffer.length;
	}
}
