/*
 * Carries registration requests from the view to the user repository and verification-code
 * requests to the email service, reporting results back through the view contract. The constructor
 * binds itself into the view, so the view's presenter is set as soon as the presenter exists. Each
 * request can show loading first, and each callback checks view.isActive and returns without
 * touching the view when it is false. sceneTag is a public field written and read by the view.
 */
package com.lanrenia.sdk.account2;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmailService;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;

public class RegisterPresenterImpl implements PasswordContract.PasswordPresenterContract {

    private final CachedUserSource userRepository;
    private final EmailService codeRepository;
    private final PasswordContract.PasswordViewContract view;

    /**
     * Set by the view in onCreate from its arguments; "1" and "2" choose the view's opening tab.
     */
    public String sceneTag;

    public RegisterPresenterImpl(@NonNull CachedUserSource userRepository, @NonNull EmailService codeRepository,
                                 @NonNull PasswordContract.PasswordViewContract view) {
        this.userRepository = userRepository;
        this.codeRepository = codeRepository;
        // Only the view is null-checked; the repositories are stored as given, and setPresenter is
        // called last so the view receives a fully built presenter.
        this.view = Preconditions.checkNotNull(view, "RegisterContract.View cannot be null!");
        this.view.setPresenter(this);
    }

    public void start() {
    }

    /**
     * Sends the code request with an empty second argument and the caller's flag; success starts
     * the view's countdown, while failure shows the error, which also resets any running timer.
     */
    public void requestVerifyCode(final boolean showLoadingUI, String email, String flag) {
        if (showLoadingUI) {
            view.setLoading(true);
        }
        codeRepository.sendEmail(email, "", flag, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String msg, EmptyInfo data) {
                if (!view.isActive()) {
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.startCountDown();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!view.isActive()) {
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.showTip(errorMsg);
            }
        });
    }

    /**
     * When forceUpdate is true the cached user source is marked for refresh before the request
     * goes out.
     */
    public void register(boolean forceUpdate, final boolean showLoadingUI, String username, String password,
                         final String type, String code) {
        if (showLoadingUI) {
            view.setLoading(true);
        }
        if (forceUpdate) {
            userRepository.markRefreshNeeded();
        }
        userRepository.register(username, password, type, code, new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String msg, UserInfo user) {
                if (!view.isActive()) {
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.showAfterRegister();
                // Only the exact type "email" records the mail event; any other type, including
                // the empty string from the account tab, records the account event.
                if ("email".equals(type)) {
                    AnalyticsManager.getInstance().onMailRegister(user.getUserID(), user.getUserName());
                } else {
                    AnalyticsManager.getInstance().onAccountRegister(user.getUserID(), user.getUserName());
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                if (!view.isActive()) {
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.showTip(errorMsg);
            }
        });
    }
}
