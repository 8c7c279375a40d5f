package app.loader;

import java.util.logging.Logger;

import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.AbstractTagFrame;
import org.jaudiotagger.tag.id3.ID3v24Frame;
import org.jaudiotagger.tag.id3.valuepair.TextEncoding;

public final class Id3Utils
{
    private static Logger logger = Logger.getLogger("org.jaudiotagger.tag.id3");

    /**
     * Any frame that is not ID3v2.4, including a null header, maps encoding 2 to 1 and 3 to 0; other
     * values pass through.
     */
    public static byte resolveEncoding(AbstractTagFrame header, byte encoding)
    {
        if (header == null)
        {
            logger.warning("Header has not yet been set for this framebody");

            TagOptionSingleton.getInstance();

            if (encoding == TextEncoding.UTF_16BE) encoding = TextEncoding.UTF_16;
            else if (encoding == TextEncoding.UTF_8) encoding = TextEncoding.ISO_8859_1;
            return encoding;
        }
        else if (header instanceof ID3v24Frame)
        {
            // ID3v2.4 frames keep the encoding as given.
            TagOptionSingleton.getInstance();
            return encoding;
        }
        else
        {
            TagOptionSingleton.getInstance();
            if (encoding == TextEncoding.UTF_16BE) encoding = TextEncoding.UTF_16;
            else if (encoding == TextEncoding.UTF_8) encoding = TextEncoding.ISO_8859_1;
            return encoding;
        }
    }

    /**
     * Uses the configured text encoding for ID3v2.4 frames, and 1 otherwise or when the header is
     * null.
     */
    public static byte defaultEncoding(AbstractTagFrame header)
    {
        if (header == null)
        {
            logger.warning("Header has not yet been set for this framebody");
            return TextEncoding.UTF_16;
        }
        else if (header instanceof ID3v24Frame)
            return TagOptionSingleton.getInstance().getId3v24UnicodeTextEncoding();
        else 
            return TextEncoding.UTF_16;
    }
}
