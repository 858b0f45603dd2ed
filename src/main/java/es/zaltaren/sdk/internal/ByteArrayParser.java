package es.zaltaren.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an InputStream into a byte array for binary payloads.
 */
public class ByteArrayParser implements StreamParser<byte[]> {

    @Override
    public byte[] parse(InputStream inputStream) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[8192];
            int bytesRead;
            // A read may fill only part of the chunk, so only bytesRead bytes are copied.
            while ((bytesRead = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, bytesRead);
            }
            buffer.flush();
        } catch (IOException e) {
            // A failed read gives null, which callers report as a failure
            return null;
        }
        // Only a fully read payload reaches the caller.
        return buffer.toByteArray();
    }
}
