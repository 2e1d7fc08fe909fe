/*
 * Base for fragments nested in a parent that needs to know when they are ready. A ChildListener
 * set from outside receives onChildReady with this fragment at onCreate, onStart and onResume.
 * That means once per stage when the fragment is first shown, and again on every later start and
 * resume.
 */
package com.lanrenia.android.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ChildFragment extends BaseFragment {

    protected ChildListener mChildListener;

    public ChildListener getChildListener() {
        return mChildListener;
    }

    public void setChildListener(ChildListener mChildListener) {
        this.mChildListener = mChildListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No call happens here if the listener is set only after onCreate; the listener then first
        // hears of the fragment at onStart.
        if (mChildListener != null) {
            mChildListener.onChildReady(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mChildListener != null) {
            mChildListener.onChildReady(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mChildListener != null) {
            mChildListener.onChildReady(this);
        }
    }

    /**
     * Provide a view for the Menu
     */
    public abstract View createOptionsMenu();

    public interface ChildListener {

        /**
         * Notify that you are ready
         *
         * @param fragment Current Fragment
         */
        void onChildReady(ChildFragment fragment);

        /**
         * Notifies the host of events
         */
        void onChildMessage(String... messages);
    }
}
