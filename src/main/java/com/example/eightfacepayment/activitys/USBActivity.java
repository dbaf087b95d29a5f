package com.example.eightfacepayment.activitys;

public class USBActivity extends BaseActivity {
}
