package com.example.eightfacepayment.activitys;

/**
 * Pay screen for maker 金股: payment codes also come from the serial scan head, armed again after
 * each code.
 */
public class AdvertisingActivity1 extends AdvertisingActivity {

    @Override
    public void initWidget() {
        super.initWidget();
        initScan();
        openSweepcode();
    }

    @Override
    protected void codePay(String code) {
        super.codePay(code);
        openSweepcode();
    }
}
