package app.loader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockData;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockHeader;

public final class FileByteSource implements MetadataBlockData {
	private byte[] buffer;

	/**
	 * Allocates the header's data length and reads that many bytes from raf's current position, so
	 * readFully throws if the file ends early.
	 */
	public FileByteSource(MetadataBlockHeader header, RandomAccessFile raf) throws IOException {
		buffer = new byte[header.getDataLength()];
		raf.readFully(buffer);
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
