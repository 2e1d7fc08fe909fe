/*
 * Drives fast login by chaining repository calls. start loads the cached user, and a found user
 * has its access token checked; an expired token falls back to a password login, and a missing
 * user leads to a tourist login. Each step passes its result to the next through callbacks, and
 * every callback first checks view.isActive so that nothing touches a removed view. currentUser
 * holds the latest user from loadUser or loginUser, and the view's screenshot dialog reads it.
 * Each path ends in onFastInSuccess, showScreenshotDialog, or showError followed by
 * navigateToCateopt.
 */
package com.lanrenia.sdk.account2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserFilterType;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.util2.LogUtils;

/**
 * Listens to user actions from the UI ({@link FastInFragment}), retrieves the data and updates the
 * UI as required.
 */
public class FastInPresenter implements FastInContract.Presenter {

  private final CachedUserSource userRepository;
  private final FastInContract.View2 view;

  /**
   * Holds the latest user from getUser or loginWithPrinfo and stays null until one of them
   * succeeds.
   */
  public UserInfo currentUser;

  public FastInPresenter(@NonNull CachedUserSource userRepository,
      @NonNull FastInContract.View2 view) {
    this.userRepository = Preconditions.checkNotNull(userRepository, "UserRepository cannot be null");
    this.view = Preconditions.checkNotNull(view, "FastInContract.View cannot be null!");

    // Registers this presenter with the view, so building the presenter is what wires the fragment
    // to it.
    this.view.setPresenter(this);
  }

  public void start() {
    // start uses cached data without forcing a refresh and without a loading indicator.
    loadUser(false, false);
  }

  public void loadUser(boolean forceUpdate, final boolean showLoadingUI) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      userRepository.markRefreshNeeded();
    }
    userRepository.getUser(new UserSource.UserCallback() {
      @Override
      public void onDataLoaded(String uri, UserInfo user) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        currentUser = user;
        // A cached user is not used as is: its stored token is checked first, with the loading
        // indicator kept off.
        loginWithToken(false, currentUser);
      }

      @Override
      public void onDataNotAvailable(int code, String message) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
        // With no cached user, the presenter logs in as a tourist with an empty username, password
        // and extra; if a tourist comes back, loginUser then shows the screenshot dialog.
        loginUser(false, "", "", UserFilterType.TOURIST, "");
      }
    });
  }

  // 尝试使用token登录
  public void loginWithToken(final boolean showLoadingUI, final UserInfo user) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    userRepository.checkLoginToken(user.getUserName(), user.getAccessToken(),
        new EmptyInfoSource.EmptyInfoCallback() {
      @Override
      public void onSuccess(String uri, EmptyInfo data) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        view.onFastInSuccess();
        // Reports currentUser, which loadUser sets to this same user just before calling here.
        AnalyticsManager.getInstance().onAccountLogin(currentUser.getUserID(), currentUser.getUserName());
      }

      @Override
      public void onError(int code, String message) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        // On a token error, the account type is logged and the login is retried as NORMAL using
        // the stored name and the getPrinfo value.
        LogUtils.debug("token expired, account type:" + user.getAccountType());
        // 尝试使用密码快速登录
        loginUser(false, user.getUserName(), user.getPrinfo(), UserFilterType.NORMAL, "");
      }
    });
  }

  // 使用游客账号或者密码&账号快速登录
  public void loginUser(final boolean showLoadingUI, final String username,
      final String password, final String loginType, String extra) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    userRepository.loginWithPrinfo(username, password, loginType, extra, "",
        new UserSource.UserCallback() {
      @Override
      public void onDataLoaded(String uri, UserInfo user) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        currentUser = user;
        // The screenshot dialog appears only for a tourist created from an empty username and
        // password, as in the fallback from loadUser; the NORMAL retry and any non-tourist go
        // straight to onFastInSuccess.
        if (user.isTourist() && TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
          view.showScreenshotDialog();
        } else {
          view.onFastInSuccess();
        }

        // The analytics event follows the requested loginType, not the returned user, and a type
        // outside these four records nothing.
        if (UserFilterType.TOURIST.equals(loginType)) {
          AnalyticsManager.getInstance().onVisitorLogin(user.getUserID(), user.getUserName());
        } else if (UserFilterType.NORMAL.equals(loginType)) {
          AnalyticsManager.getInstance().onAccountLogin(user.getUserID(), user.getUserName());
        } else if (UserFilterType.GOOGLE.equals(loginType)) {
          AnalyticsManager.getInstance().onGoogleLogin(user.getUserID(), user.getUserName());
        } else if (UserFilterType.FACEBOOK.equals(loginType)) {
          AnalyticsManager.getInstance().onFacebookLogin(user.getUserID(), user.getUserName());
        }
      }

      @Override
      public void onDataNotAvailable(int code, String message) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        // A failed tourist or password login shows the message, if there is one, and then hands
        // over through navigateToCateopt.
        view.showError(message);
        view.navigateToCateopt();
      }
    });
  }
}
