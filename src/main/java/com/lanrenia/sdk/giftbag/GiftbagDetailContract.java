/*
 * Pairs the gift-bag detail screen with its presenter: the view exposes the loading, toast,
 * liveness and display hooks that the presenter's callbacks drive.
 */
package com.lanrenia.sdk.giftbag;

import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

public interface GiftbagDetailContract {

  interface View2 extends BaseView<GiftbagDetailPresenter> {

    void setLoading(boolean active);

    void showToast(String message);

    boolean isActive();

    void showGiftbag(GiftbagInfo info);
  }

  interface Presenter extends BasePresenter {
  }
}
