/*
 * Drives the detail screen. start requests the user and loads the gift bag with the user id and
 * the SDK server id, and receiveGiftbag requests the card for the gift bag. The fragment sets
 * giftbagId and typeId before start runs. Each repository callback returns early if the view is no
 * longer active. A callback clears the loading indicator only if its own call showed it, so show
 * and hide calls stay paired.
 */
package com.lanrenia.sdk.giftbag;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.GiftbagCache;
import com.lanrenia.sdk.repository.GiftbagSource;
import com.lanrenia.sdk.repository.UserSource;

public class GiftbagDetailPresenter implements GiftbagDetailContract.Presenter {

  private final CachedUserSource userRepository;
  /**
   * Set by the success callback in loadUserInfo and read by both gift-bag requests for the user
   * id.
   */
  private UserInfo userInfo;

  private final GiftbagCache giftbagRepository;
  private final GiftbagDetailContract.View2 view;

  /**
   * Public and written directly by the fragment's onCreate; start and the receive button both read
   * them.
   */
  public String giftbagId;
  public String typeId;

  public GiftbagDetailPresenter(@NonNull CachedUserSource userRepository,
                                @NonNull GiftbagCache giftbagRepository,
                                @NonNull GiftbagDetailContract.View2 view) {
    this.userRepository = userRepository;
    this.giftbagRepository = giftbagRepository;
    this.view = view;
    // Registers itself with the view, so constructing the presenter is what binds the fragment to
    // it.
    this.view.setPresenter(this);
  }

  public void start() {
    // The user is fetched quietly without forcing a refresh, while the gift-bag load forces a
    // stale mark and shows the loading indicator.
    loadUserInfo(false, false);
    loadGiftbagDetail(true, true, giftbagId, typeId);
  }

  public void loadUserInfo(boolean forceRefresh, final boolean showLoadingUI) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceRefresh) {
      userRepository.invalidateCache();
    }

    userRepository.getUser(new UserSource.UserCallback() {
      @Override
      public void onDataLoaded(String message, UserInfo user) {
        // Returning before touching the view avoids updating a fragment that was detached while
        // the request ran; the loading indicator is then left alone.
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
        userInfo = user;
      }

      @Override
      public void onDataNotAvailable(int errcode, String message) {
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
      }
    });
  }

  public void loadGiftbagDetail(boolean forceUpdate, final boolean showLoadingUI,
                                String giftbagId, String typeId) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      giftbagRepository.markStale();
    }

    // Requires userInfo to be non-null, so the user callback must have stored a user before this
    // call.
    giftbagRepository.loadGiftbag(userInfo.getUserID(), AcehandSDK.getInstance().getServerID(),
        giftbagId, typeId, new GiftbagSource.GiftbagCallback() {
          @Override
          public void onSuccess(String message, GiftbagInfo giftbag) {
            if (!view.isActive()) {
              return;
            }
            if (showLoadingUI) {
              view.setLoading(false);
            }
            view.showGiftbag(giftbag);
          }

          @Override
          public void onError(int errcode, String message) {
            if (!view.isActive()) {
              return;
            }
            if (showLoadingUI) {
              view.setLoading(false);
            }
            view.showToast(message);
          }
        });
  }

  public void receiveGiftbag(boolean forceUpdate, final boolean showLoadingUI,
                             String giftbagId, String typeId) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      giftbagRepository.markStale();
    }

    giftbagRepository.fetchGiftbagStub(userInfo.getUserID(), AcehandSDK.getInstance().getServerID(), giftbagId,
        new GiftbagSource.GiftbagCallback() {
          @Override
          public void onSuccess(String message, GiftbagInfo giftbag) {
            if (!view.isActive()) {
              return;
            }
            if (showLoadingUI) {
              view.setLoading(false);
            }

          }

          @Override
          public void onError(int errcode, String message) {
            if (!view.isActive()) {
              return;
            }
            if (showLoadingUI) {
              view.setLoading(false);
            }
            // Errors reach the user as a toast with the repository's message; the fragment drops
            // empty messages.
            view.showToast(message);
          }
        });
  }
}
