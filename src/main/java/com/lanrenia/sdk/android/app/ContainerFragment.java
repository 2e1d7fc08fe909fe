/*
 * Hosts a screen with an otherwise empty layout whose job is to route to one child:
 * initialization, the in-app browser, or payment. onViewCreated hands the tag from the arguments
 * to the bound ContainerPresenter, whose dispatch calls back one of the goto methods. Each goto
 * method sends a message that onChildMessage turns into a child fragment. For ActiveFragment it
 * instead starts a separate SDKActivity for a result. Back presses go to the child first, then pop
 * the child stack, and finish the activity once nothing is left.
 */
package com.lanrenia.sdk.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrenia.android.app.ChildFragment;
import com.lanrenia.android.app.NestedFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.android.app.init.InitFragment;
import com.lanrenia.sdk.android.app.init.InitPresenter;
import com.lanrenia.sdk.android.app.web.BrowserFragment;
import com.lanrenia.sdk.bootstrap.ComponentProvider;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.mvp.BasePresenter;
import com.lanrenia.sdk.payment.PaymentFragment;
import com.lanrenia.sdk.payment.PaymentPresenter;
import com.lanrenia.sdk.util2.LogUtils;

public class ContainerFragment extends NestedFragment implements ContainerContract.View2 {
    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_empty;
    }

    /**
     * Bound through setPresenter; onViewCreated and onActivityResult use it without null checks.
     */
    private ContainerPresenter presenter;

    @Override
    public void setPresenter(ContainerPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * The caller's bundle is written into and becomes the arguments, so keys placed in it, such as
     * ARG_HOME_URL or ARG_ORDERINFO, are read later from savedState.
     */
    public static ContainerFragment newInstance(String title, String fragmentTag, Bundle savedState) {
        ContainerFragment fragment = new ContainerFragment();
        savedState.putString(TITLE, title);
        savedState.putString("KEY_FRAGMENT_TAG", fragmentTag);
        fragment.setArguments(savedState);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            fragmentTag = getArguments().getString("KEY_FRAGMENT_TAG");
            savedState = getArguments();
        }
    }

    @Override
    protected void init() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            setActivityTitle(mTitle);

            // destination must be set before dispatch(), which reads it. A missing presenter shows
            // up as a caught NullPointerException, and no child is shown.
            presenter.destination = fragmentTag;
            presenter.dispatch();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the back action for the child fragments and finishes the
     * activity when no child is left.
     *
     * @return true, the back action is always consumed here
     */
    @Override
    public boolean onBackPressed() {
        if (childFragment != null && childFragment.onBackPressed()) {
        } else {
            // Unlike CenterFragment, an empty stack closes the activity here.
            if (isBackStackEmpty()) {
                finishActivity();
                LogUtils.debug("finishActivity");
            } else {
                popChildBackStack();
                LogUtils.debug("popChildFragment");
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 is the activation activity; the presenter finishes this screen when that
        // activity was cancelled.
        presenter.onResult(requestCode, resultCode);
        if (childFragment != null) {
            childFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves the reference of the newly added child fragment.
     */
    @Override
    public void onChildReady(ChildFragment childFragment) {
        // Only the reference is kept; back and result handling use it.
        this.childFragment = childFragment;
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void setLoading(boolean visibility) {
        if (visibility) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            removeLoading();
        }
    }

    @Override
    public void gotoInit(String inScene) {
        mListener.onMessage("InitFragment", "0", inScene);
    }

    @Override
    public void gotoBrowser() {
        String homeUrl = savedState.getString("ARG_HOME_URL");
        String isShowTopBar = savedState.getString("ARG_ISSHOWTOPBAR");
        String isShowBomBar = savedState.getString("ARG_ISSHOWBOMBAR");
        // Argument order matters: onChildMessage passes args[2..5] to BrowserFragment.newInstance
        // in this order.
        mListener.onMessage("BrowserFragment", "0", mTitle, homeUrl, isShowTopBar, isShowBomBar);
    }

    @Override
    public void gotoPay() {
        mListener.onMessage("PayFragment", "0");
    }

    @Override
    public void finish() {
        finishActivity();
    }

    public void bindPresenter(ContainerPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }


    @Override
    public void onChildMessage(String... args) {
        fragmentTag = args[0];
        if ("BrowserFragment".equals(fragmentTag)) {
            // "1".endsWith(args[1]) is true for "1" or an empty string, and the goto methods here
            // send "0".
            showChildFragment(BrowserFragment.newInstance(args[2], args[3], args[4], args[5]), fragmentTag, "1".endsWith(args[1]));
        } else if ("InitFragment".equals(fragmentTag)) {
            // args[2] is the scene: SCENE_NORMAL for InitFragment and SCENE_CHECKUP for
            // DESTINATION_UPGRADE.
            InitFragment fragment = InitFragment.newInstance(args[2]);
            new InitPresenter(ComponentProvider.getAppRepo(getApplicationContext()),
                    ComponentProvider.getStatusRepo(getApplicationContext()),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        } else if ("ActiveFragment".equals(fragmentTag)) {
            // Opens the activation screen in a new SDKActivity hosting CenterFragment with the
            // SCENE_GUIDE scene. It uses request code 1002 so that onActivityResult can pass the
            // outcome to the presenter.
            Intent intent = new Intent(mContext, SDKActivity.class);
            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_TITLE", mContext.getString(R.string.acehand_title_active));
            intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "ActiveFragment");
            Bundle bundle = new Bundle();
            bundle.putString("ARG_SCENETAG", "SCENE_GUIDE");
            intent.putExtras(bundle);
            // a context that is not an Activity needs a new task to start the activity
            if (!(mContext instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivityForResult(intent, 1002);
        } else if ("PayFragment".equals(fragmentTag)) {
            // Order and role info come as parcelables from the arguments bundle, and a missing key
            // passes null to the factory.
            PaymentFragment fragment = PaymentFragment.newInstance((OrderInfo) savedState.getParcelable("ARG_ORDERINFO"),
                    (GameRoleInfo) savedState.getParcelable("ARG_GAMEROLEINFO"));
            new PaymentPresenter(ComponentProvider.getUserRepo(mContext),
                    ComponentProvider.getAppRepo(getApplicationContext()),
                    fragment);
            showChildFragment(fragment, fragmentTag, "1".endsWith(args[1]));
        }
    }
}
