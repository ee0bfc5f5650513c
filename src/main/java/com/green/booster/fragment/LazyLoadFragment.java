/*
 * Fragment base that delays loading until its view exists and its user-visible hint is true. It
 * then calls lazyLoad at most once per instance. onCreateView and setUserVisibleHint both call
 * tryLoad, because the pager can set the hint before or after the view is built.
 */
package com.green.booster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载：页面已创建且对用户可见时才调用一次 lazyLoad
 */
public abstract class LazyLoadFragment extends Fragment {
    private boolean isPrepared = false;
    /**
     * Never reset, so building the view again on the same instance does not trigger a second load.
     */
    private boolean isLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setContentView must return a layout resource id; initViews receives the inflated view
        // before any load can run.
        View view = inflater.inflate(setContentView(), container, false);
        initViews(view);
        isPrepared = true;
        tryLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoad();
    }

    private void tryLoad() {
        if (isPrepared && getUserVisibleHint() && !isLoaded) {
            isLoaded = true;
            lazyLoad();
        }
    }

    protected abstract int setContentView();

    protected abstract void initViews(View view);

    protected abstract void lazyLoad();
}
