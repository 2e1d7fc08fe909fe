/*
 * Keeps the in-memory list of DownloadTask2 instances for one user and runs them all on a shared
 * pool of five threads. addTask keys a DownloadTask request by hashing its URL plus file name, and
 * rejects it if the task is already listed or the target file already exists. Otherwise it builds
 * a DownloadInfo and starts the task at once. With autoRestart, the constructor also rebuilds
 * tasks from the local store. One shared removal callback drops a task from the list when it
 * succeeds, and one public listener is attached to every task under the key "public".
 */
package com.lanrenia.sdk.download;

import android.content.Context;

import com.lanrenia.sdk.crypto.Md5Utils;
import com.lanrenia.sdk.local.LocalDownloadDao;
import com.lanrenia.sdk.storage.FileManager;
import com.lanrenia.sdk.storage.PrefsStore;
import com.lanrenia.sdk.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理
 */
public class DownloadManager {
    private Context context;
    private ThreadPoolExecutor executor;
    private List<DownloadTask2> tasks;
    private DownloadListener2 listener;
    /**
     * Last network state passed in; new tasks take it as their resume flag, and a change from
     * false to true marks every existing task resumable.
     */
    private boolean networkAvailable;
    private LocalDownloadDao taskStore;
    private FileManager fileStorage;
    private PrefsStore prefs;
    private String userId;

    /**
     * Created in init and shared by every task, so a finished task can remove itself from tasks by
     * its key.
     */
    private DownloadTask2.OnTaskRemovedListener removeListener = null;

    /**
     * 初始化
     * @param ctx 上下文
     * @param autoRestart 自动重新开始
     */
    public DownloadManager(Context ctx, boolean autoRestart) {
        networkAvailable = false;
        tasks = new ArrayList<>();
        context = ctx;

        // init runs after tasks is created because loadTasks may start restored tasks and fill the
        // list.
        init(ctx, autoRestart);
    }

    private void init(Context ctx, boolean autoRestart) {
        // At most five downloads run at once; up to 2000 more wait in the bounded queue, and
        // beyond that execute rejects the task.
        executor = new ThreadPoolExecutor(5, 5, 30,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2000));

        removeListener = new DownloadTask2.OnTaskRemovedListener() {

            @Override
            public void onTaskRemoved(String key) {
                // Returning right after the remove stops the iteration over a list that has just
                // changed.
                for (DownloadTask2 t : tasks) {
                    if (t.getKey().equals(key)) {
                        tasks.remove(t);
                        return;
                    }
                }
            }
        };

        taskStore = LocalDownloadDao.getInstance(ctx);
        fileStorage = new FileManager();

        prefs = new PrefsStore(ctx, "SDK_PREFS_ACEHAND");
        // Falls back to a default string when no user was saved; this id is stamped on every new
        // DownloadInfo and picks which saved downloads are restored.
        userId = prefs.getString("yxkj_userId", "AcehandSDK");

        if (autoRestart) {
            // 还原上次下载任务
            loadTasks(context, userId);
        }

    }

    private void loadTasks(Context ctx, String userId) {
        // Running workers are cancelled before the list is replaced, so no orphaned thread keeps
        // writing.
        pauseAll();
        tasks = new ArrayList<>();
        List<DownloadInfo> ds = null;
        // A null user restores every saved download; otherwise only that user's downloads are
        // restored.
        if (userId == null) {
            ds = taskStore.getAllDownloadInfos();
        } else {
            ds = taskStore.getDownloadInfosByUser(userId);
        }
        if (ds.size() > 0) {
            for (int i = 0, size = ds.size(); i < size; i++) {
                DownloadInfo info = ds.get(i);
                // Passing false skips saving the info again; the task resumes from the stored
                // totalBytes and downloadedBytes. During construction no listener is set yet, so
                // addListener with null leaves the map empty.
                DownloadTask2 task = new DownloadTask2(ctx, info, executor, userId, networkAvailable, false);
                task.setRemovedCallback(removeListener);
                task.addListener("public", listener);
                task.start();
                tasks.add(task);
            }
        }
    }

    /**
     * 设置下载网络状态
     * @param isConnected 网络是否可用
     */
    public void setNetworkAvailable(boolean isConnected) {
        // Only a change from unavailable to available marks tasks resumable; going offline leaves
        // each task's flag as it was.
        if (!networkAvailable && isConnected) {
            for (DownloadTask2 t : tasks) {
                t.setSupportsResume(true);
            }
        }
        networkAvailable = isConnected;
    }


    /**
     * 增加下载任务
     * @param task 下载任务
     * @return 添加成功返回1，任务已存在返回0，文件已存在返回-1
     */
    public int addTask(DownloadTask task) {
        // The same URL and file name always yield the same key, so a repeated request is reported
        // as 0 and not started twice.
        task.setKey(Md5Utils.md5(task.getUrl() + task.getFileName()));
        // Only 1 continues; 0 (task already listed) and -1 (file already on disk) are returned as
        // they are, and nothing is created.
        int ret = checkTask(task.getKey(), task.getFileName(), task.getFullPath());
        if (ret != 1) {
            return ret;
        }
        DownloadInfo info = new DownloadInfo();
        info.setTotalBytes(0);
        info.setDownloadedBytes(0);
        info.setUserId(userId);
        info.setTaskId(task.getKey());
        info.setFileName(task.getFileName());
        info.setUrl(task.getUrl());

        info.setPath(task.getFullPath());
        // true asks the constructor to persist the info, which DownloadTask2 does only while its
        // resume flag (the network state here) is set.
        DownloadTask2 t = new DownloadTask2(context, info, executor, userId, networkAvailable, true);
        t.setRemovedCallback(removeListener);
        t.start();
        t.addListener("public", listener);
        tasks.add(t);
        return 1;
    }

    /**
     * 检测下载任务
     * @param key 任务key
     * @param fileName 文件名
     * @param fullPath 文件全路径
     * @return 任务已存在返回0，文件已存在返回-1，否则返回1
     */
    private int checkTask(String key, String fileName, String fullPath) {
        for (int i = 0, size = tasks.size(); i < size; i++) {
            if (tasks.get(i).getKey().equals(key)) {
                // 该任务已存在
                return 0;
            }
        }
        // Without a full path, the file is looked up by name in the FileUtils download directory.
        if (fullPath == null) {
            File file = new File(FileUtils.getDownloadDir().getPath() + File.separator + fileName);
            if (file.exists()) {
                return -1;
            }
        } else {
            File file = new File(fullPath);
            if (file.exists()) {
                return -1;
            }
        }
        return 1;
    }

    /**
     * 暂停所有任务
     */
    public void pauseAll() {
        // Each cancel saves progress for tasks with a known size and posts a stop message, but the
        // tasks stay in the list.
        for (int i = 0, size = tasks.size(); i < size; i++) {
            tasks.get(i).cancel();
        }
    }

    /**
     * 设置任务进度监听器（该工具类加入的所有任务在进度发生变更时都将回调该接口）
     * @param listener 监听器
     */
    public void setListener(DownloadListener2 listener) {
        // Replaces the listener on every current task, and passing null removes it from them;
        // tasks added later get whichever listener is set at that time.
        this.listener = listener;
        for (DownloadTask2 t : tasks) {
            t.addListener("public", listener);
        }
    }
}
