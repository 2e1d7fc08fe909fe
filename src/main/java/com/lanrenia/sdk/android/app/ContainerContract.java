/*
 * Pairs ContainerFragment with ContainerPresenter: the view shows loading, opens the init, browser
 * or payment child, and finishes its activity when asked.
 */
package com.lanrenia.sdk.android.app;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface ContainerContract {

    interface View2 extends BaseView<ContainerPresenter> {
        /**
         * check whether the fragment is still attached
         */
        boolean isAttached();

        void setLoading(boolean state);


        void gotoInit(String scene);

        void gotoBrowser();

        void gotoPay();

        void finish();

    }

    interface Presenter extends BasePresenter {

    }
}
