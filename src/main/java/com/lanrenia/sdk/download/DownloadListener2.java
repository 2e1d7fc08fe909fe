package com.lanrenia.sdk.download;

/**
 * 下载状态回调
 */
public interface DownloadListener2 {
    /**
     * 开始下载
     * @param info 下载信息
     */
    void onStart(DownloadInfo info);

    /**
     * 进度中
     * @param info 下载信息
     * @param supportsResume 支持断点续传
     */
    void onProgress(DownloadInfo info, boolean supportsResume);

    /**
     * 停止下载
     * @param info 下载信息
     * @param supportsResume 支持断点续传
     */
    void onStop(DownloadInfo info, boolean supportsResume);

    /**
     * 下载异常
     * @param info 下载信息
     */
    void onError(DownloadInfo info);

    /**
     * 下载成功
     * @param info 下载信息
     */
    void onSuccess(DownloadInfo info);
}
