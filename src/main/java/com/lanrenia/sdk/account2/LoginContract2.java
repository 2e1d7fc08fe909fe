/*
 * Pairs the login view's callbacks with an empty presenter contract. The view is bound to
 * LoginPresenter, which drives it through loading, tips, the dropdown toggle and the saved-account
 * list.
 */
package com.lanrenia.sdk.account2;

import android.content.Context;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

import java.util.List;

public interface LoginContract2 {

    interface LoginViewContract extends BaseView<LoginPresenter> {

        void setLoading(boolean show);

        void showTip(String tip);

        void showAfterLogin();

        boolean isActive();

        Context getContext();

        /**
         * Takes a View visibility constant; the presenter passes VISIBLE or GONE depending on
         * whether any saved accounts remain.
         */
        void setDropdownVisibility(int visibility);

        void showAccounts(List<UserInfo> accounts);
    }

    interface LoginPresenterContract extends BasePresenter {

    }


}
