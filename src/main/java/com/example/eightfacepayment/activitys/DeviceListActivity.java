package com.example.eightfacepayment.activitys;

public class DeviceListActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
