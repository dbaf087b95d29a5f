package com.example.eightfacepayment.activitys;

/**
 * 收款 for maker 金股: the payment code comes from the serial scan head, armed by the scan key.
 */
public class GatheringActivity1 extends GatheringActivity {

    @Override
    public void initWidget() {
        super.initWidget();
        initScan();
    }

    @Override
    protected void scan() {
        openSweepcode();
    }
}
