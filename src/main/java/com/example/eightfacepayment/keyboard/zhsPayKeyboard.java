/*
 * Wraps the USB pay keyboard behind the static USBDetector calls. get returns an instance only
 * while a keyboard is attached, setListener stores the caller's listener, and open forwards every
 * keyboard event to it. Release and exception events set released before they are passed on, so a
 * caller that checks isReleased inside its own callback already sees true. Each forwarded event
 * reads listener, so open has to follow setListener.
 */
package com.example.eightfacepayment.keyboard;

import android.content.Context;
import android.util.Log;

import com.geekmaker.paykeyboard.DefaultKeyboardListener;
import com.geekmaker.paykeyboard.USBDetector;

/**
 * USB 支付键盘：get() 在键盘插着时给出一个键盘，setListener 后 open() 打开，拔出或出错后 isReleased() 为 true
 */
public class zhsPayKeyboard {
    private DefaultKeyboardListener listener;
    private boolean released;

    private zhsPayKeyboard() {
    }

    public static USBDetector getDetector(Context context) {
        return new USBDetector(context);
    }

    /**
     * 没有插入键盘时返回 null
     */
    public static zhsPayKeyboard get(Context context) {
        // Each call builds a new instance with released false, so after a release a caller can
        // call get again to obtain a fresh keyboard once one is attached.
        return USBDetector.isAttached() ? new zhsPayKeyboard() : null;
    }

    public boolean isReleased() {
        return released;
    }

    public void setListener(DefaultKeyboardListener listener) {
        this.listener = listener;
    }

    public void open() {
        USBDetector.openKeyboard(new DefaultKeyboardListener() {
            @Override
            public void onAvailable() {
                listener.onAvailable();
            }

            @Override
            public void onRelease() {
                // Set before the caller is told, so isReleased is already true inside the caller's
                // onRelease.
                released = true;
                listener.onRelease();
            }

            @Override
            public void onException(Exception e) {
                released = true;
                listener.onException(e);
            }

            @Override
            public void onKeyDown(int keycode, String keyname) {
                listener.onKeyDown(keycode, keyname);
            }

            @Override
            public void onKeyUp(int keycode, String keyname) {
                listener.onKeyUp(keycode, keyname);
            }
        });
    }

    /**
     * 键盘的信号灯：收款状态与网络信号
     */
    public void updateSign(int payState, int signal) {
        // Only logs the two values; no signal is sent to the keyboard here.
        Log.i("zhsPayKeyboard", "updateSign " + payState + "," + signal);
    }
}
