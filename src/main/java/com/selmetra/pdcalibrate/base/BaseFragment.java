/*
 * Base for fragments that set up in two steps. onCreateView returns the view built by initView and
 * ignores the inflater and container. onActivityCreated then calls initData once the host activity
 * is created, so initData always runs after the views exist.
 */
package com.selmetra.pdcalibrate.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 初始化视图
     * @return the fragment's root view
     */
   protected abstract View initView();

    /**
     * 初始化数据
     */
   protected abstract void initData();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
}
