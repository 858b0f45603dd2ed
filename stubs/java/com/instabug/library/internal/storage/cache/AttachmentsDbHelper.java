// Stand-in for the bug-report/survey SDK's attachments table (com.instabug.library:instabug is not served here):
// rows kept in memory, written by AttachmentsUtility when an attachment's state changes.
package com.instabug.library.internal.storage.cache;

import com.instabug.library.model.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsDbHelper {
    private static final List<Attachment> rows = new ArrayList<>();

    public static synchronized void update(Attachment attachment) {
        if (!rows.contains(attachment)) rows.add(attachment);
    }

    public static synchronized void delete(long id) {
        rows.removeIf(a -> a.getId() == id);
    }

    public static synchronized void delete(String name, String reportId) {
        rows.removeIf(a -> name.equals(a.getName()));
    }
}
