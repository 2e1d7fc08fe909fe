package com.lanrenia.android.pay.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that forwards every received broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived(); // we're interested in all broadcasts
        }
    }

    /**
     * Listener for broadcast events.
     */
    public interface Listener {
        void onBroadcastReceived();
    }
}
