/*
 * Countdown timer that drives a TextView used as a verification-code button. On each tick it shows
 * the remaining whole seconds with a suffix, colors the first two characters white, and keeps the
 * view unclickable. When the count ends it restores the prompt text and makes the view clickable
 * again.
 */
package com.example.eightfacepayment.activitys;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {

 private TextView mTextView;

    public TimeCount(TextView textView,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView=textView;
    }

    //开始计时
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);//设置不能点击
        // Integer division truncates, so 9500 ms remaining shows as 9.
        mTextView.setText(millisUntilFinished/1000+"秒");//设置倒计时时间

    /*
     * android.text.style包下提供了CharacterStyle的一些直接或者间接子类
     * 主要作用是改变TextView内容的风格及样式
     * 例如如果使用ForegroundColorSpan则会改变其前景色
     * 参考该包下的其它类
     */
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);//设置倒计时时间显示的颜色
        // With 59 seconds left the span covers "59"; with 9 left it covers the digit and the
        // suffix character, and the text is still two characters long.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置倒计时2位的字体颜色
        mTextView.setText(spannableString); //设置倒计时时间
    }
    //结束计时
    @Override
    public void onFinish() {
        mTextView.setText("获取验证码");//重新设置第一个button按钮的文字为：获取验证码
        mTextView.setClickable(true);//让获取验证码按钮能够点击
    }

}
