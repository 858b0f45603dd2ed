/*
 * Buffers formatted sensor lines in memory and appends them to a file in batches. logReading
 * builds one comma-separated line and calls enqueue, which flushes at most once per second by
 * swapping in a fresh buffer and handing the old one to writeLines. If file is null at flush time,
 * the swapped-out batch is dropped.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileLogger {
    public List<String> pending = new ArrayList<>();
    public long lastFlushTime;
    public File file;
    public boolean enabled;

    public final synchronized void enqueue(String line) {

        pending.add(line);
        long currentTimeMillis = System.currentTimeMillis();
        // Within 1000 ms of the last flush the line only stays pending; with lastFlushTime 5000
        // and now 5800, the method returns without writing.
        if (currentTimeMillis - lastFlushTime < 1000) {
            return;
        }
        lastFlushTime = currentTimeMillis;

        // The buffer is replaced before writing, so lines enqueued afterwards start a new batch.
        List<String> lines = pending;
        pending = new ArrayList<>();
        writeLines(lines);
    }

    public void logReading(String prefix, float timestamp, float[] channels, long timestampNanos) {
        if (!enabled) return;
        // Line layout is nanosecond timestamp, prefix, float timestamp, then each channel value,
        // comma-separated and ending in a newline.
        String ra = Long.toString(timestampNanos)
            .concat(",")
            .concat(prefix)
            .concat(",")
            .concat(Float.toString(timestamp));
        for (float c : channels) {
            ra = ra.concat(",").concat(Float.toString(c));
        }
        ra = ra.concat("\n");
        enqueue(ra);
    }

    public final void writeLines(List<String> fileLines) {
        if (this.lastFlushTime == 0 || file == null) return;
        fileLines.size();
        try {
            // Append mode adds each batch after the existing content, and the stream is closed
            // after every batch.
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                for (String line : fileLines) {
                    fos.write(line.getBytes());
                }
            }
        } catch (IOException ioex) {
            ioex.getMessage();
        }
    }
}
