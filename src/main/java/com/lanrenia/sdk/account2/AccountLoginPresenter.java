/*
 * Runs a password-recovery flow against a view that it registers itself with on construction.
 * start shows the account step, sendCode asks the email service to send a code, complete moves to
 * the reset form, and resetPassword submits the new value through the user repository. The step
 * field records progress as 1 and then 3. Each asynchronous callback first checks that the view is
 * still active, and clears the loading indicator only if the caller asked for one.
 */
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
    private final CachedUserSource userRepository;
    @NonNull
    private final EmailService emailService;
    public String sceneTag;
    public int step;

    public AccountLoginPresenter(@NonNull CachedUserSource userRepository, @NonNull EmailService emailService, @NonNull ForgotPwdContract.View2 view) {
        this.userRepository = userRepository;
        this.emailService = emailService;
        this.view = view;
        // Registers with the view inside the constructor, so the view holds its presenter before
        // start or any other call.
        this.view.setPresenter(this);
    }

    public void start() {
        this.step = 1;
        this.view.showAccountStep();
    }

    public void sendCode(boolean showLoadingUI, final String account, final String type) {
        if (showLoadingUI) {
            this.view.setLoading(true);
        }
        String email = "";
        String username = "";
        if (account.contains("@")) {
            email = account;
        } else {
            username = account;
        }
        emailService.sendEmail(username, email, type, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String url, EmptyInfo bean) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                // The resend countdown starts only after the service reports success; an error
                // shows the message instead.
                view.startCountDown();
            }

            @Override
            public void onError(int errno, String errmsg) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.showError(errmsg);
            }
        });
    }

    public void onIgnored(int state, int target) {
    }

    /**
     * Sets step to 3 and shows the reset form without any remote call; none of its arguments are
     * used here.
     */
    public void complete(boolean showLoadingUI, String account, String type, String code) {
        step = 3;
        view.showResetStep();
    }

    /**
     * Sends the account, the new value and the emailed code to the repository in one call; the
     * view reports the outcome through onResetSuccess or showError.
     */
    public void resetPassword(boolean showLoadingUI, String account, String newPrinfo, String code) {
        if (showLoadingUI) {
            this.view.setLoading(true);
        }
        userRepository.resetPassword(account, newPrinfo, code, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String url, EmptyInfo bean) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.onResetSuccess();
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoadingUI) {
                    view.setLoading(false);
                }
                view.showError(errorMsg);
            }
        });
    }
}
