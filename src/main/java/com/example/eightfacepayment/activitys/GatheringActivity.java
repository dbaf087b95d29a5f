package com.example.eightfacepayment.activitys;

public class GatheringActivity extends BaseActivity {
    private static int amount;

    public static void ted(int t) {
        amount = t;
    }
}
