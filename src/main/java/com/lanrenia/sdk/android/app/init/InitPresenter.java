/*
 * Drives the init screen in one of two modes, chosen by the scene passed to start. One mode is a
 * version check that either shows an upgrade offer or closes with a message. The other is a forced
 * refresh of the SDK status from the server, followed by starting analytics on the view. The view
 * then calls onInitFinished to notify the game and close, or download to fetch an offered APK and
 * hand it to the view for install. Each asynchronous callback that touches the view first checks
 * view.isActive, so a screen that has gone is not updated.
 */
package com.lanrenia.sdk.android.app.init;

import android.support.annotation.NonNull;

import java.io.File;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.core.SdkCore;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.download.DownloadInfo;
import com.lanrenia.sdk.download.DownloadListener2;
import com.lanrenia.sdk.download.DownloadManager;
import com.lanrenia.sdk.download.DownloadTask;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.repository.CachedStatusSource;
import com.lanrenia.sdk.repository.Callbacks;
import com.lanrenia.sdk.repository.SdkRepository;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.url.UrlUtils;
import com.lanrenia.sdk.util2.AppUtils;
import com.lanrenia.sdk.util2.FileUtils;
import com.lanrenia.sdk.util2.LogUtils;

/**
 * 初始化：读取SDK状态，启动统计，通知游戏初始化完成；或检查更新
 */
public class InitPresenter implements BasePresenter {

    private final SdkRepository infoRepository;
    private final CachedStatusSource statusRepository;
    private final InitFragment view;

    public InitPresenter(@NonNull SdkRepository infoRepository, @NonNull CachedStatusSource statusRepository,
                         @NonNull InitFragment view) {
        this.infoRepository = infoRepository;
        this.statusRepository = statusRepository;
        this.view = view;
        view.setPresenter(this);
    }

    public void start(String scene) {
        // Only the exact value "SCENE_CHECKUP" runs the upgrade check; any other scene, including
        // null, runs the status refresh.
        if ("SCENE_CHECKUP".equals(scene)) {
            checkUpgrade();
            return;
        }
        // 从服务器刷新SDK状态（登录方式、支付方式）
        statusRepository.markRefreshNeeded();
        // Analytics start on both success and error, so a failed status refresh does not block
        // initialization; the error is only logged.
        statusRepository.getStatus(new StatusSource.StatusCallback() {
            @Override
            public void onStatusLoaded(String source, StatusInfo data) {
                if (view.isActive()) {
                    view.startAnalytics();
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.warn(code + "," + msg);
                if (view.isActive()) {
                    view.startAnalytics();
                }
            }
        });
    }

    public void onInitFinished() {
        // The game's init listener hears success before the view closes; close gets an empty
        // string here, while the error paths pass text.
        AcehandNotifier.getInstance().getInitNotifier().onSuccess();
        view.close("");
    }

    private void checkUpgrade() {
        // The check is keyed by the installed version code and the channel ID of the current
        // context.
        infoRepository.checkUpgrade(AppUtils.getVersionCode(), AcehandSDK.getInstance().getChannelID(SdkCore.getContext()),
                new Callbacks.GenericCallback<UpgradeInfo>() {
                    @Override
                    public void onSuccess(String msg, UpgradeInfo info) {
                        if (view.isActive()) {
                            view.showUpgrade(info);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Any code other than 26 or 35 closes with the server's own text: code 26
                        // closes with the localized "latest version" string, while code 40 closes
                        // with errMsg.
                        if (view.isActive()) {
                            // 26、35：已是最新版本
                            view.close(errCode == 26 || errCode == 35 ? view.getString(R.string.acehand_upgrade_latest) : errMsg);
                        }
                    }
                });
    }

    /**
     * 下载新版本，完成后安装
     */
    public void download(final UpgradeInfo info) {
        // The local name is the file name part of the download URL placed in the download
        // directory, so the same URL always maps to the same file; this one File is used by both
        // the direct install and the onSuccess install.
        final File apk = new File(FileUtils.getDownloadDir(), UrlUtils.getFileName(info.getDownloadUrl()));
        DownloadManager manager = new DownloadManager(view.getContext(), false);
        manager.setNetworkAvailable(true);
        manager.setListener(new DownloadListener2() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo, boolean supportsResume) {
                if (view.isActive() && downloadInfo.getTotalBytes() > 0) {
                    // Skipped until a positive total is known, which also keeps the division from
                    // running with zero. Multiplying before dividing gives whole percents:
                    // 5,000,000 of 20,000,000 bytes shows 25.
                    view.showProgress((int) (downloadInfo.getDownloadedBytes() * 100 / downloadInfo.getTotalBytes()));
                }
            }

            @Override
            public void onStop(DownloadInfo downloadInfo, boolean supportsResume) {
            }

            @Override
            public void onError(DownloadInfo downloadInfo) {
                if (view.isActive()) {
                    // Any download error closes the screen with the network-exception text and no
                    // retry.
                    view.close(view.getString(R.string.acehand_network_exception));
                }
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                if (view.isActive()) {
                    // Only forceUpgrade == 1 installs as forced; 0 or any other value installs as
                    // optional.
                    view.install(apk, info.getForceUpgrade() == 1);
                }
            }
        });
        // 文件已下载过时直接安装
        if (manager.addTask(new DownloadTask(info.getDownloadUrl()).setFileName(apk.getName())) == -1) {
            // This install runs directly in the caller, without the isActive check that the
            // callbacks use.
            view.install(apk, info.getForceUpgrade() == 1);
        }
    }
}
