package app.loader;

import java.util.EnumSet;

import org.jaudiotagger.logging.ErrorMessage;
import org.jaudiotagger.tag.FieldKey;

/**
 * Tag supporting only seven common fields. Any other key throws instead of returning null.
 */
public abstract class AbstractTag extends TagBase {
    private static EnumSet<FieldKey> supportedFields = EnumSet.of(FieldKey.ALBUM, FieldKey.ARTIST,
    FieldKey.TITLE, FieldKey.TRACK, FieldKey.GENRE, FieldKey.COMMENT, FieldKey.YEAR);

    @Override
    public final TagField createField(FieldKey genericKey, String value) {
        if (!supportedFields.contains(genericKey)) {
            throw new UnsupportedOperationException(ErrorMessage.GENERIC_NOT_SUPPORTED.msg);
        }
        // The field id is the enum constant's name, the same key that getFirst uses for lookup.
        return new TagTextField(genericKey.name(), value);
    }
    @Override
    public final String getFirst(FieldKey genericKey) {
        return getFirst(genericKey, 0);
    }
    @Override
    public final String getFirst(FieldKey genericKey, int index) {
        if (!supportedFields.contains(genericKey)) {
            throw new UnsupportedOperationException(ErrorMessage.GENERIC_NOT_SUPPORTED.msg);
        }
        return getFirst(genericKey.name(), index);
    }

    final class TagTextField implements TagField {
        private final String key;
        private String value;
        public TagTextField(final String key, final String value) {
            this.key = key;
            this.value = value;
        }
        @Override
        public final String getValue() {
            return this.value;
        }
        @Override
        public final String getId() {
            return this.key;
        }
        @Override
        public final byte[] getRawContent() {
            // A null value gives empty raw content. Non-null text is encoded as ISO-8859-1.
            if (this.value == null) {
                return new byte[0];
            }
            return StringUtils.getBytes(this.value, "ISO-8859-1");
        }
        @Override
        public final boolean isEmpty() {
            // Unlike getRawContent, this does not allow a null value.
            return this.value.equals("");
        }
        @Override
        public final boolean isCommon() {
            return true;
        }
        @Override
        public final String toString() {
            return value;
        }
    }
}
