package es.zaltaren.sdk.internal;

import java.io.InputStream;

/**
 * Parses an input stream into a value.
 * @param <T> the type produced after parsing.
 */
public interface StreamParser<T> {
    /**
     * ByteArrayParser returns null instead of partial data when a read fails.
     */
    T parse(InputStream in);
}
