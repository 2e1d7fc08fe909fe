/*
 * Runs one download on a shared executor and reports its state to listeners. A DownloadThread
 * opens an HTTP connection and writes into a cache file named by the task key. When the size is
 * known and the cache file exists, it resumes with a Range header. While the task is resumable, it
 * retries failed attempts up to three times in all. The worker never calls listeners directly: it
 * posts message codes to a Handler, whose callback runs the notify methods. Progress is kept in
 * fields shared by both threads and is written to the local store only while the resume flag is
 * set.
 */
package com.lanrenia.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanrenia.sdk.local.LocalDownloadDao;
import com.lanrenia.sdk.storage.FileManager;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <p>下载 任务</p>
 *
 */
public class DownloadTask2 {

    private ThreadPoolExecutor executor;

    private Handler handler;

    /**
     * Decides whether progress is persisted, whether errors are retried, and whether a stop keeps
     * the downloaded byte count.
     */
    private boolean supportsResume = false;
    private DownloadInfo info;
    private String userId;
    /**
     * A value below 1 means the size is unknown, so the next attempt allocates a fresh cache file.
     */
    private long totalSize = 0;
    private long downloadedBytes = 0;
    /**
     * Attempts made by the current worker; reaching maxRetries ends the run loop, and success,
     * stop or a fatal error set it to maxRetries directly.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    /**
     * Task-level flag only; DownloadThread has its own running field, which its read loop and
     * catch block actually read.
     */
    private boolean running = false;

    private DownloadThread worker;
    private HashMap<String, DownloadListener2> listeners;
    private LocalDownloadDao taskStore;
    private FileManager fileStorage;

    /**
     * Message what codes that the worker posts to handler.
     */
    private int msgStart = 0;
    private int msgStop = 1;
    private int msgProgress = 2;
    private int msgError = 3;
    private int msgSuccess = 4;
    private OnTaskRemovedListener removeCallback;

