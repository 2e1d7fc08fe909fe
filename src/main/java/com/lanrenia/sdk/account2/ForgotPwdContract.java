/*
 * Contract for the forgot-password screen, driven by AccountLoginPresenter: the view offers
 * loading and error display, the account and reset steps, a code countdown and a reset-success
 * callback.
 */
package com.lanrenia.sdk.account2;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface ForgotPwdContract {
    interface View2 extends BaseView<AccountLoginPresenter> {

        void setLoading(boolean active);

        void showError(String errorMessage);

        boolean isActive();

        void showAccountStep();

        void showResetStep();

        void startCountDown();

        void onResetSuccess();
    }

    interface Presenter extends BasePresenter {

    }
}
