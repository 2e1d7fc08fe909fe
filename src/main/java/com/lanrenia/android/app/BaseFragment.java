/*
 * Abstract base for support fragments that live inside a BaseFragmentActivity and talk to it
 * through FragmentInteractionListener. onAttach stores the host as context, listener and activity,
 * and onCreateView inflates the subclass layout once and then calls init; the root view is kept
 * across view recreation. Around that it adds analytics calls on resume and pause, fade
 * transitions on navigation, toast and soft keyboard helpers, and runtime permission checks. It
 * also manages two dialog slots, a loading dialog and a general one, each shown through a
 * DialogHostFragment in the child fragment manager and guarded by one shared lock.
 */
package com.lanrenia.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.o.AnalyticsManager;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    protected static final String TITLE = "KEY_FRAGMENT_TITLE";
    /**
     * Static, so every fragment of this class shares it: the time of the last click accepted by
     * isFastDoubleClick, in milliseconds since the epoch, and zero until the first call.
     */
    private static long lastClickTime;
    /**
     * Inflated once and then reused: onCreateView only inflates while this is null, and
     * onDestroyView detaches it from its parent so it can be returned again.
     */
    protected View mRootView;

    protected BaseFragmentActivity mActivity;

    protected FragmentInteractionListener mListener;

    protected String mTitle;

    protected Context mContext;

    /**
     * The most recent host created by showDialogFragment; removeDialogFragment dismisses only this
     * one.
     */
    protected DialogHostFragment mDialogFragment;

    /**
     * The current loading dialog host, or null when none is showing; it is replaced by showLoading
     * and cleared by removeLoading, always while holding mLock.
     */
    private DialogHostFragment mLoadingDialog;//Dialog载体
    private final Object mLock = new Object();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the listener, or attaching fails with a RuntimeException; it
        // must also be a BaseFragmentActivity, or the cast below throws ClassCastException.
        if (context instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        mContext = context;
        mActivity = (BaseFragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu of its host.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        // init runs on every onCreateView, including when the cached root view is reused, so
        // subclasses must tolerate repeated calls on the same views.
        init();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to AnalyticsManager under the host activity's title, or under an
        // empty string when the title is null.
        AnalyticsManager.getInstance().bindContext(mActivity, getActivityTitle());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Counterpart to the resume call, using the same title lookup.
        AnalyticsManager.getInstance().attachContext(mActivity, getActivityTitle());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // After the framework tears down the view, the cached root is removed from its parent
        // container, so that reusing it in the next onCreateView does not hit a view that already
        // has a parent.
        super.onDestroyView();
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the host reference so a detached fragment no longer delivers messages to it.
        mListener = null;
    }

    /**
     * 读取资源
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 初始化
     */
    protected abstract void init();

    /**
     * Looks up a view inside the cached root; it returns null before the first onCreateView.
     */
    protected View findViewById(int id) {
        if (getContentView() != null) {
            return getContentView().findViewById(id);
        } else {
            return null;
        }
    }

    protected View getContentView() {
        return mRootView;
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    protected String getActivityTitle() {
        // Never returns null: a missing title becomes an empty string.
        return mActivity.getTitle() == null ? "" : mActivity.getTitle().toString();
    }


    /**
     * 设置Activity Title
     *
     * @param titleId 标题ID
     */
    protected void setActivityTitle(@NonNull int titleId) {
        mActivity.setTitle(titleId);
    }

    /**
     * 设置Activity Title
     *
     * @param title 标题
     */
    protected void setActivityTitle(String title) {
        mActivity.setTitle(title);
    }

    @ColorInt
    protected int getColor(@NonNull int colorId) {
        return ContextCompat.getColor(mContext, colorId);
    }

    /**
     * 处理返回事件
     */
    public abstract boolean onBackPressed();

    public abstract void onTitleChanged(CharSequence title, int color);

    /**
     * 是否需要登录
     */
    public boolean isNeedLogin() {
        return false;
    }

    public interface FragmentInteractionListener {
        /**
         * 接收消息
         */
        void onMessage(String... messages);
    }

    /**
     * 跳转到其他页面
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // The fade pair is applied right after starting, because overridePendingTransition affects
        // the transition just requested.
        mActivity.overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        mActivity.overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    /**
     * 退出页面
     */
    public final void finishActivity() {
        finishActivity(Activity.RESULT_OK, null);
    }

    public void finishActivity(int resultCode) {
        finishActivity(resultCode, null);
    }

    /**
     * 退出
     */
    public void finishActivity(int resultCode, Intent data) {
        // Does nothing before attach; otherwise the host sets the result, hides the keyboard and
        // finishes with the fade transition.
        if (mActivity != null) {
            mActivity.finishWithResult(resultCode, data);
        }
    }


    public String getTextWrapper(String value, String display) {
        // Example: a value that is null or empty returns display, while a value of a single space
        // is returned as is, because nothing is trimmed here.
        return value == null || value.isEmpty() ? display : value;
    }

    public String getTextWrapper(int value, int display) {
        // Both ids are resolved to strings first, so an empty resource string for value falls back
        // to the display string.
        return getTextWrapper(getString(value), getString(display));
    }

    public String getTrimText(EditText input) {
        return getTrimText(input, "");
    }

    public String getTrimText(EditText input, String DefaultValue) {
        // A null input yields an empty string, not DefaultValue.
        if (input == null) {
            return "";
        }

        String tTrimText = input.getText().toString().trim();

        // Example: "  ab " gives "ab", while "   " trims to empty and yields DefaultValue.
        return TextUtils.isEmpty(tTrimText) ? DefaultValue : tTrimText;
    }

    /**
     * 显示提示信息
     */
    public void showTipToast(@StringRes int resId) {
        showTipToast(mContext.getString(resId));
    }

    /**
     * 显示提示信息
     *
     * @param content 内容
     */
    public void showTipToast(String content) {
        View layout = mActivity.getLayoutInflater().inflate(R.layout.acehand_toast_tips, null);
        TextView title = (TextView) layout.findViewById(R.id.acehand_toast_tips_title);
        // The tip layout's title is always blanked, so only the message shows.
        title.setText("");
        TextView msg = (TextView) layout.findViewById(R.id.acehand_toast_tips_msg);
        msg.setText(content);

        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        // The toast is handed to ToastUtils with 2000 ms rather than shown directly; the success
        // variant passes 3000 ms.
        ToastUtils.showForDuration(mContext, toast, 2000);
    }

    /**
     * 显示成功信息
     *
     * @param title 标题
     * @param resId 内容资源ID
     */
    public void showSuccessToast(String title, @StringRes int resId) {
        showSuccessToast(title, mContext.getString(resId));
    }

    /**
     * 显示提示信息
     *
     * @param title   标题
     * @param content 内容
     */
    public void showSuccessToast(String title, String content) {
        View layout = mActivity.getLayoutInflater().inflate(R.layout.acehand_toast_success, null);
        TextView tvTitle = (TextView) layout.findViewById(R.id.acehand_toast_success_title);
        tvTitle.setText(title);
        TextView msg = (TextView) layout.findViewById(R.id.acehand_toast_success_msg);
        msg.setText(content);

        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        ToastUtils.showForDuration(mContext, toast, 3000);
    }

    /**
     * 显示进度条
     *
     * @param message 显示文字
     */
    protected final void showLoading(String message) {
        showLoading(message, null, true);
    }

    /**
     * 显示进度条
     *
     * @param message        显示文字
     * @param cancelListener 取消监听器
     */
    protected final void showLoading(String message, DialogInterface.OnCancelListener cancelListener) {
        showLoading(message, cancelListener, true);
    }

    /**
     * <p>显示进度条</p>
     *
     * @param message  显示文字
     * @param listener 取消监听器
     * @param cancel   点外部是否可以取消
     */
    protected final void showLoading(String message, DialogInterface.OnCancelListener listener, boolean cancel) {

        // Before attach there is no host activity, so nothing is shown.
        if (mActivity == null) {
            return;
        }

        // removeLoading is called while mLock is already held; Java monitors are reentrant, so it
        // takes the same lock again without blocking. As a result at most one loading host is
        // tracked at a time.
        synchronized (mLock) {

            //显示加载框前，先关闭
            removeLoading();

            LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.setMessage(message);
            dialog.setOnCancelListener(listener);

            mLoadingDialog = new DialogHostFragment();
            mLoadingDialog.setDialog(dialog);
            // The listener also goes to the host, whose onCancel forwards cancellation to it.
            mLoadingDialog.setCancelListener(listener);
            // setCancelable on the host also sets it on the wrapped dialog, so setDialog must come
            // before it.
            mLoadingDialog.setCancelable(cancel);

            // Shown through the child fragment manager, so the dialog is tied to this fragment
            // rather than directly to the activity.
            mLoadingDialog.show(getChildFragmentManager(), "LoadingDialog");
        }
    }

    /**
     * 关闭进度条
     */
    public final void removeLoading() {

        if (mActivity == null) {
            return;
        }

        synchronized (mLock) {
            try {
                // Dismissing and clearing inside the lock stops a concurrent showLoading from
                // seeing a half-cleared field; any throwable from dismiss is printed and
                // swallowed, and the field then keeps its old host.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * 显示DialogFragment
     */
    protected final DialogHostFragment showDialogFragment(Dialog dialog, String tag) {
        return showDialogFragment(dialog, tag, true, null);
    }

    /**
     * 显示DialogFragment
     *
     * @param dialog         DialogFragment包含的Dialog元素
     * @param tag            DialogFragment的tag，相同tag无需重复创建
     * @param cancelable     点外部是否可以取消：true可以取消、false不能取消
     */
    protected final DialogHostFragment showDialogFragment(Dialog dialog, String tag, boolean cancelable) {
        return showDialogFragment(dialog, tag, cancelable, null);
    }

    protected final DialogHostFragment showDialogFragment(Dialog dialog, String tag, DialogInterface.OnCancelListener cancelListener) {
        return showDialogFragment(dialog, tag, true, cancelListener);
    }

    /**
     * 显示DialogFragment
     *
     * @param dialog         DialogFragment包含的Dialog元素
     * @param tag            DialogFragment的tag，相同tag无需重复创建
     * @param cancelListener onCancel取消事件
     */
    protected final DialogHostFragment showDialogFragment(Dialog dialog, String tag, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        // A fragment already registered under the same tag is removed in the same transaction that
        // adds the new host, so at most one host per tag remains after commit.
        Fragment oldFragment = getChildFragmentManager().findFragmentByTag(tag);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if (oldFragment != null) {
            trans.remove(oldFragment);
        }

        // mDialogFragment is overwritten unconditionally, so a host shown earlier under another
        // tag can no longer be reached through removeDialogFragment.
        mDialogFragment = new DialogHostFragment();
        mDialogFragment.setDialog(dialog);
        mDialogFragment.setCancelable(cancelable);
        mDialogFragment.setCancelListener(cancelListener);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.add(mDialogFragment, tag);
        // The commit allows state loss, so calling this after the state is saved does not throw,
        // though the change can be lost if that state is restored.
        trans.commitAllowingStateLoss();
        return mDialogFragment;
    }

    /**
     * 删除DialogFragment
     */
    public final void removeDialogFragment() {

        if (mActivity == null) {
            return;
        }

        synchronized (mLock) {
            try {
                // Same pattern as removeLoading: only the latest host is dismissed and cleared,
                // under mLock, and failures are printed.
                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                    mDialogFragment = null;
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * <p>隐藏键盘</p>
     */
    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, so it is only attempted when some view has focus; the soft
        // input mode set below keeps the keyboard hidden when the window next gains focus.
        if (mActivity.getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * 显示键盘
     *
     * @param resId 光标UIEdit
     */
    public void showSoftInput(int resId) {
        InputMethodManager inputMan = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        // findViewById returns null if the root view is not yet inflated or the id is absent from
        // it.
        inputMan.showSoftInput(findViewById(resId), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 键盘显示/隐藏的切换
     */
    public void toggleSoftInput() {
        InputMethodManager inputMan = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        inputMan.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 是否点击太快
     */
    protected static boolean isFastDoubleClick() {
        // Example: a click accepted at 1000 ms and another at 1300 ms give timeD 300, which
        // returns true without updating lastClickTime. A third click at 1600 ms then measures 600
        // from 1000 and is accepted. A clock that moved backward gives a timeD of zero or less,
        // which is accepted too.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (0 < timeD && timeD < 500) {
            return true;
        }

        lastClickTime = time;
        return false;
    }

    /**
     * 用指定的Fragment替换自己
     */
    protected void replaceSelf(Fragment newFragment, String tag) {
        // Uses the fragment manager this fragment belongs to and replaces whatever is in the
        // shared container view; plain commit throws if it is called after the state is saved.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.replace(R.id.acehand_fragment_container, newFragment, tag);
        trans.commit();

        hideSoftInput();
    }

    /**
     * 将自身出栈
     */
    protected void popSelf() {
        // A null name with flags 0 pops only the top back stack entry, whatever fragment it holds.
        getFragmentManager().popBackStack(null, 0);

        hideSoftInput();
    }

    /**
     * 检测是否有拨打电话权限
     */
    protected boolean checkPhoneCallsPermissions() {
        // For Android < Android M, we assume the permissions as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // True only when both phone permissions are already granted.
        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // The hint toast depends only on the rationale state of READ_PHONE_STATE; the request
        // below is made either way.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            ToastUtils.show(mContext, getString(R.string.acehand_please_grant_the_permission));
        }

        // A false result means a request is now pending; the outcome arrives later through
        // onRequestPermissionsResult with request code 3.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 3);
        return false;
    }

    /**
     * 检测是否有定位权限
     *
     * @return true:success
     */
    protected boolean checkLocationPermissions() {
        // For Android < Android M, we assume the permissions as granted.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }

        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ToastUtils.show(mContext, getString(R.string.acehand_please_grant_the_permission));
        }

        // Request code 4 identifies this result in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
        return false;
    }

    /**
     * 检测是否有写入存储卡权限
     *
     * @return true:success
     */
    protected boolean checkStoragePermissions(int requestCode) {
        // For Android < Android M, we assume the permissions as granted.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return true;
        }

        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.showStringRes(mContext, R.string.acehand_please_grant_the_permission);
        }

        // Here the caller chooses the request code that comes back in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
