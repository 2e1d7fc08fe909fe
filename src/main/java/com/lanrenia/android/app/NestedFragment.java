/*
 * Hosts child fragments in one container of its child fragment manager, swapping them with fade
 * transitions. It counts the entries it pushed onto the back stack in its own field rather than
 * asking the manager. The hosting context must implement OnNestedFragmentListener and is told the
 * fragment is ready in onCreate and again on every onStart. Shown children get this fragment as
 * their listener, and title changes go to childFragment when that field is set.
 */
package com.lanrenia.android.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.util2.LogUtils;

public abstract class NestedFragment extends BaseFragment implements ChildFragment.ChildListener {

    protected OnNestedFragmentListener nestedListener;
    protected Bundle savedState;
    protected String fragmentTag;
    protected ChildFragment childFragment;
    private int backStackCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails fast here, so onCreate and onStart can call nestedListener without a
        // null check.
        if (context instanceof OnNestedFragmentListener) {
            nestedListener = (OnNestedFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNestedFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nestedListener.onNestedFragmentReady(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        nestedListener.onNestedFragmentReady(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(this);
    }

    @Override
    public void onTitleChanged(CharSequence title, int titleColor) {
        if (childFragment != null) {
            childFragment.onTitleChanged(title, titleColor);
        }
    }

    public interface OnNestedFragmentListener {
        void onNestedFragmentReady(NestedFragment fragment);
    }


    /**
     * 判断容器返回栈是否为空
     */
    protected boolean isBackStackEmpty() {
        // The count is the local counter, not the manager's entry count the log text names, so it
        // only matches when every push and pop goes through this class.
        int count = getBackStackCount();
        LogUtils.debug("ChildFragmentManager.getBackStackEntryCount:" + count);
        return count == 0;
    }

    protected int getBackStackCount() {
        return backStackCount;
    }

    protected void popChildBackStack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        backStackCount--;
        // A null name with flags 0 pops just the top entry, and executing pending work makes the
        // previous child visible before the keyboard is hidden.
        fragmentManager.popBackStack(null, 0);
        fragmentManager.executePendingTransactions();
        hideSoftInput();
    }

    protected void clearChildBackStack() {
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            backStackCount = 0;
            // A null name with the inclusive flag pops every entry, which matches resetting the
            // counter to zero.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.executePendingTransactions();
            hideSoftInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showChildFragment(ChildFragment fragment, String tag) {
        showChildFragment(fragment, tag, true);
    }

    protected void showChildFragment(ChildFragment fragment, String tag, boolean addToBack) {
        fragment.setChildListener(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.acehand_fragment_container, fragment, tag);
        // Only back-stacked replaces are counted: two pushes and then one replace without back
        // stack leave the count at 2.
        if (addToBack) {
            backStackCount++;
            transaction.addToBackStack(null);
        }
        commitTransaction(fragmentManager, transaction, addToBack);
    }

    private void commitTransaction(FragmentManager fragmentManager,
                                   FragmentTransaction transaction, boolean addToBack) {
        try {
            // From API 24, commitNow runs the transaction at once but rejects back-stack entries,
            // so back-stacked ones use commitAllowingStateLoss instead. Older versions use a plain
            // asynchronous commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (addToBack) {
                    transaction.commitAllowingStateLoss();
                } else {
                    transaction.commitNow();
                }
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideSoftInput();
    }
}
