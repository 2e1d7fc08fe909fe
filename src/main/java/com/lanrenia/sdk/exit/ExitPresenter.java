/*
 * Presenter for the exit screen: exit reports the current user to analytics, closes the view and
 * signals success to the exit notifier, while cancel only closes and signals cancel.
 */
package com.lanrenia.sdk.exit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.UserSource;

/**
 * 退出游戏：确定 ExitNotifier.onSuccess，取消 ExitNotifier.onCancel
 */
public class ExitPresenter implements BasePresenter {

    private final CachedUserSource userRepository;
    private final ExitModel view;

    public ExitPresenter(@NonNull CachedUserSource userRepository, @NonNull ExitModel view) {
        this.userRepository = userRepository;
        this.view = view;
        // Registers with the view here, so the view has its presenter as soon as this constructor
        // returns.
        view.setPresenter(this);
    }

    public void exit(final Context context) {
        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo user) {
                AnalyticsManager.getInstance().onExit(context, user.getUserID(), user.getUserName());
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
            }
        });
        // Closing and notifying do not wait for the user callback; if getUser answers later, the
        // analytics call runs after the screen has closed, and a failed lookup sends nothing.
        view.close();
        AcehandNotifier.getInstance().getExitNotifier().onSuccess();
    }

    public void cancel() {
        view.close();
        AcehandNotifier.getInstance().getExitNotifier().onCancel();
    }
}
