/*
 * A quantity stepper that inflates view_amount and keeps the count in amount, starting at 1. Each
 * button click moves the count by one within 1..goods_storage, refreshes the text, then notifies
 * the listener. A click at either limit changes nothing and notifies no one.
 */
package com.example.eightfacepayment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eightfacepayment.R;

/**
 * 数量加减控件：“- n +”，从 1 开始，最小 1，最大为库存（setGoods_storage）
 */
public class AmountView extends LinearLayout implements View.OnClickListener {
    private int amount = 1;
    /**
     * With the default of 1, the increase button does nothing until setGoods_storage gives a
     * larger value.
     */
    private int goods_storage = 1;
    private OnAmountChangeListener mListener;
    private TextView etAmount;
    private Button btnDecrease;
    private Button btnIncrease;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = (TextView) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.setText(String.valueOf(amount));
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }

    /**
     * Lowering the limit does not clamp an amount already above it. It only blocks further
     * increases.
     */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Example with storage 3 and amount 3: an increase click falls to the else branch and
        // returns without refreshing or calling the listener.
        if (i == R.id.btnDecrease && amount > 1) {
            amount--;
        } else if (i == R.id.btnIncrease && amount < goods_storage) {
            amount++;
        } else {
            return;
        }
        // The count lives in amount and is only written to the TextView, never read back from it.
        etAmount.setText(String.valueOf(amount));
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
