/*
 * List adapter that shows one row per clerk from merchant information, with the clerk's name and
 * phone number. getView inflates item_clerk only when no recycled row is supplied, and keeps the
 * two text views in a ViewHolder tag. initializeViews then fills them. The adapter reads directly
 * from the list given to its constructor, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.example.eightfacepayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.MerchantInformationBean;

import java.util.List;

public class ItemClerkAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<MerchantInformationBean.ExtBean> objects;

    public ItemClerkAdapter(Context context, List<MerchantInformationBean.ExtBean> objects) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public MerchantInformationBean.ExtBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_clerk, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }


    private void initializeViews(final MerchantInformationBean.ExtBean object, final ViewHolder holder) {
        // Joining with an empty string shows a null name or phone as the text "null" instead of
        // failing.
        holder.tvClerkNa.setText(""+object.getClerkname());
        holder.tvClerkCellph.setText(""+object.getPhone());

    }



    protected class ViewHolder {

        private TextView tvClerkNa;

        private TextView tvClerkCellph;

        /**
         * Looks up the two text views once per inflated row, so rebinding a recycled row skips
         * findViewById.
         */
        public ViewHolder(View view) {
            tvClerkNa = view.findViewById(R.id.tv_clerkNa);
            tvClerkCellph = view.findViewById(R.id.tv_clerkCellph);

        }
    }
}
