/*
 * Keeps the accounts used on this device in the UserInfo table, in the same database file that
 * LocalDownloadDao opens. toContentValues and cursorToUserInfo map UserInfo objects to columns and
 * back. Every write stamps LAST_LOGIN_TIME with the current time, so getUser returns the account
 * written most recently and getUserList lists accounts newest first. saveUser checks whether the
 * UID exists and then either updates through updateUser or inserts. The network-style operations
 * such as register, login and password changes have empty bodies and never call their callbacks.
 */
package com.lanrenia.sdk.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.EmptyInfoSource;
import com.lanrenia.sdk.repository.UserSource;
import com.lanrenia.sdk.storage.DatabaseHelper;
import com.lanrenia.sdk.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalUserDao implements UserSource {

    private static LocalUserDao instance;

    private DatabaseHelper database;

    // Prevent direct instantiation.
    private LocalUserDao(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        this.database = new DatabaseHelper(context, "sdk.db.acehand", 1000);
    }

    public static LocalUserDao getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalUserDao(context);
        }
        return instance;
    }

    /**
     * LAST_LOGIN_TIME comes from the clock, not from the user object, so each insert or update
     * moves that account to the front of the ordering. For example, saving account A and then
     * account B makes B the one getUser returns.
     */
    private ContentValues toContentValues(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("UID", user.getUserID());
        values.put("USERNAME", user.getUserName());
        values.put("PRINFO", user.getPrinfo());
        values.put("NICKNAME", user.getNickname());
        values.put("ACCESS_TOKEN", user.getAccessToken());
        values.put("LAST_LOGIN_TIME", System.currentTimeMillis());

        values.put("ACCOUNT_TYPE", user.getAccountType());
        values.put("REALNAME", user.getRealName());
        values.put("IDCARD", user.getIdCard());
        values.put("EMAIL", user.getEmail());
        values.put("EMAIL_STATUS", user.getEmailStatus());

        return values;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. LAST_LOGIN_TIME
     * is read back as a string of the stored milliseconds, and EMAIL_STATUS is read as an int.
     */
    private UserInfo cursorToUserInfo(Cursor cursor) {
        UserInfo info = new UserInfo();
        info.setUserID(cursor.getString(cursor.getColumnIndex("UID")));
        info.setUserName(cursor.getString(cursor.getColumnIndex("USERNAME")));
        info.setPrinfo(cursor.getString(cursor.getColumnIndex("PRINFO")));
        info.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
        info.setAccessToken(cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN")));
        info.setLastLoginTime(cursor.getString(cursor.getColumnIndex("LAST_LOGIN_TIME")));
        info.setAccountType(cursor.getString(cursor.getColumnIndex("ACCOUNT_TYPE")));
        info.setIdCard(cursor.getString(cursor.getColumnIndex("IDCARD")));
        info.setRealName(cursor.getString(cursor.getColumnIndex("REALNAME")));
        info.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
        info.setEmailStatus(cursor.getInt(cursor.getColumnIndex("EMAIL_STATUS")));
        return info;
    }

    /**
     * The body is empty, so the callback is never invoked and a caller waiting on it gets no
     * answer.
     */
    @Override
    public void loadUser(String username, @NonNull UserCallback callback) {

    }

    @Override
    public void getUser(@NonNull UserCallback callback) {

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        UserInfo user = null;
        try {

            // Sorting by LAST_LOGIN_TIME in descending order puts the latest written account
            // first, and only that row is converted.
            cursor = db.query("UserInfo", null, null, null, null, null, "LAST_LOGIN_TIME desc");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                user = cursorToUserInfo(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On a query error the caller gets onDataNotAvailable with code -1 and the method
            // returns. The finally block still closes the cursor and database before the return
            // takes effect.
            callback.onDataNotAvailable(-1, e.getMessage());
            return;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }

        if (user != null) {
            callback.onDataLoaded("Local Data", user);
        } else {
            // An empty table ends here with code -1. The message comes from a freshly built
            // NullPointerException, which has no detail message, so it is null.
            callback.onDataNotAvailable(-1, new NullPointerException().getMessage());
        }
    }

    @Override
    public void saveUser(@NonNull UserInfo userInfo) {
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Only the UID column is needed to test whether the account already has a row.
            String sql = "SELECT UID FROM UserInfo WHERE UID = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userInfo.getUserID())});
            if (cursor != null && cursor.getCount() > 0) {
                LogUtils.debug("updateData");
                // For an existing UID, the row is rewritten through updateUser, which also
                // refreshes LAST_LOGIN_TIME.
                updateUser(userInfo);
            } else {
                LogUtils.debug("insertData");
                db.insert("UserInfo", null, toContentValues(userInfo));
            }

        } catch (Exception e) {
            // Failures are only printed, and saveUser gives the caller no signal either way.
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }
    }

    @Override
    public void updateUser(@NonNull UserInfo userInfo) {
        SQLiteDatabase db = database.getWritableDatabase();
        try {

            String[] where = new String[]{userInfo.getUserID()};
            // Matches on UID. If no row has that UID, nothing changes and no row is inserted, so
            // new accounts must go through saveUser.
            db.update("UserInfo", toContentValues(userInfo), "UID =? ", where);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    @Override
    public void getUserList(@NonNull UserListCallback callback) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        List<UserInfo> users = new ArrayList<>();
        try {

            cursor = db.query("UserInfo", null, null, null, null, null, "LAST_LOGIN_TIME desc");
            if (cursor != null) {
                LogUtils.debug("Local Data Count:" + cursor.getCount());
                // Walks every row from first to last. With an empty table, moveToFirst fails,
                // isAfterLast is already true, and the list stays empty.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    users.add(cursorToUserInfo(cursor));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(-1, e.getMessage());
            return;

        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }

        // Reached only when no exception occurred. An empty table still yields onUsersLoaded with
        // an empty list, not an error.
        callback.onUsersLoaded("Local Data", users);
    }

    /**
     * Server-side account operations have no local form here. Each of these methods returns
     * without calling its callback.
     */
    @Override
    public void register(String username, String prinfo, String regType, String code, @NonNull UserCallback callback) {}

    @Override
    public void loginWithPrinfo(String username, String prinfo, String loginType, String openId, String token, @NonNull UserCallback callback) {}

    @Override
    public void activateAccount(String username, String prinfo, String customerName, String activeType, String actCode, @NonNull UserCallback callback) {}

    @Override
    public void changePassword(String username, String oldPrinfo, String newPrinfo, @NonNull EmptyInfoSource.EmptyInfoCallback callback) {}

    @Override
    public void checkLoginToken(String username, String accessToken, @NonNull EmptyInfoSource.EmptyInfoCallback callback) {}

    @Override
    public void resetPassword(String email, String newPrinfo, String code, @NonNull EmptyInfoSource.EmptyInfoCallback callback) {}

    @Override
    public void bindEmail(String username, String email, String code, @NonNull EmptyInfoSource.EmptyInfoCallback callback) {}
}
