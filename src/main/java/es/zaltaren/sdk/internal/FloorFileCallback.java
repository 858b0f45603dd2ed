package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.utils.Handler;

import java.util.List;

/**
 * The reply to one log upload of FloorMatcher: an uploaded file is deleted; either way the next
 * file is tried, and a file that failed stays for the next upload.
 */
public class FloorFileCallback implements Handler<Object> {
    public final FloorMatcher owner;
    public final FileHolder fileHolder;
    public final List<FileHolder> files;
    public final List floors;

    public FloorFileCallback(FloorMatcher owner, FileHolder fileHolder, List<FileHolder> files, List floors) {
        this.owner = owner;
        this.fileHolder = fileHolder;
        this.files = files;
        this.floors = floors;
    }

    @Override
    public void onSuccess(Object result) {
        fileHolder.file.delete();
        next();
    }

    @Override
    public void onFailure(es.zaltaren.sdk.error.Error error) {
        next();
    }

    @SuppressWarnings("unchecked")
    void next() {
        files.remove(fileHolder);
        owner.resolveFloor(floors, files);
    }
}
