/*
 * Copies an ASF stream from input to output while letting a list of handlers replace header
 * objects or add new ones. Each header sub-object is read once: the file properties object is held
 * aside, the first handler that accepts an object rewrites it into a buffer, and the rest are
 * copied unchanged into the same buffer. Unused handlers then get a call with null GUID and input
 * so they can append objects. Only after that is the header written, its size and object count
 * raised by the handlers' totals, followed by the file properties object, the buffered objects and
 * the rest of the stream.
 */
package app.loader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.asf.data.GUID;
import org.jaudiotagger.audio.asf.util.Utils;

public final class AsfWriter
{
    private static void writeObject(GUID guid, InputStream input, ByteArrayOutputStream body) throws IOException
    {
        // The size counts the object's 16-byte GUID and its own 8-byte size field; the caller has
        // already read the GUID, so 24 is taken off. An object of size 100 has 76 bytes copied.
        long l = Utils.readUINT64(input);

        body.write(guid.getBytes());
        Utils.writeUINT64(l, body);
        Utils.copy(input, body, l - 24L);
    }

    /**
     * The list is copied so matched handlers can be removed without changing the caller's list; a
     * null list means every object is copied unchanged.
     */
    public static void writeFile(InputStream input, OutputStream output, ArrayList objectHandlers) throws IOException
    {
        List handlers = new ArrayList();

        if (objectHandlers != null)
            handlers.addAll(objectHandlers);

        GUID guid = Utils.readGUID(input);
        if (!GUID.GUID_HEADER.equals(guid))
            throw new IllegalArgumentException("No ASF header object.");

        long count = 0L;
        long size = 0L;
        // headerSize and objectCount are the totals of the header as read; both are written back
        // raised by what the handlers report.
        long headerSize = Utils.readUINT64(input);
        long objectCount = Utils.readUINT32(input);
        
        // The two bytes after the object count are kept and written back unchanged.
        byte[] array = new byte[2];
        array[0] = (byte)input.read();
        array[1] = (byte)input.read();

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] fileHeader = null;

        // Each pass consumes exactly one sub-object from input, so the stream stays aligned on the
        // next GUID.
        for (long index = 0L; index < objectCount; index += 1L)
        {
            GUID guid2 = Utils.readGUID(input);
            // The file header is held back to be written first, with its file-size field grown by
            // the bytes handlers add.
            if (GUID.GUID_FILE.equals(guid2))
            {
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                // Same size rule as writeObject; the size field is kept in the buffer, but the
                // GUID is not.
                long l6 = Utils.readUINT64(input);
                Utils.writeUINT64(l6, stream2);
                Utils.copy(input, stream2, l6 - 24L);
                fileHeader = stream2.toByteArray();
            }
            else
            {
                // The first handler that accepts the object rewrites it and is used up
                boolean flag = false;
                for (int i = 0; (i < handlers.size()) && (!flag); i++)
                {
                    if (((AsfObjectHandler)handlers.get(i)).canHandle(guid2))
                    {
                        AsfWriteResult result = ((AsfObjectHandler)handlers.get(i)).handle(guid2, input, body);
                        count += result.count;
                        size += result.size;
                        handlers.remove(i);
                        flag = true;
                    }
                }

                if (!flag)
                    writeObject(guid2, input, body);
            }
        }

        // Handlers that matched no object may still append new ones
        for (int j = 0; j < handlers.size(); j++)
        {
            AsfWriteResult result2 = ((AsfObjectHandler)handlers.get(j)).handle(null, null, body);
            count += result2.count;
            size += result2.size;
        }

        output.write(guid.getBytes());
        // For example, a 5000-byte header with 7 objects, to which handlers add 120 bytes and 1
        // object, is written as 5120 bytes and 8 objects.
        Utils.writeUINT64(headerSize + size, output);
        Utils.writeUINT32(objectCount + count, output);
        output.write(array);
        // If no file header was found, fileHeader is null and this constructor throws.
        ByteArrayInputStream input2 = new ByteArrayInputStream(fileHeader);
        output.write(GUID.GUID_FILE.getBytes());
        // The buffer begins with the size field, so l3 is the full object size; 48 covers the
        // GUID, the size, the 16-byte GUID read next and the 8-byte file size.
        long l3 = Utils.readUINT64(input2);
        Utils.writeUINT64(l3, output);
        output.write(Utils.readGUID(input2).getBytes());
        Utils.writeUINT64(Utils.readUINT64(input2) + size, output);
        Utils.copy(input2, output, l3 - 48L);
        // The buffered objects follow, so the file properties object is always the first
        // sub-object in the output.
        output.write(body.toByteArray());
        // The remaining input, past the header, is handed to Utils.flush along with output.
        Utils.flush(input, output);
    }
}
