/*
 * Base screen that binds ButterKnife views in onCreate, hands control to the subclass hook
 * processLogic, and releases the bindings in onDestroy.
 */
package com.example.eightfacepayment.activitys;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class Base1Activity extends AppCompatActivity {

    private Unbinder unbinder;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        // processLogic runs after binding, so bound views are already usable inside it.
        processLogic();
    }


    /**
     * 设置监听事件等等其他代码逻辑
     */
    protected abstract void processLogic();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
