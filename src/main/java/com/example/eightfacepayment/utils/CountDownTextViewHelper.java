/*
 * Counts down on a TextView with one Runnable posted to a main-thread Handler. Each run shows the
 * remaining value, subtracts interval and reposts itself after interval seconds. Once the value is
 * 0 or below, the run shows endText and calls the listener once. start() resets the count and
 * cancels any pending tick.
 */
package com.example.eightfacepayment.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * 在 TextView 上倒计时：每 interval 秒显示剩余秒数，到 0 时显示 endText 并回调 finish()
 */
public class CountDownTextViewHelper {

    private final TextView view;
    private final String endText;
    private final int max;
    private final int interval;
    /**
     * Bound to the main looper, so the view is updated on the UI thread whichever thread calls
     * start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFinishListener onFinishListener;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example with max 5 and interval 2: it shows 5, 3 and 1, then endText 6 seconds after
            // start. The value 0 itself is never displayed.
            if (remaining > 0) {
                view.setText(String.valueOf(remaining));
                remaining -= interval;
                handler.postDelayed(this, interval * 1000L);
            } else {
                view.setText(endText);
                if (onFinishListener != null) {
                    onFinishListener.finish();
                }
            }
        }
    };

    public CountDownTextViewHelper(TextView view, String endText, int max, int interval) {
        this.view = view;
        this.endText = endText;
        this.max = max;
        this.interval = interval;
    }

    /**
     * 开始（或重新开始）倒计时
     */
    public void start() {
        // Removing the pending tick first stops a restart from running two chains at once.
        handler.removeCallbacks(tick);
        remaining = max;
        handler.post(tick);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
