package com.fenvevan.flowsdk.entity;

/**
 * One file to download: its url, and the folder and name it is saved as.
 */
public class FilePoint {
    private String url;
    private String filePath;
    private String fileName;

    /**
     * filePath is the folder and fileName the name inside it; all three are kept as given, nulls
     * included.
     */
    public FilePoint(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
