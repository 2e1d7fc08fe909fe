package com.lanrenia.sdk.mvp;

/**
 * @Title: BasePresenter
 * @Package com.lanrenia.sdk.mvp
 */

public interface BasePresenter {
}
