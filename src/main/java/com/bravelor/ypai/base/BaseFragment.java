package com.bravelor.ypai.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 惰性加载的Fragment基类
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    /**
     * loaded records whether onUserVisible(true) was the last call, so onUserVisible(false) fires
     * only after a matching true. firstLoad limits lazyLoad to once per creation.
     */
    private boolean loaded;
    private View rootView;
    private boolean firstLoad;
    private boolean keepView;

    /**
     * 懒加载执行方法
     */
    protected void lazyLoad() {

    }

    /**
     * 可见状态变化时回调
     */
    protected void onUserVisible(boolean visible) {
    }

    /**
     * This runs in both onCreate and onDestroy, so a reused instance starts over and lazyLoad can
     * run again.
     */
    private void resetState() {
        firstLoad = true;
        loaded = false;
        rootView = null;
        keepView = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view the fragment gets is kept in its place; no view, no visibility callbacks.
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view is kept until it is destroyed. lazyLoad runs once per creation.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (firstLoad) {
                    lazyLoad();
                    firstLoad = false;
                }
                onUserVisible(true);
                loaded = true;
            }
        }
        // keepView is always true after resetState, so the superclass receives the kept view.
        super.onViewCreated(keepView ? rootView : view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are ignored. onViewCreated checks the hint
        // itself.
        if (rootView == null) {
            return;
        }
        if (firstLoad && isVisibleToUser) {
            lazyLoad();
            firstLoad = false;
        }
        if (isVisibleToUser) {
            onUserVisible(true);
            loaded = true;
        } else {
            if (loaded) {
                loaded = false;
                onUserVisible(false);
            }
        }
    }
}
