package com.lanrenia.sdk.android.app.init;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.core.SdkCore;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.repository.CachedStatusSource;
import com.lanrenia.sdk.repository.Callbacks;
import com.lanrenia.sdk.repository.SdkRepository;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.util2.AppUtils;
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
        if ("SCENE_CHECKUP".equals(scene)) {
            checkUpgrade();
            return;
        }
        // 从服务器刷新SDK状态（登录方式、支付方式）
        statusRepository.markRefreshNeeded();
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
        AcehandNotifier.getInstance().getInitNotifier().onSuccess();
        view.close("");
    }

    private void checkUpgrade() {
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
                        if (view.isActive()) {
                            view.close(errMsg);
                        }
                    }
                });
    }

    public void download(UpgradeInfo info) {
        view.close("");
    }
}
