package com.example.eightfacepayment.activitys;

import android.view.KeyEvent;

import com.chice.scangun.ScanGun;

/**
 * Pay screen for makers other than 君时达, 联迪 and 金股: payment codes also come from a scan gun
 * that types like a keyboard.
 */
public class AdvertisingActivity2 extends AdvertisingActivity {
    private ScanGun mScanGun;

    @Override
    public void initWidget() {
        super.initWidget();
        mScanGun = new ScanGun(new ScanGun.ScanGunCallBack() {
            @Override
            public void onScanFinish(String barcode) {
                codePay(barcode);
            }
        });
        mScanGun.setMaxKeysInterval(50);
    }

    /**
     * Keys above 6 (past back, call and end call) go to the scan gun first.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() > 6
                && mScanGun.isMaybeScanning(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
