/*
 * Common base for screens. onCreate inflates the layout from getLayoutId, runs the initWidget,
 * initData and initActionBar hooks in that order, registers a scan broadcast receiver and colors
 * the status bar. Lifecycle callbacks record a numeric state and tell MyApplication whether a
 * screen is in front. A scanned string of 9 to 19 characters reaches onScanData with a trailing
 * carriage return; any other scan raises an error toast. The class also offers a lazily built
 * loading dialog, toasts, keyboard hiding and the navigation helpers of I_SkipActivity.
 */
package com.example.eightfacepayment.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.interfaces.I_BaseActivity;
import com.example.eightfacepayment.interfaces.I_SkipActivity;
import com.example.eightfacepayment.utils.LoadingDialog;
import com.example.eightfacepayment.utils.StatusBarUtils;
import com.example.eightfacepayment.utils.StringUtil;
import com.example.eightfacepayment.utils.ToastUtil;

public class BaseActivity extends FragmentActivity implements I_BaseActivity,
        I_SkipActivity {

    private LoadingDialog mLoadingDialog;
    /**
     * 0 initially and after destroy, 3 while resumed, 1 after pause, 2 after stop; onCreate and
     * onStart do not change it.
     */
    public int activityState = 0;
    private BroadcastReceiver mBrReceiver;
    /**
     * Set to this at the start of onCreate and nulled in onDestroy; showLoading and hideLoading do
     * nothing while it is null.
     */
    public Activity aty;

    public int getActivityState() {
        return activityState;
    }

    @Override
    public void setRootView() {
        setContentView(getLayoutId());
    }

    public void initializer() {
        initWidget();
        initData();
        initActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aty = this;
        super.onCreate(savedInstanceState);
        // Every subclass screen marks the shared receivables flag true when it is created.
        MyApplication.setIsReceivables(true);
        // The layout must be set before initializer, since subclass initWidget methods look up
        // views with findViewById.
        setRootView();
        initializer();
        // The receiver registered here is removed in onDestroy, so registration and removal pair
        // up once per instance.
        addReceiver();
        setStatusBar();
    }

    /**
     * 设置状态栏样式
     */
    private void setStatusBar() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.feilu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        activityState = 3;
        // Paired with the false written in onPause, so the shared flag tells whether a
        // BaseActivity screen is between resume and pause.
        MyApplication.setActvityIsSo(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 1;
        MyApplication.setActvityIsSo(false);

    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = 2;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {

        activityState = 0;
        // hideLoading must run before aty is cleared, because it returns early once aty is null
        // and would leave the dialog showing.
        hideLoading();
        aty = null;
        // Unregisters the receiver created in addReceiver; this relies on onCreate having reached
        // addReceiver.
        unregisterReceiver(mBrReceiver);
        super.onDestroy();
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initActionBar() {

    }

    @Override
    public int getLayoutId() {

        // Subclasses override this with their layout resource, which setRootView passes to
        // setContentView.
        return 0;
    }

    /**
     * 用 Toast 弹出文字
     */
    public void showToast(String msg) {
        if (getApplicationContext() != null) {
            ToastUtil.show(getApplicationContext(), msg);
        }
    }

    protected void showLoading() {
        if (aty == null) {
            return;
        }
        // The dialog is built once and reused; the isShowing check prevents showing it twice.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (aty == null) {
            return;
        }
        if (mLoadingDialog == null) {
            return;
        }

        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 关闭键盘
     */
    protected void closeKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void addReceiver() {
        mBrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //接收扫码广播
                if (intent.getAction()
                        .equals("com.android.receive_scan_action")) {
                    String data = intent.getStringExtra("data");
                    // Rejects null, empty or out-of-range input and accepts only lengths 9 to 19.
                    // An 8-character code shows the error toast, while a 12-character code passes.
                    if (TextUtils.isEmpty(data) || data.length() <= 8 || data.length() >= 20) {
                        showToast("单号错误: " + data);
                    } else {
                        if (!StringUtil.isEmpty(data)) {
                            // A carriage return is appended before the code is handed to
                            // onScanData, which does nothing unless a subclass overrides it.
                            onScanData(data + "\r");
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.android.receive_scan_action");
        registerReceiver(mBrReceiver, filter);
    }

    protected void onScanData(String data) {

    }


    private MyApplication getMyapplication() {
        return ((MyApplication) getApplication());
    }

    @Override
    public void skipActivity(Activity aty, Class<?> cls) {
        showActivity(aty, cls);
        aty.finish();
    }

    @Override
    public void skipActivity(Activity aty, Intent it) {
        showActivity(aty, it);
        aty.finish();
    }

    @Override
    public void skipActivity(Activity aty, Class<?> cls, Bundle extras) {
        showActivity(aty, cls, extras);
        aty.finish();
    }

    @Override
    public void showActivity(Activity aty, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(aty, cls);
        aty.startActivity(intent);
    }

    @Override
    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    @Override
    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(aty, cls);
        aty.startActivity(intent);
    }

    @Override
    public void showForResultActivity(Activity aty, Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(aty, cls);
        aty.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showForResultActivity(Activity aty, Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(aty, cls);
        intent.putExtras(bundle);
        aty.startActivityForResult(intent, requestCode);
    }
}
