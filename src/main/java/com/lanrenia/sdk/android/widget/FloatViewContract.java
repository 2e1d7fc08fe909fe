/*
 * Pairs the floating ball view and presenter: View2 lists what FloatPresenter calls on FloatView,
 * and Presenter adds nothing to BasePresenter.
 */
package com.lanrenia.sdk.android.widget;

import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.mvp.BaseView;

import java.util.List;

/**
 * 悬浮球MVP
 */
public interface FloatViewContract {

    interface View2 extends BaseView<FloatPresenter> {

        void showTips(String message);

        void setNavigationItems(List<NavigationInfo> infos);

        boolean isViewVisible();

        void setLoadingIndicator(boolean active);

    }

    interface Presenter extends BasePresenter {

    }
}
