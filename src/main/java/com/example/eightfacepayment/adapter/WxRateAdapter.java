/*
 * Shows a list of strings as single-text rows built from item_wx_rate, one row per element and in
 * list order. The count and each row's text are read from the list on every call, so once the list
 * has changed, a notifyDataSetChanged call lets the view follow.
 */
package com.example.eightfacepayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.eightfacepayment.R;

import java.util.List;

/**
 * 底部选择框的列表：每行一条文字（厂家、模式、波特率）。持有调用者的列表
 */
public class WxRateAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<String> objects;

    public WxRateAdapter(Context context, List<String> objects) {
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
        // The position doubles as the id, so ids are not stable when elements are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused with only its text reset; a new row is inflated without being
        // attached to the parent, which the list view does itself.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_wx_rate, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_rate)).setText(getItem(position));
        return convertView;
    }
}
