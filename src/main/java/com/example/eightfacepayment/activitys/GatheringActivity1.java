package com.example.eightfacepayment.activitys;

public class GatheringActivity1 extends BaseActivity {
    private static int amount;

    public static void ted(int t) {
        amount = t;
    }
}
