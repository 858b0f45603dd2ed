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
            // Return whatever was read before the error
        }
        // To the caller, a failed read looks the same as a short or empty payload.
        return buffer.toByteArray();
    }
}
