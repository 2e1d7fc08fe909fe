/*
 * Runs the countdown after a verification code is requested. It disables the phone field and the
 * button, shows the remaining seconds on the button, and re-enables both when the count ends or
 * reset is called. bind must run before startCountdown, reset or any tick, because they use the
 * bound views and context; phoneInput may be null, while codeInput and button may not.
 */
package com.lanrenia.sdk.verifycode;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import com.lanrenia.sdk.R;

/**
 * @Title: VerifyCodeTimer
 * @Package com.lanrenia.sdk.verifycode
 */

public class VerifyCodeTimer extends CountDownTimer {

    private EditText phoneInput;
    private EditText codeInput;
    private Button button;
    private Context context;

    /**
     * Both values are in milliseconds, for example 60000 total with a tick every 1000.
     */
    public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void bind(Context context, EditText phoneInput, EditText codeInput, Button button) {
        this.context = context;
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.button = button;
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {
        // The timer starts before the views change; its ticks are delivered through the current
        // thread's looper, so onTick cannot run before this method returns.
        start();
        if (phoneInput != null) {
            phoneInput.setEnabled(false);
        }
        button.setEnabled(false);
        button.setTextColor(ContextCompat.getColor(context, R.color.acehand_colorAccent));
    }

    /**
     * 重置
     */
    public void reset() {
        // cancel() stops further onTick and onFinish calls, so a late tick cannot overwrite the
        // restored button text. Unlike onFinish, reset also clears the entered code.
        cancel();
        codeInput.setText("");
        if (phoneInput != null) {
            phoneInput.setEnabled(true);
        }
        button.setEnabled(true);
        button.setText(context.getResources().getString(R.string.acehand_retrieve_verify_code));
        button.setTextColor(ContextCompat.getColor(context, R.color.acehand_colorAccent));
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms left shows "59s".
        button.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        // Restores the same state as reset but keeps the entered code.
        if(phoneInput != null) {
            phoneInput.setEnabled(true);
        }
        button.setEnabled(true);
        button.setText(context.getString(R.string.acehand_retrieve_verify_code));
        button.setTextColor(ContextCompat.getColor(context, R.color.acehand_colorAccent));
    }
}
