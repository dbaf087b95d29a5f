/*
 * Adds nothing to WxRateAdapter: the row layout, the text binding and the list handling all come
 * from the parent.
 */
package com.example.eightfacepayment.adapter;

import android.app.Activity;

import java.util.List;

/**
 * TypeDialog 的列表：支付方式、订单来源、订单状态，每行一条。持有调用者的列表，改动后由调用者通知刷新
 */
public class ItemPayTypeAdapter extends WxRateAdapter {

    public ItemPayTypeAdapter(Activity context, List<String> objects) {
        super(context, objects);
    }
}
