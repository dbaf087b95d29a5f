// Stands in for the addapp date picker (cn.addapp.pickers.picker.DatePicker). Working replacement of
// what the project does with it: it builds one and sets its looks, range and selected date, but
// never shows it (the screens use their own MDatePickerDailog), so this only takes the settings.
package cn.addapp.pickers.picker;

import android.app.Activity;

public class DatePicker {
    public DatePicker(Activity activity) {
    }

    public void setCanLoop(boolean canLoop) {
    }

    public void setWheelModeEnable(boolean enable) {
    }

    public void setTopPadding(int padding) {
    }

    public void setOffset(int offset) {
    }

    public void setLineVisible(boolean visible) {
    }

    public void setSelectedTextColor(int color) {
    }

    public void setTopBackgroundColor(int color) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setSubmitText(String text) {
    }

    public void setCancelText(String text) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setCancelTextColor(int color) {
    }

    public void setTopHeight(int height) {
    }

    public void setTextSize(int size) {
    }

    public void setRangeStart(int year, int month, int day) {
    }

    public void setRangeEnd(int year, int month, int day) {
    }

    public void setSelectedItem(int year, int month, int day) {
    }

    public void setWeightEnable(boolean enable) {
    }
}
