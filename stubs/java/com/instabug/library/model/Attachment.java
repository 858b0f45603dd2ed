// Stand-in for the bug-report/survey SDK's report attachment (com.instabug.library:instabug is not served here).
package com.instabug.library.model;

import java.io.Serializable;

public class Attachment implements Serializable {
    public enum Type { MAIN_SCREENSHOT, EXTRA_IMAGE, GALLERY_IMAGE, AUDIO, EXTRA_VIDEO, GALLERY_VIDEO, ATTACHMENT_FILE }

    public enum AttachmentState { OFFLINE, SYNCED }

    private long id = -1;
    private String name;
    private String localPath;
    private Type type;
    private String duration;
    private AttachmentState attachmentState = AttachmentState.OFFLINE;
    private boolean encrypted;

    public long getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public String getDuration() { return duration; }
    public AttachmentState getAttachmentState() { return attachmentState; }
    public void setAttachmentState(AttachmentState attachmentState) { this.attachmentState = attachmentState; }
    public boolean isEncrypted() { return encrypted; }
    public void setEncrypted(boolean encrypted) { this.encrypted = encrypted; }

    /** The MIME type of the file, from its name. */
    public String getFileType() {
        String n = name != null ? name : localPath;
        String ext = n == null || n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase();
        String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public String toString() {
        return "Attachment{name=" + name + ", localPath=" + localPath + ", type=" + type + ", state=" + attachmentState + "}";
    }
}
