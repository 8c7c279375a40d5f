/*
 * Base for tags that hold only album, artist, title, track, genre, comment and year; any other
 * FieldKey throws UnsupportedOperationException. createField makes a TagTextField under the key's
 * name, and getFirst reads values back by that name through the library's getItem. TagTextField
 * keeps a key and a mutable text value and reports itself as common text that is not binary.
 */
package app.loader;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.jaudiotagger.logging.ErrorMessage;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagField;

public abstract class GenericTag extends org.jaudiotagger.audio.generic.AbstractTag {
    private static EnumSet<FieldKey> supportedFields = EnumSet.of(FieldKey.ALBUM, FieldKey.ARTIST,
    FieldKey.TITLE, FieldKey.TRACK, FieldKey.GENRE, FieldKey.COMMENT, FieldKey.YEAR);

    public final TagField createField(FieldKey genericKey, String value) {
        if (!supportedFields.contains(genericKey)) {
            throw new UnsupportedOperationException(ErrorMessage.GENERIC_NOT_SUPPORTED.getMsg());
        }
        return new TagTextField(genericKey.name(), value);
    }
    @Override
    public final String getFirst(FieldKey genericKey) {
        // Reads the first value, index 0.
        return getFirst(genericKey, 0);
    }
    public final String getFirst(FieldKey genericKey, int index) {
        if (!supportedFields.contains(genericKey)) {
            throw new UnsupportedOperationException(ErrorMessage.GENERIC_NOT_SUPPORTED.getMsg());
        }
        return getItem(genericKey.name(), index);
    }

    final class TagTextField implements TagField {
        private final String key;
        private String value;
        public TagTextField(final String key, final String value) {
            this.key = key;
            this.value = value;
        }
        public final String getValue() {
            return this.value;
        }
        @Override
        public final String getId() {
            return this.key;
        }
        @Override
        public final byte[] getRawContent() {
            // A null value gives an empty array; otherwise the text is encoded as ISO-8859-1, one
            // byte per char, with unmappable chars replaced.
            if (this.value == null) {
                return new byte[0];
            }
            return this.value.getBytes(StandardCharsets.ISO_8859_1);
        }
        @Override
        public final boolean isEmpty() {
            // Like getRawContent, this treats a null value as empty.
            return this.value == null || this.value.equals("");
        }
        @Override
        public final boolean isCommon() {
            return true;
        }
        @Override
        public final String toString() {
            return value;
        }
        @Override
        public final void copyContent(TagField field) {
            // Copies only from another TagTextField; any other field leaves this value unchanged.
            if (field instanceof TagTextField) {
                this.value = ((TagTextField) field).getValue();
            }
        }
        @Override
        public final boolean isBinary() {
            return false;
        }
        /**
         * The setter does nothing, so isBinary() stays false.
         */
        @Override
        public final void isBinary(boolean b) {
        }
    }
}
