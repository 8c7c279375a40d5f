package app.loader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites an ASF header by passing each child object through optional handlers, then fixing the
 * header's size and count.
 */
public final class AsfWriter
{
    private static void writeObject(AsfGuid guid, AsfInput input, ByteArrayOutputStream body) throws IOException
    {
        // The size read here counts the whole object, so 24 bytes are taken off for the GUID and
        // size already read.
        long l = AsfIo.readSize(input);

        body.write(guid.toBytes());
        AsfIo.writeSize(l, body);
        AsfIo.copyBytes(input, body, l - 24L);
    }

    public static void writeFile(AsfInput input, AsfOutput output, ArrayList objectHandlers) throws IOException
    {
        // Copied so that used-up handlers can be removed without changing the caller's list.
        List handlers = new ArrayList();

        if (objectHandlers != null)
            handlers.addAll(objectHandlers);

        AsfGuid guid = AsfIo.readGuid(input);
        if (!AsfGuid.HEADER_GUID.equals(guid))
            throw new IllegalArgumentException("No ASF header object.");

        long count = 0L;
        long size = 0L;
        long headerSize = AsfIo.readSize(input);
        long objectCount = AsfIo.readCount(input);
        
        // These two bytes follow the object count in the header and are written back unchanged.
        byte[] array = new byte[2];
        array[0] = (byte)input.read();
        array[1] = (byte)input.read();

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] contentObject = null;

        for (long index = 0L; index < objectCount; index += 1L)
        {
            AsfGuid guid2 = AsfIo.readGuid(input);
            // The content object is held back so it can be written first, with its size grown by
            // the bytes handlers add.
            if (AsfGuid.CONTENT_GUID.equals(guid2))
            {
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                long l6 = AsfIo.readSize(input);
                AsfIo.writeSize(l6, stream2);
                AsfIo.copyBytes(input, stream2, l6 - 24L);
                contentObject = stream2.toByteArray();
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

        output.write(guid.toBytes());
        AsfIo.writeSize(headerSize + size, output);
        AsfIo.writeCount(objectCount + count, output);
        output.write(array);
        // If no content object was found, contentObject is null and this constructor throws.
        ByteArrayInputStream input2 = new ByteArrayInputStream(contentObject);
        output.write(AsfGuid.CONTENT_GUID.toBytes());
        // The stored copy starts with its size, so l3 - 48 skips that size and the following GUID
        // and size that are rewritten here.
        long l3 = AsfIo.readSize(input2);
        AsfIo.writeSize(l3, output);
        output.write(AsfIo.readGuid(input2).toBytes());
        AsfIo.writeSize(AsfIo.readSize(input2) + size, output);
        AsfIo.copyBytes(input2, output, l3 - 48L);
        output.write(body.toByteArray());
        // Whatever follows the header is passed through untouched.
        AsfIo.copyRemaining(input, output);
    }
}
