/*
 * Feeds the login view three separate loads at start: the cached user list, the login status and
 * an ad. The user load puts the first tourist into currentUser. The status load sets which login
 * buttons show and hides hints based on the default status, and the ad load shows its content as a
 * marquee. loginUser performs a real login and leads to either the screenshot dialog or
 * navigateToAfterIn. Every callback drops its result when view.isActive is false, and clears
 * loading only when that call turned it on.
 */
package com.lanrenia.sdk.account2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UserFilterType;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.repository.AdCache;
import com.lanrenia.sdk.repository.AdSource;
import com.lanrenia.sdk.repository.CachedStatusSource;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.repository.UserSource;

import java.util.List;

/**
 * Retrieves the user, status and ad data and updates the login view as required.
 */
public class SplashPresenter implements LoginContract.Presenter {

  private final CachedUserSource userRepository;
  private final CachedStatusSource statusRepository;
  private final AdCache adRepository;

  private final LoginContract.View2 view;

  public UserInfo currentUser;

  public SplashPresenter(@NonNull CachedUserSource userRepository,
      @NonNull CachedStatusSource statusRepository,
      @NonNull AdCache adRepository,
      @NonNull LoginContract.View2 splashView) {

    this.userRepository = userRepository;
    this.statusRepository = statusRepository;
    this.adRepository = adRepository;
    view = splashView;

    // Registers itself with the view so the view can call back into this presenter.
    view.setPresenter(this);
  }

  public void start() {
    // The three requests are issued one after another and none waits for another's result; only
    // the ad load forces a refresh, and none shows loading.
    loadUser(false, false);
    loadStatus(false, false);
    loadAd(true, false);
  }

  /**
   * Maps the default status to the hint to hide: 0 hides hint one, 1 and 4 hide hint two, 2 hides
   * hint three, and any other value, such as 3, hides nothing.
   */
  private void handleDefaultStatus(int defaultStatus) {
    switch (defaultStatus) {
      case 0:
        view.hideHintsOne();
        break;
      case 1:
      case 4:
        view.hideHintsTwo();
        break;
      case 2:
        view.hideHintsThree();
        break;
    }
  }

  public void loadUser(boolean forceUpdate, final boolean showLoadingUI) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      userRepository.markRefreshNeeded();
    }
    userRepository.getUserList(new UserSource.UserListCallback() {
      @Override
      public void onUsersLoaded(String uri, List<UserInfo> list) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        // Takes the first tourist in list order, so [normal, tourist A, tourist B] gives tourist
        // A; with no tourist, or an empty list, currentUser keeps its previous value.
        if (list.size() > 0) {
          for (UserInfo user : list) {
            if (user.isTourist()) {
              currentUser = user;
              break;
            }
          }
        }
      }

      @Override
      public void onError(int code, String message) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
        // The error becomes a tip, and currentUser stays as it was.
        view.showTip(message);
      }
    });
  }

  public void loadStatus(boolean forceUpdate, final boolean showLoadingUI) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      statusRepository.markRefreshNeeded();
    }
    statusRepository.getStatus(new StatusSource.StatusCallback() {
      @Override
      public void onStatusLoaded(String uri, StatusInfo status) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }

        // The five status values go straight to the view, which decides from them which login
        // buttons are visible.
        view.setButtonVisibility(
            status.getTrialStatus(),
            status.getUnameStatus(),
            status.getOauthStatus(),
            status.getFbOauthStatus(),
            status.getGgOauthStatus());

        handleDefaultStatus(status.getDefaultStatus());
      }

      @Override
      public void onError(int code, String message) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
        view.showTip(message);
      }
    });
  }

  public void loadAd(boolean forceUpdate, final boolean showLoadingUI) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      adRepository.markRefreshNeeded();
    }
    adRepository.loadAds(0, 0, new AdSource.AdCallback() {
      @Override
      public void onSuccess(String uri, AdInfo ad) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
        // Only the ad's content is used, and it is shown as a marquee.
        view.showMarquee(ad.getContent());
      }

      @Override
      public void onError(int code, String message) {
        // An ad failure shows no tip; only the loading state is cleared, and only when it was
        // shown.
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
      }
    });
  }

  /**
   * Here forceUpdate marks the user repository for refresh before logging in, and both extra
   * values go straight to loginWithPrinfo.
   */
  public void loginUser(boolean forceUpdate, final boolean showLoadingUI,
      final String username, final String password, final String loginType,
      String extraOne, String extraTwo) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      userRepository.markRefreshNeeded();
    }
    userRepository.loginWithPrinfo(username, password, loginType, extraOne, extraTwo,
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
        // Only a tourist created from an empty username and password sees the screenshot dialog;
        // every other successful login goes to navigateToAfterIn.
        if (user.isTourist() && TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
          view.showScreenshotDialog();
        } else {
          view.navigateToAfterIn();
        }

        // Analytics follows the requested loginType, and a type that matches none of these four
        // records nothing.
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
        // A failed login shows the message as a tip and does not move the view anywhere.
        view.showTip(message);
      }
    });
  }
}
