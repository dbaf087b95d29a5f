package com.example.eightfacepayment.activitys;

import com.example.eightfacepayment.keyboard.keyboardUtil;
import com.example.eightfacepayment.keyboard.zhsPayKeyboard;

/**
 * Docking 5: the amount is typed on the USB pay keyboard; payment as on the independent pay screen.
 */
public class USBActivity extends AdvertisingActivity {
    private keyboardUtil keyboardUtil;

    @Override
    public void initWidget() {
        super.initWidget();
        et_money.setFocusable(false);
        keyboardUtil = new keyboardUtil(null, this, zhsPayKeyboard.getDetector(this), et_money);
    }
}
