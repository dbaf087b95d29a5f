package com.example.eightfacepayment.activitys;

public class AdvertisingActivity2 extends BaseActivity {
    private static int amount;

    public static void ted(int t) {
        amount = t;
    }
}
