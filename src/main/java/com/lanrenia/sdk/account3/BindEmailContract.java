/*
 * Defines the contract between the bind-email screen and its presenter. The view side offers
 * loading and error display, an attachment check and a code countdown. It also has one method per
 * form state: bind, current email, change, verify old email and new email, and the presenter
 * switches between them as the flow moves on.
 */
package com.lanrenia.sdk.account3;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface BindEmailContract {

    interface View2 extends BaseView<BindEmailPresenter>{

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
         * 显示绑定邮箱表单
         */
        void showBindEmailForm();

        /**
         * 显示当前邮箱信息
         * @param email　邮箱
         */
        void showCurrentEmail(String email);

        /**
         * 显示更该邮箱界面
         */
        void showChangeEmailForm();

        /**
         * 显示验证旧邮箱表单
         */
        void showVerifyOldEmailForm();

        /**
         * 显示新的邮箱绑定表单
         */
        void showNewEmailForm();

        /**
         * 重置计时器，开始计时
         */
        void startCountDown();

        /**
         * Ends the whole host activity rather than switching to another form.
         */
        void finishScreen();
    }

    interface Presenter extends BasePresenter{
    }
}
