/*
 * Declares the callbacks a registration view offers to RegisterPresenterImpl, covering loading,
 * tips, completion and a code countdown, together with an empty presenter contract.
 */
package com.lanrenia.sdk.account2;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface PasswordContract {

    interface PasswordViewContract extends BaseView<RegisterPresenterImpl> {

        void setLoading(boolean loading);

        boolean isActive();

        void showTip(String tip);

        void showAfterRegister();

        void startCountDown();
    }

    interface PasswordPresenterContract extends BasePresenter {


    }

}
