/*
 * Ties a CustomDatePicker to a TextView, which both shows the chosen date and seeds the picker.
 * The constructor builds the picker and fills the text with today's date. show() opens the picker
 * at the date now in the text, and each selection rewrites that text. onDestroy() passes teardown
 * on to the picker.
 */
package com.example.eightfacepayment.view.datepicker;

import android.content.Context;
import android.widget.TextView;

public class MDatePickerDailog {

    private CustomDatePicker mDatePicker;
    private Context context;
    private TextView textView;

    public MDatePickerDailog(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
        initDialog();
    }


    private void initDialog() {

        // The range runs from this fixed start date up to the moment the dialog is built. The end
        // is not refreshed later.
        long beginTimestamp = DateFormatUtils.str2Long("2009-05-01", false);
        long endTimestamp = System.currentTimeMillis();
        //初始化text内容
        textView.setText(DateFormatUtils.getTimeYMDType(DateFormatUtils.long2Str(endTimestamp, false), true));
        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String now = DateFormatUtils.long2Str(timestamp, false);
                textView.setText(DateFormatUtils.getTimeYMDType(now, true));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);
    }


    /**
     * 日期选择
     */
    public void show() {
        // The text is written through getTimeYMDType(..., true) and read back here with false, so
        // it must keep that display format.
        mDatePicker.show(DateFormatUtils.getTimeYMDType(textView.getText().toString(), false));
    }


    public void onDestroy() {
        mDatePicker.onDestroy();
    }
}
