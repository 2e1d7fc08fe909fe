/*
 * Loads the floating ball's menu data. loadUser asks the cached user source for the current user,
 * stores it, and on success always chains into loadNavigation. loadNavigation asks the navigation
 * cache for items keyed by server ID, user ID and user name, then pushes them to the view. Every
 * callback first checks that the view is still shown and drops the result otherwise.
 * loadNavigation reads the stored user, so it needs a successful loadUser before it.
 */
package com.lanrenia.sdk.android.widget;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.NavigationCache;
import com.lanrenia.sdk.repository.NavigationSource;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.data.model.UserInfo;

import java.util.List;

public class FloatPresenter implements FloatViewContract.Presenter {

    private final CachedUserSource userRepo;

    private final NavigationCache navRepo;

    private final FloatViewContract.View2 view;

    /**
     * Set only when a user load succeeds and null until then; loadNavigation dereferences it
     * without a check.
     */
    private UserInfo userInfo;

    public FloatPresenter(@NonNull CachedUserSource userRepo,
                          @NonNull NavigationCache navRepo,
                          @NonNull FloatViewContract.View2 view) {

        this.userRepo = userRepo;
        this.navRepo = navRepo;
        this.view = view;
        // The view gets its presenter here, which is why FloatView can create this object without
        // keeping the returned reference.
        view.setPresenter(this);
    }

    public void refresh() {
        // Uses whatever the user cache holds and shows no loading UI, yet navigation is still
        // force-reloaded once the user arrives.
        loadUser(false, false);
    }

    /**
     * 加载用户信息
     *
     * @param forceUpdate 强制刷新
     * @param showLoadingUI 显示加载指示器
     */
    public void loadUser(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) {
            view.setLoadingIndicator(true);
        }

        if (forceUpdate) {
            // Flags the cache before getUser, so this same request sees that a refresh was asked
            // for.
            userRepo.markRefreshNeeded();
        }

        userRepo.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String extras, UserInfo data) {
                // The view may not be able to handle UI updates anymore
                if (!view.isViewVisible()) {
                    return;
                }
                if (showLoadingUI) {
                    view.setLoadingIndicator(false);
                }
                // The user is stored before the navigation load because that call reads its ID and
                // name from this field.
                userInfo = data;
                // 登录后加载用户导航
                loadNavigation(true, true);
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                // The view may not be able to handle UI updates anymore
                if (!view.isViewVisible()) {
                    return;
                }

                // A failed user load only clears the indicator: userInfo keeps its old value and
                // no navigation load follows.
                if (showLoadingUI) {
                    view.setLoadingIndicator(false);
                }
            }
        });
    }

    /**
     * 加载用户导航
     *
     * @param forceUpdate 强制刷新
     * @param showLoadingUI 显示加载指示器
     */
    public void loadNavigation(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) {
            view.setLoadingIndicator(true);
        }
        if (forceUpdate) {
            navRepo.markStale();
        }

        // Throws if userInfo is still null, for example when called before any user load has
        // succeeded.
        navRepo.loadNavigation(AcehandSDK.getInstance().getServerID(),
                userInfo.getUserID(),
                userInfo.getUserName(),
                new NavigationSource.NavigationCallback() {
                    @Override
                    public void onSuccess(String extras, List<NavigationInfo> data) {
                        // The view may not be able to handle UI updates anymore
                        if (!view.isViewVisible()) {
                            return;
                        }
                        if (showLoadingUI) {
                            view.setLoadingIndicator(false);
                        }

                        // Hands the full list to the view, which builds or refills its grid
                        // adapter.
                        view.setNavigationItems(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The view may not be able to handle UI updates anymore
                        if (!view.isViewVisible()) {
                            return;
                        }
                        if (showLoadingUI) {
                            view.setLoadingIndicator(false);
                        }

                        // The view shows this as a toast only when the message is non-empty.
                        view.showTips(message);
                    }
                });
    }

    /**
     * Called last by FloatView.destroy; there is nothing to release, because pending callbacks are
     * filtered by the visibility check.
     */
    public void stop() {
        // do nothing
    }

}
