/*
 * Loads the help-screen data for HelpFragment and pushes it to the view. loadHelpInfo shows the
 * spinner and marks the repository stale before loading. It then hands the result either to
 * showServiceInfo or to showToast, and both paths hide the spinner. Each callback first checks
 * that the view is still active and drops the result otherwise.
 */
package com.lanrenia.sdk.help;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.repository.HelpCache;
import com.lanrenia.sdk.repository.HelpSource;

/**
 * Listens to user actions from the UI ({@link HelpFragment}), retrieves the data and updates the
 * UI as required.
 */
public class HelpPresenter implements HelpContract.Presenter {

    private final HelpCache repository;
    private final HelpContract.View2 view;

    public HelpPresenter(@NonNull HelpCache repository,
                         @NonNull HelpContract.View2 view) {
        this.repository = repository;
        this.view = view;
        // Binding happens inside the constructor, so creating the presenter is what gives the
        // fragment its presenter reference.
        this.view.setPresenter(this);
    }

    /**
     * Called from the fragment's onViewCreated, so each new view triggers a fresh load.
     */
    public void loadHelpInfo() {
        view.setLoadingIndicator(true);
        repository.markStale();
        repository.load(new HelpSource.HelpCallback() {
            @Override
            public void onSuccess(String msg, HelpInfo help) {
                // The callback may arrive after the fragment is detached; returning early avoids
                // touching views that are gone, and the spinner is left as is.
                if (!view.isActive()) {
                    return;
                }
                view.setLoadingIndicator(false);
                view.showServiceInfo(help.getQrcodeUrl(), help.getCallphone(),
                        help.getQq(), help.getQqGroup(), help.getWeChat(),
                        help.getServiceHours());
            }

            @Override
            public void onError(int code, String msg) {
                if (!view.isActive()) {
                    return;
                }
                view.setLoadingIndicator(false);
                view.showToast(msg);
            }
        });
    }

    /**
     * Receives the results forwarded by HelpFragment.onActivityResult and takes no action.
     */
    public void handleActivityResult(int requestCode, int resultCode) {

    }
}
