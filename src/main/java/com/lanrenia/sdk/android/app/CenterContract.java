/*
 * Contract for the user center page. View2 reports attachment, shows loading and toasts, and
 * offers one navigation method per destination, such as login, personal center, email binding or
 * help. Presenter adds nothing to BasePresenter.
 */
package com.lanrenia.sdk.android.app;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface CenterContract {

    interface View2 extends BaseView<BasePresenter> {
        /**
         * check whether the fragment is still attached
         */
        boolean isAttached();

        void setLoading(boolean state);

        void showToast(String message);

        void gotoCategory();

        void gotoFastIn();

        void gotoLogin();

        void gotoPersonal();

        void gotoExit();

        void gotoActive();

        void gotoBindEmail();

        void gotoChangePwd();

        void gotoGiftbag();

        void gotoHelp();
    }

    interface Presenter extends BasePresenter {
    }
}
