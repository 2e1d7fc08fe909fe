/*
 * Routes ContainerFragment to its first child and keeps the latest loaded user. dispatch starts a
 * user fetch and then, without waiting for it, picks a child from destination, which the fragment
 * sets just before the call.
 */
package com.lanrenia.sdk.android.app;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.CachedUserSource;
import com.lanrenia.sdk.repository.SdkRepository;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.util2.LogUtils;

public class ContainerPresenter implements ContainerContract.Presenter {

    // destination tag
    public String destination = "";

    // repository
    private final CachedUserSource accountRepository;
    private final SdkRepository infoRepository;

    // 全局用户信息
    public UserInfo userInfo;

    // view
    private final ContainerContract.View2 view;

    public ContainerPresenter(@NonNull CachedUserSource accountRepository,
                              @NonNull SdkRepository infoRepository,
                              @NonNull ContainerContract.View2 view) {
        this.accountRepository = accountRepository;
        this.infoRepository = infoRepository;

        this.view = view;
        this.view.setPresenter(this);
    }

    public void onResult(int requestCode, int resultState) {
        // 1002 is the request code ContainerFragment uses for the activation activity. Cancelling
        // that activity finishes this screen, while RESULT_OK does nothing.
        if (requestCode == 1002) {
            if (resultState == Activity.RESULT_OK) {

            }else if(resultState == Activity.RESULT_CANCELED){
                view.finish();
            }
        }
    }

    /**
     * destination starts empty, and an empty or unknown value only logs a warning.
     */
    public void dispatch() {
        // This fetch is not forced and shows no loading, so userInfo may still be null when the
        // goto call below runs.
        fetchUserInfo(false, false);

        if ("BrowserFragment".equals(destination)) {
            view.gotoBrowser();
        } else if ("InitFragment".equals(destination)) {
            view.gotoInit("SCENE_NORMAL");
        } else if ("DESTINATION_UPGRADE".equals(destination)) {
            view.gotoInit("SCENE_CHECKUP");
        } else if ("PayFragment".equals(destination)) {
            view.gotoPay();
        } else {
            LogUtils.warn("unknown destination url");
        }
    }


    public void fetchUserInfo(boolean isForce, final boolean isLoadingVisible) {
        if (isLoadingVisible) {
            this.view.setLoading(true);
        }
        if (isForce) {
            this.accountRepository.markRefreshNeeded();
        }

        this.accountRepository.getUser(new UserSource.UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo userInfo) {
                if (!view.isAttached()) return;
                if (isLoadingVisible) {
                    view.setLoading(false);
                }

                // Stored only while the view is attached; a failed load keeps the previous value.
                ContainerPresenter.this.userInfo = userInfo;

            }

            @Override
            public void onDataNotAvailable(int errorCode, String message) {
                if (!view.isAttached()) return;

                if (isLoadingVisible) {
                    view.setLoading(false);
                }

            }
        });
    }
}
