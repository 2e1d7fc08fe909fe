/*
 * Shows toasts from any thread by posting the work to the main looper. A single shared Toast is
 * reused, and only its text changes between calls. showForDuration keeps showing a given toast
 * again on a timer until a deadline, then cancels it.
 */
package com.lanrenia.sdk.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Title: ToastUtils
 * @Package com.lanrenia.sdk.toast
 */

public class ToastUtils {

    /**
     * Created on the first show with that call's context; later calls only replace its text.
     */
    private static Toast toast;

    public static void show(@NonNull final Context context, @NonNull final String text) {
        // A fresh Handler on the main looper lets callers on background threads show toasts; the
        // message code 1 is never read.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (toast == null) {
                    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        };
        handler.sendEmptyMessage(1);
    }

    /**
     * Resolves the string resource with the given context and then shows it through show.
     */
    public static void showStringRes(@NonNull Context context, @StringRes int messageId) {
        show(context, context.getString(messageId));
    }


    /**
     * 自定义时长,防止toast消失
     *
     * @param toast    Toast
     */
    public static void showForDuration(@NonNull final Context context, final Toast toast,
                                       final int duration) {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // timer_short shows the toast at once and then every 3000 ms, so it appears again
                // before it fades. timer_long cancels both the toast and the repeat after duration
                // ms. For example, with duration 7000 the toast is shown at 0, 3000 and 6000 ms
                // and cancelled at 7000. The context argument is unused.
                final Timer timer_short = new Timer();
                timer_short.schedule(new TimerTask() {
                    public void run() {
                        toast.show();
                    }
                }, 0, 3000);
                final Timer timer_long = new Timer();
                timer_long.schedule(new TimerTask() {
                    public void run() {
                        toast.cancel();
                        timer_short.cancel();
                    }
                }, duration);
            }
        };
        handler.sendEmptyMessage(1);
    }
}
