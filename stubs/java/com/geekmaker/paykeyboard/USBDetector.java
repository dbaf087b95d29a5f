// Stands in for the geekmaker pay keyboard SDK's USBDetector (com.geekmaker.paykeyboard). Plain
// stand-in for the USB pay keyboard: there is one simulated keyboard, which a test or a run plugs
// in, presses keys on and pulls out through the marked hooks. Events come on the hook caller's
// thread (the real SDK's come on its own threads, so listeners post their UI work anyway).
//
// For the app's keyboard wrapper: isAttached() tells whether a keyboard can be opened,
// openKeyboard(listener) opens it (the listener hears onAvailable, then the keys) and
// releaseKeyboard(listener) closes it (onRelease).
package com.geekmaker.paykeyboard;

import android.content.Context;

public class USBDetector {
    private static volatile ICheckListener checkListener;
    private static volatile boolean attached;
    private static volatile DefaultKeyboardListener openKeyboard;

    public USBDetector(Context context) {
    }

    /**
     * The latest listener set hears of attaches; told at once when a keyboard is already in.
     */
    public void setListener(ICheckListener listener) {
        checkListener = listener;
        if (attached && listener != null) {
            listener.onAttach();
        }
    }

    public static boolean isAttached() {
        return attached;
    }

    public static void openKeyboard(DefaultKeyboardListener listener) {
        openKeyboard = listener;
        listener.onAvailable();
    }

    public static void releaseKeyboard(DefaultKeyboardListener listener) {
        if (openKeyboard == listener) {
            openKeyboard = null;
            listener.onRelease();
        }
    }

    /**
     * STAND-IN HOOK for tests and runs: plugs the pay keyboard in.
     */
    public static void attachKeyboard() {
        attached = true;
        ICheckListener listener = checkListener;
        if (listener != null) {
            listener.onAttach();
        }
    }

    /**
     * STAND-IN HOOK for tests and runs: presses and lets go of one key of the open keyboard.
     *
     * @return whether a keyboard was open to take it
     */
    public static boolean pressKey(int keycode, String keyname) {
        DefaultKeyboardListener listener = openKeyboard;
        if (listener == null) {
            return false;
        }
        listener.onKeyDown(keycode, keyname);
        listener.onKeyUp(keycode, keyname);
        return true;
    }

    /**
     * STAND-IN HOOK for tests and runs: pulls the pay keyboard out.
     */
    public static void detachKeyboard() {
        attached = false;
        DefaultKeyboardListener listener = openKeyboard;
        openKeyboard = null;
        if (listener != null) {
            listener.onRelease();
        }
    }
}
