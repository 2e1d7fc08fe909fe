/*
 * Abstract base activity that hosts BaseFragment screens and receives their messages as a
 * FragmentInteractionListener. onCreate configures the activity from intent extras (theme,
 * orientation, cancel on outside touch, title and tags) and registers it with ActivityStack, which
 * onDestroy undoes. Fragments are swapped into the shared container with state loss allowed,
 * finishWithResult hides the keyboard and applies a fade transition, and a single loading dialog
 * is held in a DialogHostFragment guarded by a lock.
 */
package com.lanrenia.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.util2.ActivityStack;
import com.lanrenia.sdk.util2.DeviceInfo;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.widget.LoadingDialog;

public abstract class BaseFragmentActivity extends FragmentActivity implements BaseFragment.FragmentInteractionListener {

    protected Context activity;

    /**
     * Style resource id from KEY_THEME, or -1 when the extra is absent.
     */
    protected int theme;// 样式
    /**
     * From KEY_CANCELABLE, default true; it controls whether a touch outside the window finishes
     * the activity.
     */
    protected boolean cancelable;// 退出视图

    protected String fragmentTag;
    protected String childFragmentTag;
    protected String title;
    /**
     * The whole extras bundle of the starting intent, or null when it carried none.
     */
    protected Bundle extras;

    private DialogHostFragment loadingDialog;//Dialog载体

    private final Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme and orientation are applied before super.onCreate, because a theme set after the
        // window is created does not affect it.
        theme = getIntent().getIntExtra("KEY_THEME", -1);
        if (theme > 0) {
            setTheme(theme);
        }

        try {
            int orientation = getIntent().getIntExtra("KEY_ORIENTATION", -2);
            // -2 marks a missing extra; any other value, including -1 for an unspecified
            // orientation, is applied, and a failure to apply it is only printed.
            if (orientation > -2) {
                setRequestedOrientation(orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        activity = this;
        // Registered with ActivityStack here and unregistered in onDestroy, so the two calls
        // bracket the activity's life.
        ActivityStack.register(this, getClass());

        cancelable = getIntent().getBooleanExtra("KEY_CANCELABLE", true);

        // With cancelable true, a touch outside a windowed activity finishes it, and onTouchEvent
        // handles ACTION_OUTSIDE the same way.
        setFinishOnTouchOutside(cancelable);

        title = getIntent().getStringExtra("KEY_TITLE");
        fragmentTag = getIntent().getStringExtra("KEY_FRAGMENT_TAG");
        childFragmentTag = getIntent().getStringExtra("KEY_CHILD_FRAGMENT_TAG");

        extras = getIntent().getExtras();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() && cancelable) {
            // An outside touch ends the activity through finishCanceled, which reports RESULT_OK.
            finishCanceled();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected boolean isAlive() {
        // isDestroyed exists only from API 17, so older devices check only isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isFinishing() || isDestroyed()) {
                return false;
            }
        } else {
            if (isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public void finishCanceled() {
        finishWithResult(Activity.RESULT_OK, null);
    }

    /**
     * 退出
     */
    public void finishWithResult(int resultCode, Intent data) {
        // The result is set before finish so the caller receives it, and the keyboard is hidden
        // while the window still exists. The fade pair is applied right after finish.
        setResult(resultCode, data);
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view for its window token and a non-null manager; the mode set
        // afterwards keeps the keyboard hidden when focus returns.
        if (getCurrentFocus() != null && null != manager) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * fragment事物处理
     */
    private void commitTransaction(FragmentManager fm, FragmentTransaction trans) {
        // Both outcomes commit with state loss allowed, so a transaction after onSaveInstanceState
        // does not throw; the keyboard is hidden after every commit.
        if (DeviceInfo.isSupported()) {
            trans.commitAllowingStateLoss();
        } else {
            trans.commitAllowingStateLoss();
        }

        hideKeyboard();
    }

    /**
     * 获取BackStack数量
     */
    protected int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * 检查是否是最顶层的栈
     */
    protected boolean hasSingleBackStackEntry() {
        int count = getBackStackCount();
        LogUtils.debug("SupportFragmentManager.getBackStackEntryCount:" + count);
        // True only for exactly one entry; zero entries return false.
        if (count == 1) {
            return true;
        } else {
            return false;
        }
    }

    protected void popBackStack() {
        // Pops only the top entry, then hides the keyboard.
        getSupportFragmentManager().popBackStack(null, 0);

        hideKeyboard();
    }

    /**
     * 展示Fragment
     */
    protected void showFragment(BaseFragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        Fragment f = fm.findFragmentByTag(tag);

        // An existing fragment with the same tag is hidden and removed in the same transaction
        // that adds the new one, so the tag stays unique in the container.
        if (f != null) {
            trans.hide(f);
            trans.remove(f);
        }

        trans.add(R.id.acehand_fragment_container, fragment, tag);
        trans.show(fragment);

        if (addToBackStack) {
            // With a null name, a later popBackStack undoes this whole transaction and restores
            // any fragment removed above.
            trans.addToBackStack(null);
        }

        commitTransaction(fm, trans);
    }

    /**
     * 加载中
     */
    protected final void showLoading(String msg) {
        showLoadingDialog(msg, null, true);
    }

    protected final void showLoadingDialog(String msg, DialogInterface.OnCancelListener onCancelListener, boolean outsideCancelable) {
        // Any previous loading host is dismissed first under the same reentrant lock, so only one
        // is tracked.
        synchronized (lock) {

            dismissLoadingDialog();

            final LoadingDialog dialog = new LoadingDialog(activity);
            dialog.setMessage(msg);
            dialog.setOnCancelListener(onCancelListener);
            // Cancelable is set on the dialog here and again through the host's setCancelable,
            // which forwards it to the dialog.
            dialog.setCancelable(outsideCancelable);

            loadingDialog = new DialogHostFragment();
            loadingDialog.setDialog(dialog);
            loadingDialog.setCancelable(outsideCancelable);

            loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
        }
    }

    /**
     * 取消加载
     */
    public final void dismissLoadingDialog() {
        synchronized (lock) {
            try {
                // If dismiss throws, the error is printed and the field keeps its old host.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }
}
