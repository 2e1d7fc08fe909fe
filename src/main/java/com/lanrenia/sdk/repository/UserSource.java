/*
 * Contract for user stores; CachedUserSource implements it and wraps a remote and a local
 * instance. Single-user results arrive through UserCallback, lists through UserListCallback, and
 * operations with no user payload report through EmptyInfoSource.EmptyInfoCallback. saveUser and
 * updateUser return nothing and take effect without a callback.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.UserInfo;

import java.util.List;

public interface UserSource {

    /**
     * source labels where the user came from; ret and msg carry the failure code and message when
     * no user is available.
     */
    interface UserCallback {
        void onDataLoaded(String source, UserInfo data);

        void onDataNotAvailable(int ret, String msg);
    }

    /**
     * Same shape for list reads: the loaded users with a source label, or a code and message.
     */
    interface UserListCallback {
        void onUsersLoaded(String source, List<UserInfo> data);

        void onError(int ret, String msg);
    }

    void getUser(@NonNull UserCallback callback);

    void getUserList(@NonNull UserListCallback callback);

    void loginWithPrinfo(String username, String prinfo, String loginType, String openId, String token,
                         @NonNull UserCallback callback);

    void register(String username, String prinfo, String regType, String code,
                  @NonNull UserCallback callback);

    void loadUser(String username, @NonNull UserCallback callback);

    void saveUser(@NonNull UserInfo data);

    void updateUser(@NonNull UserInfo data);

    void activateAccount(String username, String prinfo, String customerName, String activeType, String actCode,
                         @NonNull UserCallback callback);

    void changePassword(String username, String oldPrinfo, String newPrinfo, @NonNull EmptyInfoSource.EmptyInfoCallback callback);

    void resetPassword(String email, String newPrinfo, String code, @NonNull EmptyInfoSource.EmptyInfoCallback callback);

    void bindEmail(String username, String email, String code, @NonNull EmptyInfoSource.EmptyInfoCallback callback);

    void checkLoginToken(String username, String accessToken, @NonNull EmptyInfoSource.EmptyInfoCallback callback);
}
