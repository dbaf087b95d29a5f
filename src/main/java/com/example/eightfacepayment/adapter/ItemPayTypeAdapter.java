package com.example.eightfacepayment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.eightfacepayment.R;

import java.util.List;

/**
 * TypeDialog 的列表：支付方式、订单来源、订单状态，每行一条。持有调用者的列表，改动后由调用者通知刷新
 */
public class ItemPayTypeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<String> objects;

    public ItemPayTypeAdapter(Activity context, List<String> objects) {
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_pay_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_pay_type_name)).setText(getItem(position));
        return convertView;
    }
}
