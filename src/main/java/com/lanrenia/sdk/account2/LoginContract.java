/*
 * Lists the callbacks the login-method selection page offers its SplashPresenter: loading and
 * tips, button visibility, hiding three hints, the marquee, a screenshot dialog, and moving on to
 * the post-login page. Presenter adds nothing to BasePresenter.
 */
package com.lanrenia.sdk.account2;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * 登录方式选择页
 */
public interface LoginContract {

    interface View2 extends BaseView<SplashPresenter> {

        void setLoading(boolean active);

        boolean isActive();

        void showTip(String message);

        void setButtonVisibility(int trial, int uname, int oauth, int fb, int gg);

        void hideHintsOne();

        void hideHintsTwo();

        void hideHintsThree();

        void showMarquee(String content);

        void showScreenshotDialog();

        void navigateToAfterIn();
    }

    interface Presenter extends BasePresenter {
    }
}
