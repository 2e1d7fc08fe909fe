/*
 * Callback contract: receives typed data, or an error text with a code.
 */
package com.dx.interfaces;

public interface IDataCallback<T> {
    public void onNewData(T data);

    public void onError(String strError, int code);
}
