/*
 * Wraps an already built Dialog in a DialogFragment, so the fragment manager shows and dismisses
 * it along with the page. setDialog must be called before setCancelable and before showing,
 * because onCreateDialog returns the stored dialog and setCancelable forwards to it. Cancellation
 * reaches the optional listener through onCancel.
 */
package com.lanrenia.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用来承载{@link #setDialog(Dialog)}设置进来的Dialog
 * 同活动页面的生命周期一同处理Dialog的生命周期
 */
public class DialogHostFragment extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No new dialog is built here; the one handed to setDialog is returned as is.
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // super.onCancel runs first, and the optional listener then receives the dialog that was
        // cancelled.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.dialog.setCancelable(cancelable);
    }
}
