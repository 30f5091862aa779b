/*
 * Base for the app's fragments. It inflates the subclass's layout, keeps the root view and the
 * hosting BaseActivity, and calls onFragmentResume each time the fragment becomes visible, with
 * first true only the first time. Visibility comes from two paths: resuming while not hidden and
 * being shown while resumed.
 */
package com.welnotro.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnotro.app.BaseActivity;

/** Inflates setLayoutId(), then runs initData() and initView(); onFragmentResume runs each time it shows. */
public abstract class BaseFragment extends Fragment {
    public BaseActivity actvity;
    private View rootView;
    /**
     * Cleared after the first visible call, so later resumes and re-shows pass false.
     */
    private boolean first = true;

    public abstract int setLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void onFragmentResume(boolean first) {
    }

    public BaseActivity getActvity() {
        return actvity;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other activity makes this cast throw.
        actvity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(setLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData first: it reads the arguments that initView's first load uses
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden is skipped here and is counted later by onHiddenChanged
        // once it is shown.
        if (!isHidden()) {
            onFragmentResume(first);
            first = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onFragmentResume(first);
            first = false;
        }
    }
}
