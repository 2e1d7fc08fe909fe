package com.lanrenia.sdk.mvp;

/**
 * @Title: BaseView
 * @Package com.lanrenia.sdk.mvp
 */

public interface BaseView <T extends BasePresenter>{

    //每个view都要设置自己的Presenter
    void setPresenter(T presenter);
}
