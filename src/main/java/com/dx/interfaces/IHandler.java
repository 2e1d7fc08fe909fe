/*
 * Single-method contract for receiving an Android Message, as a Handler would.
 */
package com.dx.interfaces;

import android.os.Message;

public interface IHandler {
    public void handleMessage(Message msg);
}
