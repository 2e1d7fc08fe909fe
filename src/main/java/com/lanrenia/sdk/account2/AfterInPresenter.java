/*
 * Last step of every login. It asks for an ad for the marquee and for the current user, then
 * reports the login result to the game through the shared login notifier and asks the view to
 * close itself after its delay. The constructor registers itself with the view, and the view calls
 * start() once its layout exists.
 */
package com.lanrenia.sdk.account2;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.repository.AdCache;
import com.lanrenia.sdk.repository.AdSource;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.SdkRepository;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.util2.LogUtils;

/**
 * 每种登录最后都到这里：通知游戏登录成功
 */
public class AfterInPresenter implements BasePresenter {

    private final CachedUserSource userRepository;
    private final AdCache adRepository;
    private final AfterInFragment view;

    public AfterInPresenter(@NonNull CachedUserSource userRepository, @NonNull AdCache adRepository,
                            @NonNull SdkRepository infoRepository, @NonNull AfterInFragment view) {
        this.userRepository = userRepository;
        this.adRepository = adRepository;
        this.view = view;
        view.setPresenter(this);
    }

    public void start() {
        // Ad failures are ignored, and the marquee is filled only while the fragment is still
        // attached.
        adRepository.loadAds(0, 0, new AdSource.AdCallback() {
            @Override
            public void onSuccess(String uri, AdInfo ad) {
                if (view.isActive()) {
                    view.showMarquee(ad.getContent());
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo user) {
                // When the fragment is no longer attached, login success is not reported to the
                // game and no close is scheduled.
                if (!view.isActive()) {
                    return;
                }
                view.showAccount(user.getUserName());
                AcehandNotifier.getInstance().getLoginNotifier().onSuccess(user);
                view.finishLater();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                LogUtils.error(message);
                // The numeric error code is handed on as a string, and the page is still scheduled
                // to close after the failure is reported.
                AcehandNotifier.getInstance().getLoginNotifier().onFailed(String.valueOf(code), message);
                view.finishLater();
            }
        });
    }
}
