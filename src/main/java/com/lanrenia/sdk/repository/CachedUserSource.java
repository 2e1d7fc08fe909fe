/*
 * Wraps a remote and a local user source in one process-wide instance that keeps the current user
 * in memory. Reads through getUser and getUserList go only to the local source. Login, register,
 * loadUser, account activation, and the token, email and prinfo operations go to the remote
 * source. On remote success, most of these replace or edit the in-memory user, clear the refresh
 * flag, set the SDK's static login flag and save the user locally before calling back. Remote
 * errors are forwarded unchanged.
 */
package com.lanrenia.sdk.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserFilterType;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.util2.LogUtils;

import java.util.List;

public class CachedUserSource implements UserSource {
    private final UserSource remoteSource;
    private final UserSource localSource;
    /**
     * Stays null until one of the methods that store a user runs; refreshNeeded makes getUser
     * bypass it.
     */
    private UserInfo cachedUser;
    private boolean refreshNeeded = false;

    private static CachedUserSource instance;

    private CachedUserSource(@NonNull UserSource remoteSource, @NonNull UserSource localSource) {
        this.remoteSource = Preconditions.checkNotNull(remoteSource);
        this.localSource = Preconditions.checkNotNull(localSource);
    }

    /**
     * The arguments only matter on the first call; later calls return the existing instance until
     * clearInstance resets it.
     */
    public static CachedUserSource getInstance(UserSource remoteSource, UserSource localSource) {
        if (instance == null) {
            instance = new CachedUserSource(remoteSource, localSource);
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

    /**
     * Sets the SDK-wide static login flag and persists the user to the local source. Every remote
     * success handler that yields or edits a user calls it after caching; resetPassword's handler
     * does not.
     */
    private void markLoginSuccess(UserInfo user) {
        AcehandSDK.isLoginSuccess = true;
        localSource.saveUser(user);
    }

    public void markRefreshNeeded() {
        refreshNeeded = true;
    }

    /**
     * Has the same effect as markRefreshNeeded.
     */
    public void invalidateCache() {
        refreshNeeded = true;
    }

    @Override
    public void getUser(@NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        // When the flag is set or nothing is cached, the user is reloaded from the local source
        // only; the remote source is not consulted here.
        if (cachedUser != null && !refreshNeeded) {
            callback.onDataLoaded("Cached Data", cachedUser);
            return;
        }

        localSource.getUser(new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                cacheUser(data);

                // The label passed on is always "Local Data", whatever label the local source
                // supplied.
                callback.onDataLoaded("Local Data", data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                // A local miss is reported as-is, with no fallback to remote.
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void saveUser(@NonNull UserInfo data) {
        Preconditions.checkNotNull(data);

        // The user is written to remote, then local, then memory; the refresh flag is not cleared.
        remoteSource.saveUser(data);
        localSource.saveUser(data);

        cachedUser = data;
    }

    @Override
    public void updateUser(@NonNull UserInfo data) {
        Preconditions.checkNotNull(data);

        remoteSource.updateUser(data);
        localSource.updateUser(data);

        cachedUser = data;
    }

    @Override
    public void getUserList(@NonNull final UserListCallback callback) {
        Preconditions.checkNotNull(callback);

        // Passes the local list and its errors straight through, without touching the cached user.
        localSource.getUserList(new UserListCallback() {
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
    public void loginWithPrinfo(final String username, final String prinfo, String loginType,
                                String openId, final String token, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.loginWithPrinfo(username, prinfo, loginType, openId, token, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                // Keeps the prinfo the caller sent when the server's user has none, so later calls
                // that copy prinfo from cachedUser still have a value.
                if (TextUtils.isEmpty(data.getPrinfo())) {
                    data.setPrinfo(prinfo);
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
    public void register(final String username, final String prinfo, final String regType,
                         String code, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.register(username, prinfo, regType, code, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                // Unlike login, register always replaces the returned prinfo with the one that was
                // sent.
                data.setPrinfo(prinfo);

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
    public void loadUser(String username, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.loadUser(username, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                // Copies prinfo and the access token from the user already cached, so this step
                // expects an earlier login, register or getUser to have filled cachedUser.
                data.setPrinfo(cachedUser.getPrinfo());
                data.setAccessToken(cachedUser.getAccessToken());

                cacheUser(data);
                markLoginSuccess(data);

                callback.onDataLoaded(source, data);
                // The response is logged at debug level after the caller has been notified.
                LogUtils.debug(data);
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                callback.onDataNotAvailable(ret, msg);
            }
        });
    }

    @Override
    public void activateAccount(String username, final String prinfo, String customerName,
                                String activeType, final String actCode, @NonNull final UserCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.activateAccount(username, prinfo, customerName, activeType, actCode, new UserCallback() {
            @Override
            public void onDataLoaded(String source, UserInfo data) {
                // Edits the cached user in place instead of caching the server's object, and the
                // caller receives that cached user. Only the user name is taken from the response.
                cachedUser.setUserName(data.getUserName());
                cachedUser.setPrinfo(prinfo);
                cachedUser.setAccountType(UserFilterType.NORMAL);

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
    public void checkLoginToken(String username, String accessToken, @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);
        remoteSource.checkLoginToken(username, accessToken, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                // Nothing in the cached user changes. Re-caching clears the refresh flag, and
                // saving marks the login as successful and persists the same object.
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
    public void bindEmail(String username, final String email, String code, @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.bindEmail(username, email, code, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                // Email status is set to 1 locally without waiting for a reload from the server.
                cachedUser.setEmail(email);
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
    public void resetPassword(String email, String newPrinfo, String code, @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);

        // No cached or local state changes on reset; both outcomes are passed straight through.
        remoteSource.resetPassword(email, newPrinfo, code, new EmptyInfoSource.EmptyInfoCallback() {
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
    public void changePassword(String username, String oldPrinfo, final String newPrinfo,
                                  @NonNull final EmptyInfoSource.EmptyInfoCallback callback) {
        Preconditions.checkNotNull(callback);

        remoteSource.changePassword(username, oldPrinfo, newPrinfo, new EmptyInfoSource.EmptyInfoCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                // The new prinfo replaces the cached one only after the remote change succeeds; on
                // error the cache keeps the old value.
                cachedUser.setPrinfo(newPrinfo);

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
