/*
 * Drives the email binding page. refresh loads the cached user and picks the bind or change form,
 * sendEmailCode requests a verification code and starts the countdown, and submitVerification
 * binds the address with that code. The user that refresh loads is kept in userInfo and supplies
 * the user name for both later calls, so refresh must have delivered a user before either of them
 * runs. Every callback returns early once the view is detached.
 */
package com.lanrenia.sdk.account3;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmailService;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;

/**
 * 绑定邮箱：actionType 1 绑定，2 已绑定（更换），3 验证旧邮箱，4 绑定新邮箱
 */
public class BindEmailPresenter implements BindEmailContract.Presenter {

    private final CachedUserSource userRepository;
    private final EmailService emailRepository;
    private final BindEmailContract.View2 view;

    public String scene;
    /**
     * Set from outside this class. Only the value "3" changes behaviour, in submitVerification.
     */
    public String actionType;
    /**
     * Null until refresh delivers a user; sendEmailCode and submitVerification both read it.
     */
    public UserInfo userInfo;

    public BindEmailPresenter(@NonNull CachedUserSource userRepository, @NonNull EmailService emailRepository,
                              @NonNull BindEmailContract.View2 view) {
        this.userRepository = userRepository;
        this.emailRepository = emailRepository;
        this.view = view;
        view.setPresenter(this);
    }

    public void refresh() {
        userRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                if (!view.isActive()) {
                    return;
                }
                userInfo = data;
                // A user with an email already bound sees that address together with the change
                // form; any other user gets the plain bind form.
                if (data.isBindEmail()) {
                    view.showCurrentEmail(data.getEmail());
                    view.showChangeEmailForm();
                } else {
                    view.showBindEmailForm();
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (view.isActive()) {
                    view.showError(message);
                }
            }
        });
    }

    /**
     * showLoading controls both whether the waiting dialog is shown and whether the callbacks hide
     * it again. A call with false never touches the loading state.
     */
    public void sendEmailCode(final boolean showLoading, String email) {
        if (showLoading) {
            view.setLoading(true);
        }
        // The code request carries the purpose tag "bind_email" and the current user name. The
        // countdown starts only when the request reports success.
        emailRepository.sendEmail(userInfo.getUserName(), email, "bind_email", new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String msg, EmptyInfo emptyInfo) {
                if (!view.isActive()) {
                    return;
                }
                if (showLoading) {
                    view.setLoading(false);
                }
                view.startCountDown();
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (!view.isActive()) {
                    return;
                }
                if (showLoading) {
                    view.setLoading(false);
                }
                view.showError(errorMsg);
            }
        });
    }

    public void submitVerification(String email, String code) {
        view.setLoading(true);
        userRepository.bindEmail(userInfo.getUserName(), email, code, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String msg, EmptyInfo emptyInfo) {
                if (!view.isActive()) {
                    return;
                }
                view.setLoading(false);
                // Any other actionType, including null, closes the page after a successful bind.
                if ("3".equals(actionType)) {
                    // 旧邮箱已验证，绑定新邮箱
                    view.showNewEmailForm();
                } else {
                    view.finishScreen();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (!view.isActive()) {
                    return;
                }
                view.setLoading(false);
                view.showError(errorMsg);
            }
        });
    }
}
