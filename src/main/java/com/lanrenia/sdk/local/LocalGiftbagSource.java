/*
 * Serves giftbag requests from the device side but holds no giftbags. Both load methods report
 * code -1 and the message "No Local Data" through the callback's onError, and save and clear do
 * nothing. The context is only null-checked, and getInstance keeps a single instance.
 */
package com.lanrenia.sdk.local;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.repository.GiftbagSource;

/**
 * Local giftbag data source; holds no data.
 */
public class LocalGiftbagSource implements GiftbagSource {

    private static LocalGiftbagSource instance;

    // Prevent direct instantiation.
    private LocalGiftbagSource(@NonNull Context context) {
        Preconditions.checkNotNull(context);
    }

    public static LocalGiftbagSource getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalGiftbagSource(context);
        }
        return instance;
    }

    @Override
    public void load(String userId, String serverId, @NonNull GiftbagListCallback callback) {
        // Callers get an error here, not an empty list, so they must handle onError to go on to
        // another source.
        callback.onError(-1, "No Local Data");
    }

    @Override
    public void save(@NonNull GiftbagInfo giftbag) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void loadGiftbag(String userId, String serverId, String giftbagId, String typeId, @NonNull GiftbagCallback callback) {
        callback.onError(-1, "No Local Data");
    }
}