    /**
     * 下载任务
     * @param ctx 上下文
     * @param info 下载信息
     * @param executor 线程池
     * @param userId 用户id
     * @param isConnected 网络状况
     * @param execute 为true时立即保存下载信息
     */
    public DownloadTask2(Context ctx, DownloadInfo info, ThreadPoolExecutor executor, String userId,
                         boolean isConnected, boolean execute) {
        // A Handler built without an explicit Looper binds to the constructing thread's looper, so
        // the notify methods and listener callbacks run on that thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == msgStart) {
                    notifyStart();
                } else if (msg.what == msgStop) {
                    notifyStop();
                } else if (msg.what == msgProgress) {
                    notifyProgress();
                } else if (msg.what == msgError) {
                    notifyError();
                } else if (msg.what == msgSuccess) {
                    notifySuccess();
                }
                // Returning false lets the Handler's own handleMessage run too, which the base
                // class leaves empty.
                return false;
            }
        });

        // The connectivity flag doubles as the initial resume flag.
        supportsResume = isConnected;
        this.executor = executor;
        this.userId = userId;

        totalSize = info.getTotalBytes();
        downloadedBytes = info.getDownloadedBytes();

        taskStore = LocalDownloadDao.getInstance(ctx);
        listeners = new HashMap<>();

        this.info = info;
        // saveInfo still does nothing when isConnected was false.
        if (execute) {
            saveInfo();
        }
        fileStorage = new FileManager();
    }

    public String getKey() {
        return info.getTaskId();
    }

    /**
     * 开始任务
     */
    public void start() {
        // A second start while a worker exists does nothing; cancel clears worker, so a later
        // start begins again with a fresh retry count.
        if (worker == null) {
            retryCount = 0;
            running = true;

            handler.sendEmptyMessage(msgStart);

            worker = new DownloadThread();
            executor.execute(worker);
        }
    }

    /**
     * 取消任务
     */
    public void cancel() {
        if (worker != null) {
            // stopDownload ends the read loop through the thread's own flag; remove drops the
            // worker from the queue if it has not begun running.
            running = false;
            worker.stopDownload();
            executor.remove(worker);
            worker = null;
        }
    }

    /**
     * 添加下载监听事件
     * @param key 监听对象的key
     * @param listener 下载监听事件
     */
    public void addListener(String key, DownloadListener2 listener) {
        // A null listener means removal, which is how setListener(null) detaches the public
        // listener.
        if (listener == null) {
            removeListener(key);
        } else {
            listeners.put(key, listener);
        }
    }

    /**
     * 移除下载监听事件
     * @param key 监听事件的key
     */
    public void removeListener(String key) {
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
    }

    /**
     * 设置下载成功后移除任务的回调
     * @param l 回调
     */
    public void setRemovedCallback(OnTaskRemovedListener l) {
        this.removeCallback = l;
    }

    /**
     * 获得下载信息
     * @return 下载信息
     */
    public DownloadInfo getInfo() {
        // Copies the worker's byte counter into info so every callback sees current progress.
        info.setDownloadedBytes(downloadedBytes);
        return info;
    }

    public void setSupportsResume(boolean canResumeNow) {
        this.supportsResume = canResumeNow;
    }

    private void saveInfo() {
        // Nothing is persisted while not resumable, so a restart then begins from zero.
        if (supportsResume) {
            info.setDownloadedBytes(downloadedBytes);
            taskStore.saveDownloadInfo(info);
        }
    }

    private void notifyStart() {
        if (!listeners.isEmpty()) {
            for (DownloadListener2 l : listeners.values()) {
                l.onStart(this.getInfo());
            }
        }
    }

    private void notifyProgress() {
        if (!listeners.isEmpty()) {
            for (DownloadListener2 l : listeners.values()) {
                l.onProgress(this.getInfo(), supportsResume);
            }
        }
    }

    private void notifyStop() {
        // A non-resumable stop discards progress, so the listener sees 0 downloaded bytes.
        if (!supportsResume) {
            downloadedBytes = 0;
        }
        if (!listeners.isEmpty()) {
            for (DownloadListener2 l : listeners.values()) {
                l.onStop(this.getInfo(), supportsResume);
            }
        }
    }

    private void notifyError() {
        if (!listeners.isEmpty()) {
            for (DownloadListener2 l : listeners.values()) {
                l.onError(this.getInfo());
            }
        }
    }

    private void notifySuccess() {
        if (!listeners.isEmpty()) {
            for (DownloadListener2 l : listeners.values()) {
                l.onSuccess(this.getInfo());
            }
        }

        // Runs after the listeners, so they still see the task before DownloadManager drops it
        // from its list.
        if (removeCallback != null) {
            removeCallback.onTaskRemoved(info.getTaskId());
        }
    }

    class DownloadThread extends Thread {
        private URL url;
        private InputStream input;
        private HttpURLConnection connection;
        private RandomAccessFile file;
        /**
         * Starts at -1 so that the first chunk, even at 0%, posts a progress message.
         */
        private int lastPercent = -1;
        private boolean running = true;

        public DownloadThread() {

        }

        @Override
        public void run() {

            // Each pass is one attempt. Every exit sets retryCount to maxRetries except a
            // resumable error below the limit, which loops to try again.
            while (retryCount < maxRetries) {
                try {
                    // 检测是否下载成功
                    if (downloadedBytes == totalSize && totalSize > 0) {
                        // Only a progress message is posted here; arg1 is set to 100, but the
                        // handler callback reads only what.
                        DownloadTask2.this.running = false;
                        Message msg = new Message();
                        msg.what = msgProgress;
                        msg.arg1 = 100;
                        handler.sendMessage(msg);
                        retryCount = maxRetries;
                        worker = null;
                        return;
                    }

                    // 执行下载
                    url = new URL(info.getUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // Unknown size: allocate a cache file sized to Content-Length. Known size with
                    // the cache file present: append from downloadedBytes using a Range request.
                    // Known size with no cache file: reset the counters and start over.
                    if (totalSize < 1) {
                        allocateFile();
                    } else {
                        if (fileStorage.existsInCacheDir(info.getTaskId())) {    // 文件为已下载或部分下载
                            // 打开现有文件
                            file = new RandomAccessFile(fileStorage.getCacheFile(info.getTaskId()), "rwd");
                            // Moves the write pointer so bytes from the ranged response land after
                            // what is already on disk.
                            file.seek(downloadedBytes);
                            // 继续下载
                            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                        } else {
                            // Without the cache file the stored progress is meaningless, so the
                            // reset is saved before reallocating.
                            totalSize = 0;
                            downloadedBytes = 0;
                            saveInfo();
                            allocateFile();
                        }
                    }

                    input = connection.getInputStream();
                    if (downloadedBytes > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 服务器未按Range续传，返回了整个文件：从头写
                        file.seek(0);
                        downloadedBytes = 0;
                    }
                    byte[] data = new byte[4096];
                    int bytesRead;
                    // The stop flag is checked after each read, so a stop takes effect once the
                    // current read returns.
                    while (((bytesRead = input.read(data)) != -1) && running) {
                        file.write(data, 0, bytesRead);
                        downloadedBytes += bytesRead;
                        // Example: totalSize 1000 and downloadedBytes 250 give 25; a message is
                        // posted only when the whole percent rises, so one worker posts at most
                        // 101 progress messages.
                        int percent = (int) (downloadedBytes * 100 / totalSize);
                        // 通知主线程
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            handler.sendEmptyMessage(msgProgress);
                        }
                    }

                    // 操作完成，停止下载
                    if (downloadedBytes == totalSize) {
                        // moveFile's result decides between the success and error messages, and on
                        // false the cached data is deleted; either way the stored record is
                        // removed.
                        if (fileStorage.moveFile(info.getFileName(), info.getTaskId())) {
                            handler.sendEmptyMessage(msgSuccess);
                        } else {
                            fileStorage.deleteFromCacheDir(info.getTaskId());
                            handler.sendEmptyMessage(msgError);
                        }
                        taskStore.deleteDownloadInfo(userId, info.getTaskId());
                        worker = null;
                        DownloadTask2.this.running = false;
                    }

                    // Reached after the read loop finishes or is stopped; this ends the retry
                    // loop.
                    retryCount = maxRetries;
                } catch (Exception e) {
                    // Errors after stopDownload end the loop quietly, because the stop message was
                    // already posted.
                    if (running) {
                        // Resumable failures are retried until three attempts have failed. On the
                        // last one, progress is saved if the size is known and an error is posted.
                        if (supportsResume) {
                            retryCount++;
                            if (retryCount >= maxRetries) {
                                if (totalSize > 0) {
                                    saveInfo();
                                }
                                executor.remove(worker);
                                worker = null;
                                DownloadTask2.this.running = false;
                                handler.sendEmptyMessage(msgError);
                            }
                        } else {
                            // Non-resumable failures give up at once and drop progress.
                            downloadedBytes = 0;
                            retryCount = maxRetries;
                            DownloadTask2.this.running = false;
                            worker = null;
                            handler.sendEmptyMessage(msgError);
                        }
                    } else {
                        retryCount = maxRetries;
                    }
                    e.printStackTrace();
                } finally {
                    // Each resource is closed in its own try, so one failure does not skip the
                    // rest.
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception se) {
                        se.printStackTrace();
                    }

                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception se) {
                        se.printStackTrace();
                    }

                    try {
                        if (file != null) {
                            file.close();
                        }
                    } catch (Exception se) {
                        se.printStackTrace();
                    }
                }
            }
        }

        /**
         * 停止当前下载线程
         */
        public void stopDownload() {

            running = false;
            // Setting retryCount here also keeps the outer loop from starting another attempt.
            retryCount = maxRetries;
            if (totalSize > 0) {
                saveInfo();
            }
            // msgStop makes notifyStop zero the counter when the task is not resumable.
            handler.sendEmptyMessage(msgStop);
        }

        /**
         * 本地磁盘分配空间
         */
        private void allocateFile() throws Exception {
            // getContentLength returns -1 when the length is unknown; then no file is opened and
            // totalSize stays below 1.
            long len = connection.getContentLength();
            if (len > 0) {
                file = new RandomAccessFile(fileStorage.getCacheFile(info.getTaskId()), "rwd");
                // Pre-sizing the file reserves its full length up front; totalSize is set only
                // after the file exists.
                file.setLength(len);
                info.setTotalBytes(len);
                totalSize = len;
                // Saved only while this worker has not been stopped.
                if (running) {
                    saveInfo();
                }
            }
        }
    }

    /**
     * Implemented by DownloadManager to drop a finished task from its list by key.
     */
    public interface OnTaskRemovedListener {
        void onTaskRemoved(String key);
    }
}
