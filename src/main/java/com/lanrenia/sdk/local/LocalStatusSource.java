/*
 * Caches the login and payment switches in shared preferences. saveStatus writes the seven
 * StatusInfo fields under fixed keys, and getStatus reads them back into a new StatusInfo
 * delivered with the tag "Local Data". The keys must stay identical in both methods, or saved
 * values will not be found on reading.
 */
package com.lanrenia.sdk.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.storage.PrefsStore;

/**
 * Local status data source backed by shared preferences.
 */
public class LocalStatusSource implements StatusSource {

    private static LocalStatusSource instance;

    private PrefsStore prefs;

    // Prevent direct instantiation.
    private LocalStatusSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        this.prefs = new PrefsStore(context, "SDK_PREFS_ACEHAND");
    }

    public static LocalStatusSource getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalStatusSource(context);
        }
        return instance;
    }

    @Override
    public void getStatus(@NonNull StatusCallback callback) {
        StatusInfo status = new StatusInfo();

        // Before anything is saved, each int switch reads as 1 and the pay method falls back to
        // the given default. So on a first run all five login switches and the pay switch report
        // 1.
        int login_default = prefs.getInt("LOGIN_DEFAULT_STATUS", 1);
        int login_uname = prefs.getInt("LOGIN_UNAME_STATUS", 1);
        int login_phone = prefs.getInt("LOGIN_PHONE_STATUS", 1);
        int login_trial = prefs.getInt("LOGIN_TRIAL_STATUS", 1);
        int login_oauth = prefs.getInt("LOGIN_OAUTH_STATUS", 1);
        int pay_android = prefs.getInt("SDK_PAY_STATUS", 1);
        String pay_method = prefs.getString("SDK_THIRD_PAY_METHOD", "");

        status.setDefaultStatus(login_default);
        status.setUnameStatus(login_uname);
        status.setPhoneStatus(login_phone);
        status.setTrialStatus(login_trial);
        status.setOauthStatus(login_oauth);
        status.setAndroidPayStatus(pay_android);
        status.setPayMethod(pay_method);

        // The callback runs synchronously on the calling thread, before getStatus returns.
        callback.onStatusLoaded("Local Data", status);
    }

    @Override
    public void saveStatus(@NonNull StatusInfo status) {
        // Each key written here is read by getStatus with the same name, so renaming one must be
        // done in both places.
        prefs.putInt("LOGIN_DEFAULT_STATUS", status.getDefaultStatus());
        prefs.putInt("LOGIN_UNAME_STATUS", status.getUnameStatus());
        prefs.putInt("LOGIN_PHONE_STATUS", status.getPhoneStatus());
        prefs.putInt("LOGIN_TRIAL_STATUS", status.getTrialStatus());
        prefs.putInt("LOGIN_OAUTH_STATUS", status.getOauthStatus());
        prefs.putInt("SDK_PAY_STATUS", status.getAndroidPayStatus());
        prefs.putString("SDK_THIRD_PAY_METHOD", status.getPayMethod());
    }
}
