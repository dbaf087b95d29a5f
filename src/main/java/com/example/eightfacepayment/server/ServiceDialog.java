/*
 * A NoticeDialog that shows only while its activity is neither finishing nor destroyed. A notice
 * that arrives after the screen has closed is dropped instead of being attached to a dead window.
 */
package com.example.eightfacepayment.server;

import android.app.Activity;

import com.example.eightfacepayment.dialog.NoticeDialog;

/**
 * 推送来的收款提示：NoticeDialog 弹在当前界面上，界面已关闭时不弹
 */
public class ServiceDialog extends NoticeDialog {
    final Activity activity;

    public ServiceDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void show() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            super.show();
        }
    }
}
