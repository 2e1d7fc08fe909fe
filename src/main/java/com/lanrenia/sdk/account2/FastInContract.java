/*
 * Contract between the fast-in screen and FastInPresenter: the view offers loading, errors, a
 * screenshot dialog and two result callbacks, while the presenter side adds nothing.
 */
package com.lanrenia.sdk.account2;

import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface FastInContract {

  interface View2 extends BaseView<FastInPresenter> {
    void setLoading(boolean active);

    void showError(String error);

    boolean isActive();

    void showScreenshotDialog();

    void onFastInSuccess();

    void navigateToCateopt();
  }

  interface Presenter extends BasePresenter {

  }
}
