/*
 * Two helpers: starting a service the way the running Android version requires, and reading the
 * device's ANDROID_ID setting.
 */
package com.example.eightfacepayment.server;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class StarServiceUtils {

    /**
     * 启动服务；8.0 起以前台服务启动（SocketService 会调用 startForeground）
     */
    public static void starServiceUtils(Context context, Intent intent) {
        // From API 26 on, the started service must call startForeground soon after
        // startForegroundService, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
