/*
 * Holds the parameters of one requested download: source URL, target location and file name, plus
 * a key that DownloadManager fills in. setTarget decides how the path is read. It is either a
 * directory, which getFullPath joins with a separately set file name, or a complete file path
 * whose last segment becomes the file name.
 */
package com.lanrenia.sdk.download;

import java.io.File;
import java.io.Serializable;

/**
 * 下载任务参数
 */
public class DownloadTask implements Serializable {


    private final String url;
    private String fileName;
    private String path;
    private boolean fullPathGiven;
    private long startPosition = 0;
    private long endPosition = 0;
    private boolean enabled = true;
    private String key;

    /**
     * 创建下载任务
     * @param url 下载地址
     */
    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * fullPath为true时path为目录，文件名需另行设置；否则path为文件路径，文件名取自path
     */
    public DownloadTask setTarget(String path, boolean fullPath) {
        this.path = path;
        fullPathGiven = fullPath;
        if (fullPathGiven) {
            // This clears any earlier name, so in directory mode setFileName must follow
            // setTarget. Example: setTarget("/data/dl", true) then setFileName("a.apk") gives
            // /data/dl/a.apk.
            fileName = null;
        } else {
            fileName = new File(path).getName();
        }
        return this;
    }

    public String getFullPath() {
        if (fullPathGiven) {
            return path + File.separator + getFileName();
        }
        // In file-path mode the path is returned as given, which is null if setTarget never ran.
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public DownloadTask setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }


    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否启动当前任务
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
