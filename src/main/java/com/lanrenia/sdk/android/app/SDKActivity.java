/*
 * Hosts every SDK page inside one activity: fragmentTag selects either a CenterFragment or a
 * ContainerFragment, each created with its presenter, and childFragmentTag and extras tell that
 * fragment which child page to show. The hosting fragment registers itself through
 * onNestedFragmentReady, and from then on child messages, back presses and activity results are
 * forwarded to it.
 */
package com.lanrenia.sdk.android.app;

import android.content.Intent;
import android.os.Bundle;

import com.lanrenia.android.app.BaseFragmentActivity;
import com.lanrenia.android.app.NestedFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.bootstrap.ComponentProvider;

/**
 * SDK的所有页面都在这个Activity里打开：CenterFragment 或 FullScreenFragment 承载子页面
 */
public class SDKActivity extends BaseFragmentActivity implements NestedFragment.OnNestedFragmentListener {

    private NestedFragment nestedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acehand_fragment_empty);
        // Gives the hosting fragments a non-null Bundle even when the launch carried no extras.
        if (extras == null) {
            extras = new Bundle();
        }

        // Any other tag leaves the activity showing only the empty layout, with no fragment.
        if ("CenterFragment".equals(fragmentTag)) {
            CenterFragment fragment = CenterFragment.newInstance(title, childFragmentTag, extras);
            // The presenter is created with the fragment as its view and is not kept in a field
            // here.
            new CenterPresenter(ComponentProvider.getUserRepo(this), ComponentProvider.getStatusRepo(this), fragment);
            showFragment(fragment, fragmentTag, false);
        } else if ("FullScreenFragment".equals(fragmentTag)) {
            ContainerFragment fragment = ContainerFragment.newInstance(title, childFragmentTag, extras);
            new ContainerPresenter(ComponentProvider.getUserRepo(this), ComponentProvider.getAppRepo(this), fragment);
            showFragment(fragment, fragmentTag, false);
        }
    }

    @Override
    public void onNestedFragmentReady(NestedFragment fragment) {
        nestedFragment = fragment;
    }

    /**
     * 子页面的消息交给承载它的Fragment
     */
    @Override
    public void onMessage(String... messages) {
        // Messages sent before a host fragment has registered are dropped.
        if (nestedFragment != null) {
            nestedFragment.onChildMessage(messages);
        }
    }

    @Override
    public void onBackPressed() {
        // The host fragment gets the first chance; the activity handles back itself only when no
        // host is registered or the host returns false.
        if (nestedFragment == null || !nestedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 支付(10001)等由Activity收到的结果交给承载的Fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the registered host only; without one they stop at the activity.
        if (nestedFragment != null) {
            nestedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
