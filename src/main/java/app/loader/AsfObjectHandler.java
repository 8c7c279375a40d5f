package app.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jaudiotagger.audio.asf.data.GUID;

/**
 * Rewrites one object of an ASF header for AsfWriter; handle is called with a null GUID and input
 * to append new objects. (jaudiotagger's ChunkModifier returns a type that is not public.)
 */
public interface AsfObjectHandler {
    /**
     * Decides whether handle is called for an existing object with this GUID.
     */
    boolean canHandle(GUID guid);

    /**
     * Writes the replacement to body and reports what changed.
     */
    AsfWriteResult handle(GUID guid, InputStream input, OutputStream body) throws IOException;
}
