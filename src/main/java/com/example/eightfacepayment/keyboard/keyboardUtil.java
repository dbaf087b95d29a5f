/*
 * Connects a USB pay keyboard to an EditText: when the detector reports an attached device, the
 * keyboard is opened and each key press edits the text field. The constructor registers this
 * object as the detector's listener, so no keyboard opens until onAttach is called. openKeyboard
 * keeps at most one open keyboard in the keyboard field, and the release and exception callbacks
 * null that field so the next attach opens a new one. Text edits are posted through a Handler, so
 * they run on the thread that created this object.
 */
package com.example.eightfacepayment.keyboard;

import android.content.Context;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.EditText;

import com.geekmaker.paykeyboard.DefaultKeyboardListener;
import com.geekmaker.paykeyboard.ICheckListener;
import com.geekmaker.paykeyboard.IPayRequest;
import com.geekmaker.paykeyboard.USBDetector;

public class keyboardUtil implements ICheckListener {
    private zhsPayKeyboard keyboard;
    private Context context;
    private EditText eventLog;
    private USBDetector detector;
    private Handler handler = new Handler();

    /**
     * Sets nothing and registers no detector listener.
     */
    public keyboardUtil() {
    }

    public keyboardUtil(zhsPayKeyboard keyboard, Context context, USBDetector detector, EditText eventLog) {
        this.keyboard = keyboard;
        this.context = context;
        this.eventLog = eventLog;
        this.detector = detector;
        // The field is reassigned from getDetector, so the listener is registered on that detector
        // rather than on the argument.
        this.detector = zhsPayKeyboard.getDetector(context);//探测器
        this.detector.setListener(this);
    }

    //打开键盘并设置监听
    private void openKeyboard() {
        // Reuses a keyboard that is still open rather than opening a second one.
        if (keyboard != null && !keyboard.isReleased()) {
            Log.i("KeyboardUI", "keyboard exists!!!");
        } else {

            // When get returns null, nothing is opened and the field stays null until the next
            // attach.
            keyboard = zhsPayKeyboard.get(context);
            if (keyboard != null) {
                keyboard.setListener(new DefaultKeyboardListener() {


                    //当键盘被移除的时候就会触发这个接口
                    @Override
                    public void onRelease() {
                        super.onRelease();
                        // Clearing the field lets the next onAttach pass the check in openKeyboard
                        // and reopen.
                        keyboard = null;
                        Log.i("KeyboardUI", "Keyboard release!!!!!!");
                    }

                    @Override
                    public void onAvailable() {
                        super.onAvailable();
                        // Sends the sign update once the device is usable.
                        updateSignal();
                    }

                    @Override
                    public void onException(Exception e) {
                        //发生异常时会触发这个接口
                        Log.i("KeyboardUI", "usb exception!!!!");
                        keyboard = null;
                        super.onException(e);
                    }

                    @Override
                    public void onPay(IPayRequest iPayRequest) {
                        //当支付上送的时候，这个函数会被调用
                        super.onPay(iPayRequest);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onKeyDown(int keycode, final String keyname) {
                        //当键盘有数据输入的时候，这个函数会被调用

                        super.onKeyDown(keycode, keyname);
                        // The EditText is changed only inside the posted Runnable, on the
                        // Handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                eventLog.setMovementMethod(ScrollingMovementMethod.getInstance());
                                eventLog.setSelection(eventLog.getText().length(), eventLog.getText().length());
                                // ESC clears the field, Backspace drops the last character only
                                // when text exists, and any other key name is appended.
                                if (keyname.equals("ESC")) {
                                    eventLog.getText().clear();
                                } else if (keyname.equals("Backspace")) {
                                    if (eventLog.getText().toString().length() > 0)
                                        eventLog.setText(eventLog.getText().toString().substring(0, eventLog.getText().toString().length() - 1));
                                } else {
                                    eventLog.getText().append(String.format(keyname));
                                }
                            }
                        });

                    }

                    @Override
                    public void onKeyUp(int keycode, String keyname) {
                        super.onKeyUp(keycode, keyname);
                    }
                });
                keyboard.open();
            }
        }
    }

    public void updateSignal() {
        // Guarded like openKeyboard so no update goes to a missing or released keyboard.
        if (keyboard != null && !keyboard.isReleased()) {
            keyboard.updateSign(0, 0);
        }
    }

    @Override
    public void onAttach() {
        // A detected attach is the only path in this class that calls openKeyboard.
        openKeyboard();
    }
}
