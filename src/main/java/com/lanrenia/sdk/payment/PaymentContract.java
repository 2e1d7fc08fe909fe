/*
 * Declares the view and presenter pair for one purchase: the view exposes each billing step
 * (setup, purchase, consume, remedy) for the presenter to trigger, plus loading, toast and
 * final-result reporting.
 */
package com.lanrenia.sdk.payment;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PaymentContract {

    interface View2 extends BaseView<PaymentPresenter> {

        void setupBilling();

        void launchPurchase();

        void consumePurchase();

        void remedyPurchase();

        void showToast(String msg);

        void showResult(int status, String msg);

        void setLoadingIndicator(boolean show);

        boolean isActive();
    }

    interface Presenter extends BasePresenter {

    }

}
