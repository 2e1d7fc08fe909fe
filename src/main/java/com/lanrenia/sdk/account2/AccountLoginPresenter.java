package com.lanrenia.sdk.account2;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmailService;
import com.lanrenia.sdk.repository.EmptyInfoSource;

/**
 * <p>找回密码</p>
 */
public class AccountLoginPresenter implements ForgotPwdContract.Presenter {

    @NonNull
    private final ForgotPwdContract.View2 view;
    @NonNull
    private final CachedUserSource registerRemote;
    @NonNull
    private final EmailService accountRemote;
    public String account;
    public int step;

    public AccountLoginPresenter(@NonNull CachedUserSource register, @NonNull EmailService account, @NonNull ForgotPwdContract.View2 view) {
        this.registerRemote = register;
        this.accountRemote = account;
        this.view = view;
        this.view.setPresenter(this);
    }

    public void start() {
        this.step = 1;
        this.view.showAccountStep();
    }

    public void login(boolean nav, final String account, final String code) {
        if (nav) {
            this.view.showLoading4(true);
        }
        String email = "";
        String username = "";
        if (account.contains("@")) {
            email = account;
        } else {
            username = account;
        }
        accountRemote.sendEmail(username, email, code, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String url, EmptyInfo bean) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (nav) {
                    view.showLoading4(false);
                }
                view.startCountDown();
            }

            @Override
            public void onError(int errno, String errmsg) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (nav) {
                    view.showLoading4(false);
                }
                view.showError(errmsg);
            }
        });
    }

    public void onIgnored(int state, int target) {
    }

    public void complete(boolean nav, String account, String code, String newPassword) {
        step = 3;
        view.showResetStep();
    }

    public void register(boolean nav, String newPassword, String code, String newPassword2) {
        if (nav) {
            this.view.showLoading4(true);
        }
        registerRemote.resetPassword(newPassword, code, newPassword2, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String url, EmptyInfo bean) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (nav) {
                    view.showLoading4(false);
                }
                view.onResetSuccess();
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (nav) {
                    view.showLoading4(false);
                }
                view.showError(errorMsg);
            }
        });
    }
}
