/*
 * Mutable record of one download that is passed to listeners and handed to the local store. It
 * holds the owning user, the task key, the source URL, the target path and file name, and the
 * total and downloaded byte counts. DownloadTask2 copies its own byte counter into it before each
 * listener callback.
 */
package com.lanrenia.sdk.download;

/**
 * 下载信息
 */
public class DownloadInfo {
    private String userId;
    /**
     * Task key: DownloadManager sets it to Md5Utils.md5 of the URL plus the file name, and
     * DownloadTask2 also uses it to name the cache file.
     */
    private String taskId;
    private String url;
    private String path;
    private String fileName;
    /**
     * Stays 0 until a server reports a positive Content-Length; DownloadTask2 treats any value
     * below 1 as an unknown size.
     */
    private long totalBytes;
    private long downloadedBytes;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
