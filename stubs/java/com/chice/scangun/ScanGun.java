// Stands in for the ScanGun helper (com.chice.scangun). Working replacement: a scan gun that works
// as a keyboard types a code as a fast burst of keys ended by Enter. Printable keys are taken into
// a buffer (a key coming later than the max interval after the previous one starts a new buffer);
// an Enter within the interval hands the buffer to onScanFinish. Other keys are left alone.
package com.chice.scangun;

import android.view.KeyEvent;

public class ScanGun {
    private final ScanGunCallBack callBack;
    private final StringBuilder buffer = new StringBuilder();
    private int maxKeysInterval = 100;
    private long lastKeyTime;

    public ScanGun(ScanGunCallBack callBack) {
        this.callBack = callBack;
    }

    public void setMaxKeysInterval(int maxKeysInterval) {
        this.maxKeysInterval = maxKeysInterval;
    }

    /**
     * Feed each key-down event here.
     *
     * @return true when the key was taken as part of a scan
     */
    public boolean isMaybeScanning(int keyCode, KeyEvent event) {
        long time = event.getEventTime();
        boolean inBurst = buffer.length() > 0 && time - lastKeyTime <= maxKeysInterval;
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (!inBurst) {
                buffer.setLength(0);
                return false;
            }
            String barcode = buffer.toString();
            buffer.setLength(0);
            callBack.onScanFinish(barcode);
            return true;
        }
        int c = event.getUnicodeChar();
        if (c == 0 || Character.isISOControl(c)) {
            return false;
        }
        if (!inBurst) {
            buffer.setLength(0);
        }
        buffer.append((char) c);
        lastKeyTime = time;
        return true;
    }

    public interface ScanGunCallBack {
        void onScanFinish(String barcode);
    }
}
