/*
 * Defines the contract between the account-activation screen and its presenter. The view side
 * offers loading and error display, an attachment check, a code countdown, the current-account
 * line and two ways of leaving. The presenter side adds nothing beyond BasePresenter.
 */
package com.lanrenia.sdk.account3;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface ActiveContract {

    interface View2 extends BaseView<ActivePresenter>{

        /**
         * 显示错误信息
         */
        void showError(String errorMsg);

        /**
         * 加载中的视图显示和隐藏
         * @param loading true显示loading,false隐藏loading
         */
        void setLoading(boolean loading);


        /**
         * 判断Fragment是否已经依附在Activity上（在主线程执行）
         * @return Fragment是否已经依附在Activity上
         */
        boolean isActive();

        /**
         * 开始倒计时
         */
        void startCountDown();

        /**
         * 显示当前游客账号
         */
        void showCurrentAccount(String account);

        /**
         * 关闭界面
         */
        void closeView();

        /**
         * Ends the whole host activity, whereas closeView leaves it and removes only the screen.
         */
        void finishScreen();
    }

    interface Presenter extends BasePresenter{


    }
}
