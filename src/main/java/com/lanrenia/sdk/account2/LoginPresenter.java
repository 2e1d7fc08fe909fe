/*
 * Drives the login view. loadAccounts and fetchAccounts read the saved user list through the
 * cached source, keep only normal users, and then either toggle the dropdown or hand the list to
 * the view. login signs in with a prepared prinfo, stores the returned access token in
 * preferences, and tells the view to move on. The public prinfo field is shared with the fragment,
 * which fills it from a saved account or from the encrypted password. Callbacks skip view updates
 * once the view is inactive.
 */
package com.lanrenia.sdk.account2;

import android.support.annotation.NonNull;
import android.view.View;

import com.lanrenia.sdk.data.model.UserFilterType;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.util2.PrefsUtils;

import java.util.Iterator;
import java.util.List;

/**
 * <p>账号登录</p>
 */
public class LoginPresenter implements LoginContract2.LoginPresenterContract {

    @NonNull
    private final LoginContract2.LoginViewContract view;
    @NonNull
    private final CachedUserSource accountSource;
    /**
     * Written by the fragment, either as a saved account's value or as the encrypted typed
     * password; it is empty after a clear button is used.
     */
    public String prinfo;

    /**
     * Binds itself to the view during construction, so the view has its presenter before
     * onViewCreated calls loadAccounts.
     */
    public LoginPresenter(@NonNull CachedUserSource remote, @NonNull LoginContract2.LoginViewContract view) {
        this.accountSource = remote;
        this.view = view;
        this.view.setPresenter(this);
    }

    public void loadAccounts() {
        this.fetchAccounts(false, false, 1);
    }

    public void login(boolean forceUpdate, boolean showLoading, final String account, final String prinfo, final String type) {
        if (showLoading) {
            this.view.setLoading(true);
        }
        if (forceUpdate) {
            // Marks the cache for a refresh before the call, so the login result is not served
            // from cached data.
            this.accountSource.markRefreshNeeded();
        }
        accountSource.loginWithPrinfo(account, prinfo, type, "", "", new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String url, UserInfo bean) {
                // The token is saved before the isActive check, so it is stored even if the screen
                // has already gone.
                PrefsUtils.putString(view.getContext(), "MY_CARD_TK", bean.getAccessToken());
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoading) {
                    view.setLoading(false);
                }
                view.showAfterLogin();

                // Analytics fire only for normal logins: an account containing "@" counts as a
                // mail login, and any other as an account login.
                if (UserFilterType.NORMAL.equals(type)) {
                    if (account.contains("@")) {
                        AnalyticsManager.getInstance().onMailLogin(bean.getUserID(), bean.getUserName());
                    } else {
                        AnalyticsManager.getInstance().onAccountLogin(bean.getUserID(), bean.getUserName());
                    }
                }

            }

            @Override
            public void onDataNotAvailable(int error, String errmsg) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoading) {
                    view.setLoading(false);
                }
                view.showTip(errmsg);
            }
        });
    }

    public void fetchAccounts(boolean forceUpdate, final boolean showLoading, final int mode) {
        if (showLoading) {
            this.view.setLoading(true);
        }
        if (forceUpdate) {
            this.accountSource.markRefreshNeeded();
        }
        accountSource.getUserList(new UserSource.UserListCallback() {
            @Override
            public void onUsersLoaded(String context, List<UserInfo> list) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoading) {
                    view.setLoading(false);
                }
                // Removes in place, through the iterator, each entry that is not a normal user. A
                // list of two normal users and one other leaves two, and the view sees the same
                // filtered list.
                Iterator<UserInfo> it = list.iterator();
                while (it.hasNext()) {
                    UserInfo acc = it.next();
                    if (!acc.isNormalUser()) {
                        it.remove();
                    }
                }
                // Mode 1 only toggles the dropdown, and mode 2 opens the list. Any other mode
                // filters the list and shows nothing.
                if (mode == 1) {
                    view.setDropdownVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                } else if (mode == 2) {
                    view.showAccounts(list);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!view.isActive()) {
                    // ignore when ui is gone
                    return;
                }
                if (showLoading) {
                    view.setLoading(false);
                }
                view.showTip(errorMsg);
            }
        });
    }

}
