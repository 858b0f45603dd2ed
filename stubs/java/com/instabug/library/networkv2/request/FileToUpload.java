// Stand-in for the bug-report/survey SDK's multipart file part (com.instabug.library:instabug is not served here).
package com.instabug.library.networkv2.request;

public class FileToUpload {
    private final String filePartName;
    private final String fileName;
    private final String filePath;
    private final String fileType;

    public FileToUpload(String filePartName, String fileName, String filePath, String fileType) {
        this.filePartName = filePartName;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    public String getFilePartName() { return filePartName; }
    public String getFileName() { return fileName; }
    public String getFilePath() { return filePath; }
    public String getFileType() { return fileType; }
}
