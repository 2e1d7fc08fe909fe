/*
 * Serves help requests from the device side but holds no help data. load reports code -1 and "No
 * Local Data" through onError, and save and clear do nothing. getInstance keeps a single instance,
 * whose context is only null-checked.
 */
package com.lanrenia.sdk.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.repository.HelpSource;

/**
 * Local help data source; holds no data.
 */
public class LocalHelpSource implements HelpSource {

    private static LocalHelpSource instance;

    // Prevent direct instantiation.
    private LocalHelpSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
    }

    public static LocalHelpSource getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalHelpSource(context);
        }
        return instance;
    }

    @Override
    public void load(@NonNull HelpCallback callback) {
        callback.onError(-1, "No Local Data");
    }

    @Override
    public void save(@NonNull HelpInfo helpInfo) {

    }

    @Override
    public void clear() {

    }
}
