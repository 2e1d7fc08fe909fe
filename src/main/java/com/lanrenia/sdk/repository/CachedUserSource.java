package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.util.List;

public class CachedUserSource implements UserSource {
    private final UserSource localSource;
    private final UserSource remoteSource;
    private UserInfo cachedUser;
    private boolean refreshNeeded = false;

    private static CachedUserSource instance;

    private CachedUserSource(@NonNull UserSource localSource, @NonNull UserSource remoteSource) {
        this.localSource = Preconditions.checkNotNull(localSource);
        this.remoteSource = Preconditions.checkNotNull(remoteSource);
    }

    public static CachedUserSource getInstance(UserSource localSource, UserSource remoteSource) {
        if (instance == null) {
            instance = new CachedUserSource(localSource, remoteSource);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void cacheUser(UserInfo user) {
        cachedUser = user;
        refreshNeeded = false;
    }

    private void markLoginSuccess(UserInfo user) {
        AcehandSDK.isLoginSuccess = true;
        remoteSource.saveUser(user);
    }

    public void markRefreshNeeded() {
        refreshNeeded = true;
    }

    public void invalidateCache() {
        refreshNeeded = true;
    }

    @Override
    public void getUser(@NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        if (cachedUser != null && !refreshNeeded) {
            callback.onDataLoaded("Cached Data", cachedUser);
            return;
        }

        remoteSource.getUser(new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                cacheUser(data);

                callback.onDataLoaded("Local Data", data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void saveUser(@NonNull UserInfo data) {
        Preconditions.checkNotNull(data);

        localSource.saveUser(data);
        remoteSource.saveUser(data);

        cachedUser = data;
    }

    @Override
    public void updateUser(@NonNull UserInfo data) {
        Preconditions.checkNotNull(data);

        localSource.updateUser(data);
        remoteSource.updateUser(data);

        cachedUser = data;
    }

    @Override
    public void getUserList(@NonNull final UserListCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.getUserList(new UserListCallback() {
            @Override
            public void onUsersLoaded(String source, List<UserInfo> data) {
                callback.onUsersLoaded(source, data);
            }

            @Override
            public void onError(int ret, String msg) {
                callback.onError(ret, msg);
            }
        });
    }

    @Override
    public void loginWithPrinfo(final String memberUID, final String userName, String userPassword,
                                String deviceId, final String prinfo, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.loginWithPrinfo(memberUID, userName, userPassword, deviceId, prinfo, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                if (TextUtils.isEmpty(data.getPrinfo())) {
                    data.setPrinfo(userName);
                }

                cacheUser(data);
                markLoginSuccess(data);

                callback.onDataLoaded(source, data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void login(final String userName, final String userEmail, final String userPassword,
                      String deviceId, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.login(userName, userEmail, userPassword, deviceId, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                data.setPrinfo(userEmail);

                cacheUser(data);
                markLoginSuccess(data);

                callback.onDataLoaded(source, data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void loadUser(String memberUID, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.loadUser(memberUID, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                data.setPrinfo(cachedUser.getPrinfo());
                data.setAccessToken(cachedUser.getAccessToken());

                cacheUser(data);
                markLoginSuccess(data);

                callback.onDataLoaded(source, data);
                LogUtils.debug(data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void registerAccount(String deviceId, final String userName, String userPassword,
                                String userEmail, final String prinfo, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.registerAccount(deviceId, userName, userPassword, userEmail, prinfo, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                cachedUser.setUserName(data.getUserName());
                cachedUser.setPrinfo(userName);
                cachedUser.setAccountType("1");

                cacheUser(cachedUser);
                markLoginSuccess(cachedUser);

                callback.onDataLoaded(source, cachedUser);
                LogUtils.debug(data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void requestVerifyCode(String userName, String userEmail, @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);
        localSource.requestVerifyCode(userName, userEmail, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                cacheUser(cachedUser);
                markLoginSuccess(cachedUser);

                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int ret, String msg) {
                callback.onError(ret, msg);
            }
        });
    }

    @Override
    public void bindEmail(String memberUid, final String userName, String verificationCode, @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.bindEmail(memberUid, userName, verificationCode, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                cachedUser.setEmail(userName);
                cachedUser.setEmailStatus(1);

                cacheUser(cachedUser);
                markLoginSuccess(cachedUser);

                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int ret, String msg) {
                callback.onError(ret, msg);
            }
        });
    }

    @Override
    public void resetPassword(String userName, String newPasswd, String verificationCode, @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.resetPassword(userName, newPasswd, verificationCode, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int ret, String msg) {
                callback.onError(ret, msg);
            }
        });
    }

    @Override
    public void updateAccountInfo(String memberUid, String deviceId, final String user_account,
                                  @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);

        localSource.updateAccountInfo(memberUid, deviceId, user_account, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                cachedUser.setPrinfo(user_account);

                cacheUser(cachedUser);
                markLoginSuccess(cachedUser);

                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int ret, String msg) {
                callback.onError(ret, msg);
            }
        });
    }
}
