package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.UserInfo;

import java.util.List;

public interface UserSource {

    interface UserCallback {
        void onDataLoaded(String source, UserInfo data);

        void onDataNotAvailable(int ret, String msg);
    }

    interface UserListCallback {
        void onUsersLoaded(String source, List<UserInfo> data);

        void onError(int ret, String msg);
    }

    void getUser(@NonNull UserCallback callback);

    void getUserList(@NonNull UserListCallback callback);

    void loginWithPrinfo(String memberUID, String userName, String userPassword, String deviceId, String prinfo,
                         @NonNull UserCallback callback);

    void login(String userName, String userEmail, String userPassword, String deviceId,
               @NonNull UserCallback callback);

    void loadUser(String memberUID, @NonNull UserCallback callback);

    void saveUser(@NonNull UserInfo data);

    void updateUser(@NonNull UserInfo data);

    void registerAccount(String deviceId, String userName, String userPassword, String userEmail, String prinfo,
                         @NonNull UserCallback callback);

    void updateAccountInfo(String memberUid, String deviceId, String user_account, @NonNull EmptyInfoSource.EmptyInfoCallback callback);

    void resetPassword(String userName, String newPasswd, String verificationCode, @NonNull EmptyInfoSource.EmptyInfoCallback callback);

    void bindEmail(String memberUid, String userName, String verificationCode, @NonNull EmptyInfoSource.EmptyInfoCallback callback);

    void requestVerifyCode(String userName, String userEmail, @NonNull EmptyInfoSource.EmptyInfoCallback callback);
}
