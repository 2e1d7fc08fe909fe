/*
 * Declares a navigation store that loads the list for a server, user id and user name, and saves a
 * list. Its callback reports either the list or an error code.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.NavigationInfo;

import java.util.List;

public interface NavigationSource {

    void loadNavigation(String serverId, String userId, String userName, @NonNull NavigationCallback callback);

    void save(@NonNull List<NavigationInfo> navigations);

    public interface NavigationCallback{

        void onSuccess(String msg, List<NavigationInfo> navigations);

        void onError(int code, String msg);
    }
}
