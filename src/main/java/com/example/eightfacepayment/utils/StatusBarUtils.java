/*
 * Colours the status bar on API 21 and above. Older versions are left unchanged.
 */
package com.example.eightfacepayment.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     *
     * @param colorId 颜色资源 id，如 R.color.feilu
     */
    public static void setWindowStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status-bar colour is drawn only once the window draws system bar backgrounds,
            // which this flag turns on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // colorId is a resource id that is resolved here, not a colour value.
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }
}
