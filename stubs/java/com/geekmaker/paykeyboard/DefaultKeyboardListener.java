// Stands in for the geekmaker pay keyboard SDK's DefaultKeyboardListener
// (com.geekmaker.paykeyboard). Plain stand-in for a USB device: the events of an open pay keyboard,
// each doing nothing until overridden. Key names are as printed on the keys ("1", ".", "ESC",
// "Backspace" ...).
package com.geekmaker.paykeyboard;

public class DefaultKeyboardListener {

    public void onAvailable() {
    }

    public void onRelease() {
    }

    public void onException(Exception e) {
    }

    public void onPay(IPayRequest request) {
    }

    public void onKeyDown(int keycode, String keyname) {
    }

    public void onKeyUp(int keycode, String keyname) {
    }
}
