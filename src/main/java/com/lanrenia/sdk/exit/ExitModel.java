/*
 * Fragment for the exit screen, driven by ExitPresenter, which calls setPresenter from its own
 * constructor. init caches the two buttons and onViewCreated wires them, so a click on either
 * button or a back press is passed to the presenter, which then closes the host activity through
 * close.
 */
package com.lanrenia.sdk.exit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.mvp.BaseView;

/**
 * 退出游戏页面：确定退出或取消
 */
public class ExitModel extends ChildFragment implements BaseView<ExitPresenter> {

    private ExitPresenter presenter;
    private Button exitButton;
    private Button cancelButton;

    public static ExitModel newInstance() {
        return new ExitModel();
    }

    @Override
    public void setPresenter(ExitPresenter presenter) {
        // checkNotNull throws NullPointerException on null, so a stored presenter is never null.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_exit;
    }

    @Override
    protected void init() {
        exitButton = (Button) findViewById(R.id.acehand_btn_operate);
        cancelButton = (Button) findViewById(R.id.acehand_btn_negative);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActivityTitle(R.string.acehand_title_exit);
        // These listeners rely on init having filled both button fields and on a presenter being
        // set before the first click.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.exit(mContext);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
    }

    public void close() {
        finishActivity();
    }

    @Override
    public boolean onBackPressed() {
        presenter.cancel();
        return true;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    public View createOptionsMenu() {
        return null;
    }
}
