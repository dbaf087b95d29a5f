/*
 * Shows a dialog of five number wheels for year, month, day, hour and minute, and passes the
 * chosen moment in milliseconds to a Callback when OK is tapped. The constructor splits both
 * bounds into five-part arrays and builds the dialog once. show() loads a start value, and
 * refresh() then sets each wheel's range from the wheels before it, clamping the held values. Each
 * wheel's change listener writes into the shared value array and calls refresh() again, so the
 * arrays and pickers must keep the same column order.
 */
package com.example.eightfacepayment.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 滚轮日期选择对话框：年、月、日（可选时、分），范围为 [beginTimestamp, endTimestamp]
 */
public class CustomDatePicker {

    /**
     * These are indexed alike with UNITS, value, pickers and columns: column 0 is the year and
     * column 4 is the minute.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final Context context;
    private final Callback callback;
    private final int[] begin;
    private final int[] end;
    private final long endTimestamp;
    /**
     * Holds the current selection, with the month as 1-12 rather than Calendar's 0-11.
     */
    private final int[] value = new int[5];
    private final NumberPicker[] pickers = new NumberPicker[5];
    /**
     * Holds each picker's row with its unit label, kept so the hour and minute rows can be hidden
     * as one.
     */
    private final View[] columns = new View[5];
    private Dialog dialog;
    private boolean canShowPreciseTime = true;
    private boolean scrollLoop = true;
    private boolean canShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        this.context = context;
        this.callback = callback;
        begin = split(beginTimestamp);
        end = split(endTimestamp);
        this.endTimestamp = endTimestamp;
        initView();
    }

    private void initView() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button("取消");
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView title = button("选择日期");
        title.setGravity(Gravity.CENTER);
        TextView ok = button("确定");
        // The month goes back to 0-based for Calendar. clear() zeroes seconds and milliseconds,
        // and hour and minute become 0 when precise time is off.
        ok.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(value[0], value[1] - 1, value[2], canShowPreciseTime ? value[3] : 0, canShowPreciseTime ? value[4] : 0);
            callback.onTimeSelected(c.getTimeInMillis());
            dialog.dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 5; i++) {
            final int index = i;
            NumberPicker picker = new NumberPicker(context);
            // Keeps the wheel's own text field from taking focus, so values change only by
            // scrolling.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                value[index] = newVal;
                // One change can push later columns out of range, e.g. moving from a 31-day month
                // to February, so every wheel is rebuilt.
                refresh();
            });
            LinearLayout column = new LinearLayout(context);
            column.setGravity(Gravity.CENTER_VERTICAL);
            column.addView(picker);
            TextView unit = new TextView(context);
            unit.setText(UNITS[i]);
            column.addView(unit);
            wheels.addView(column);
            pickers[i] = picker;
            columns[i] = column;
        }
        root.addView(wheels);
        dialog.setContentView(root);
    }

    private TextView button(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(18);
        tv.setPadding(30, 24, 30, 24);
        return tv;
    }

    /**
     * 按已选的前几项限定每一项的范围，并把超出的值收回范围内
     */
    private void refresh() {
        // atBegin and atEnd stay true only while every earlier column equals that bound's value;
        // once one differs, later columns get their full range.
        boolean atBegin = true;
        boolean atEnd = true;
        for (int i = 0; i < 5; i++) {
            // Example: with bounds 2020-03-15 and 2024-06-10 and 2024 picked, the year leaves
            // atBegin false and atEnd true, so the month runs 1-6. A held 8 clamps to 6, atEnd
            // stays true and the day runs 1-10.
            int min = atBegin ? begin[i] : (i == 1 || i == 2 ? 1 : 0);
            int max = atEnd ? end[i] : maxOf(i);
            value[i] = Math.max(min, Math.min(max, value[i]));
            pickers[i].setMinValue(min);
            pickers[i].setMaxValue(max);
            pickers[i].setValue(value[i]);
            pickers[i].setWrapSelectorWheel(scrollLoop);
            atBegin &= value[i] == begin[i];
            atEnd &= value[i] == end[i];
        }
    }

    /**
     * Gives the full range of a column not pinned by a bound. The day reads year and month from
     * value, which refresh() has already clamped earlier in the same pass, e.g. 2024 and 2 give
     * 29.
     */
    private int maxOf(int i) {
        switch (i) {
            case 1:
                return 12;
            case 2:
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(value[0], value[1] - 1, 1);
                return c.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /**
     * 拆成年、月（1-12）、日、时、分
     */
    private static int[] split(long timestamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int[] parts = new int[5];
        for (int i = 0; i < 5; i++) {
            // Calendar.MONTH counts from 0, so 1 is added to match value; all fields come from the
            // default time zone.
            parts[i] = c.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        }
        return parts;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Read when show() sets the rows' visibility and again when OK builds the result.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    /**
     * 显示并选中 dateStr（yyyy-MM-dd，可显示时分时为 yyyy-MM-dd HH:mm）；无法解析时选中结束时间
     */
    public void show(String dateStr) {
        long timestamp = DateFormatUtils.str2Long(dateStr, canShowPreciseTime);
        // A string that fails to parse gives 0, which falls back to the end bound.
        System.arraycopy(split(timestamp == 0 ? endTimestamp : timestamp), 0, value, 0, 5);
        columns[3].setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        columns[4].setVisibility(canShowPreciseTime ? View.VISIBLE : View.GONE);
        refresh();
        dialog.getWindow().setWindowAnimations(canShowAnim ? android.R.style.Animation_Dialog : 0);
        dialog.show();
    }

    public void onDestroy() {
        dialog.dismiss();
    }

    public interface Callback {
        void onTimeSelected(long timestamp);
    }
}
