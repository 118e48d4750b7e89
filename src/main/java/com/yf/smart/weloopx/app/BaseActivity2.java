package com.yf.smart.weloopx.app;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.xutils.x;

/**
 * A BaseActivity whose layout comes from getLayoutId() and whose views xUtils injects before
 * onInit runs.
 */
public abstract class BaseActivity2 extends BaseActivity {

    protected abstract int getLayoutId();

    protected abstract void onInit(Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        x.view().inject(this);
        onInit(savedInstanceState);
    }
}
