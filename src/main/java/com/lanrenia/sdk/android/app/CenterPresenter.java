/*
 * Decides which account screen CenterFragment opens first. navigate maps each destination tag
 * straight to one goto method on the view. The exception is DESTINATION_LOGIN, which loads the
 * cached user and falls back to the status repository to choose between fast-in, category and
 * login. Every repository callback returns early once the view is no longer attached. The
 * isLoadingVisible flag that showed the loading indicator also hides it again.
 */
package com.lanrenia.sdk.android.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.CachedStatusSource;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.PrefsUtils;

public class CenterPresenter implements CenterContract.Presenter {

    // repository
    private final CachedUserSource accountRepository;
    private final CachedStatusSource statusRepository;

    // view
    private final CenterContract.View2 view;

    /**
     * The constructor registers itself with the view, so creating the presenter is enough to bind
     * it.
     */
    public CenterPresenter(@NonNull CachedUserSource accountRepository,
                           @NonNull CachedStatusSource statusRepository,
                           @NonNull CenterContract.View2 view) {
        this.accountRepository = accountRepository;
        this.statusRepository = statusRepository;

        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Both start and onResult are empty. CenterFragment still calls start() before navigate() and
     * forwards every activity result to onResult.
     */
    public void start() {
    }

    public void onResult(int requestCode, int resultState) {

    }

    public void navigate(Context context, String destination) {
        if ("DESTINATION_LOGIN".equals(destination)) {
            // login page
            performLogin(false, false, context);
        } else if ("FastInFragment".equals(destination)) {
            view.gotoFastIn();
        } else if ("CateoptFragment".equals(destination)) {
            view.gotoCategory();
        } else if ("LoginFragment".equals(destination)) {
            view.gotoLogin();
        } else if ("PersonalFragment".equals(destination)) {
            view.gotoPersonal();
        } else if ("ActiveFragment".equals(destination)) {
            view.gotoActive();
        } else if ("BindEmailFragment".equals(destination)) {
            view.gotoBindEmail();
        } else if ("ChangePwdFragment".equals(destination)) {
            view.gotoChangePwd();
        } else if ("GiftbagFragment".equals(destination)) {
            view.gotoGiftbag();
        } else if ("HelpFragment".equals(destination)) {
            view.gotoHelp();
        } else if ("ExitFragment".equals(destination)) {
            view.gotoExit();
        } else {
            // Unknown or null destinations only log a warning, and the fragment is left with no
            // child.
            LogUtils.warn("unknown destination url");
        }
    }

    /**
     * isForce marks the user cache stale before reading, and isLoadingVisible wraps the read in
     * the loading indicator. The login path passes false for both.
     */
    public void performLogin(boolean isForce, final boolean isLoadingVisible, final Context context) {
        if (isLoadingVisible) {
            this.view.setLoading(true);
        }
        if (isForce) {
            this.accountRepository.markRefreshNeeded();
        }
        // The stored int doubles as a status code for navigateByStatus. -1, the default when the
        // key is absent, means no account switch was requested.
        final int toSwitchAcn = PrefsUtils.getInt(context, "yxkj_restartAppToSwitchAccount", -1);
        this.accountRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo userInfo) {
                if (!view.isAttached()) return;

                if (isLoadingVisible) {
                    view.setLoading(false);
                }
                LogUtils.debug(message);
                LogUtils.debug("uname:" + userInfo.getUserName());
                LogUtils.debug("token:" + (TextUtils.isEmpty(userInfo.getAccessToken()) ? "" : "****"));
                LogUtils.debug("toSwitchAcn:" + toSwitchAcn);
                LogUtils.debug("isLoginSuccess:" + AcehandSDK.isLoginSuccess);
                // A known user name, no pending switch and no completed login lead to fast-in.
                // Otherwise the switch value chooses the screen: for example 2 opens login, and -1
                // after a successful login opens the category screen.
                if (!TextUtils.isEmpty(userInfo.getUserName()) && toSwitchAcn == -1 && !AcehandSDK.isLoginSuccess) {
                    view.gotoFastIn();
                } else {
                    navigateByStatus(toSwitchAcn);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (!view.isAttached()) return;

                if (isLoadingVisible) {
                    view.setLoading(false);
                }
                // With no cached user, the choice falls to the status repository, without forcing
                // a refresh or showing loading.
                fetchStatus(false, false);
            }
        });
    }

    private void fetchStatus(boolean isForce, final boolean isLoadingVisible) {
        if (isLoadingVisible) {
            this.view.setLoading(true);
        }
        if (isForce) {
            this.statusRepository.markRefreshNeeded();
        }
        this.statusRepository.getStatus(new StatusSource.StatusCallback() {
            @Override
            public void onStatusLoaded(String message, StatusInfo status) {
                if (!view.isAttached()) return;
                if (isLoadingVisible) {
                    view.setLoading(false);
                }
                // The status's default value picks the screen, using the same mapping as the
                // switch value.
                navigateByStatus(status.getDefaultStatus());
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!view.isAttached()) return;
                if (isLoadingVisible) {
                    view.setLoading(false);
                }
                // On error the message is shown, and -1 sends the user to the category screen.
                view.showToast(message);

                navigateByStatus(-1);
            }
        });
    }

    /**
     * 0 opens fast-in, 1 opens category and 2 opens login. Every other value also opens the
     * category screen, which makes -1 the fallback.
     */
    private void navigateByStatus(int defaultStatus) {
        if (defaultStatus == 0) {
            view.gotoFastIn();
        } else if (defaultStatus == 1) {
            view.gotoCategory();
        } else if (defaultStatus == 2) {
            view.gotoLogin();
        } else {
            view.gotoCategory();
        }
    }
}
