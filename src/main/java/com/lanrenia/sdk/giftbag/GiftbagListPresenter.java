/*
 * Loads and filters gift bags for the list screen. start requests the user, and only the user
 * callback's success starts loadGiftbags, so userInfo is set before the list request reads its id.
 * Each list response is filtered by sceneTag into a new list before reaching the view. Failures of
 * either request are shown as toasts. Callbacks return early when the view is no longer active.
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

import java.util.ArrayList;
import java.util.List;

public class GiftbagListPresenter implements GiftbagListContract.Presenter {

  private final CachedUserSource userRepository;
  /**
   * Set in the user success callback just before loadGiftbags runs.
   */
  private UserInfo userInfo;

  private final GiftbagCache giftbagRepository;
  private final GiftbagListContract.View2 view;
  /**
   * Written by the fragment's onCreate from its arguments; it defaults to 0, which keeps every
   * gift bag.
   */
  public int sceneTag;

  public GiftbagListPresenter(@NonNull CachedUserSource userRepository,
                              @NonNull GiftbagCache giftbagRepository,
                              @NonNull GiftbagListContract.View2 view) {
    this.userRepository = userRepository;
    this.giftbagRepository = giftbagRepository;
    this.view = view;
    this.view.setPresenter(this);
  }

  public void start() {
    loadUserInfo(false, false);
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
        if (!view.isActive()) {
          return;
        }
        if (showLoadingUI) {
          view.setLoading(false);
        }
        userInfo = user;
        // Marks the cache stale but shows no extra loading indicator.
        loadGiftbags(true, false);
      }

      @Override
      public void onDataNotAvailable(int errcode, String message) {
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

  public void loadGiftbags(boolean forceUpdate, final boolean showLoadingUI) {
    if (showLoadingUI) {
      view.setLoading(true);
    }
    if (forceUpdate) {
      giftbagRepository.markStale();
    }

    giftbagRepository.load(userInfo.getUserID(),
        AcehandSDK.getInstance().getServerID(), new GiftbagSource.GiftbagListCallback() {
          @Override
          public void onSuccess(String message, List<GiftbagInfo> giftbags) {
            if (!view.isActive()) {
              return;
            }
            if (showLoadingUI) {
              view.setLoading(false);
            }
            // Example: sceneTag 2 with three gift bags, one of them opened, yields a one-element
            // list; tags 0, 1 or any other value keep all three.
            List<GiftbagInfo> result = new ArrayList<>();
            for (GiftbagInfo giftbag : giftbags) {
              switch (sceneTag) {
                // default falls through to case 0, so unknown tags keep every item.
                default:
                case 0:
                  result.add(giftbag);
                  break;
                case 1:
                  result.add(giftbag);
                  break;
                case 2:
                  if (giftbag.isOpened()) {
                    result.add(giftbag);
                  }
                  break;
              }
            }
            view.showGiftbags(result);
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

}
