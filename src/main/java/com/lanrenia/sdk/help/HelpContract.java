/*
 * Declares the view and presenter pair for the help screen: the view shows toasts, a loading
 * indicator and the customer-service details, and reports whether it is still attached.
 */
package com.lanrenia.sdk.help;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface HelpContract {

    interface View2 extends BaseView<HelpPresenter> {

        void showToast(String msg);

        void showServiceInfo(String qrcode_url, String callphone, String qq,
                             String qqgroup, String wechat, String service_hours);

        void setLoadingIndicator(boolean show);

        boolean isActive();
    }

    interface Presenter extends BasePresenter {

    }

}
