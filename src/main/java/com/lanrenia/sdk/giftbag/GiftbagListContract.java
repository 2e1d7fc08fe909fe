/*
 * Contract for the gift-bag list screen: the presenter pushes loading state, toasts and filtered
 * lists into the view, checking isActive before each update.
 */
package com.lanrenia.sdk.giftbag;

import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

import java.util.List;

/**
 * 礼包列表Contract
 */
public interface GiftbagListContract {

  interface View2 extends BaseView<GiftbagListPresenter> {

    boolean isActive();

    void setLoading(boolean active);

    void showToast(String tip);

    void showGiftbags(List<GiftbagInfo> giftbags);

  }

  interface Presenter extends BasePresenter {
  }
}
