/*
 * Start screen that only supplies its layout to BaseActivity.
 */
package com.example.eightfacepayment.activitys;

import com.example.eightfacepayment.R;

public class StartActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }
}
