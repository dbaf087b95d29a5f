/*
 * List adapter for settlement records that shows the amount, date and result for each row. getView
 * reuses rows through a ViewHolder tag, and initializeViews fills them. The return code "00" gets
 * the success text and color, and "01" gets the failure text and color. clear empties the list
 * passed to the constructor, which the adapter holds directly, and then refreshes the view.
 */
package com.example.eightfacepayment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.SettlementEntity;

import java.util.List;

public class ItemSettlementAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<SettlementEntity.DataBean> objects;

    public ItemSettlementAdapter(Context context, List<SettlementEntity.DataBean> objects){
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        this.objects=objects;
    }


    @Override
    public int getCount() {
        // Reads the constructor's list directly, so changes made by the caller appear after
        // notifyDataSetChanged.
        return objects.size();
    }

    @Override
    public SettlementEntity.DataBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        // Inflates only when no recycled row is offered; a recycled row already carries its holder
        // in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_settlement,  null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final SettlementEntity.DataBean object, final ViewHolder holder) {
        // Joining with an empty string shows a null amount or date as the text "null" instead of
        // failing.
        holder.itemSettlementMoney.setText(""+object.getAmountVnd()); // 结算金额
        holder.itemSettlementTime.setText(""+object.getOperDate());//结算日期
        // Only the codes "00" and "01" are matched; any other code leaves the result label's text
        // and color as they were.
        if (object.getRetCode().equals("00")){
            holder.itemSettlementIs.setText(context.getResources().getString(R.string.jie_suan_suan_cheng_gong));
            holder.itemSettlementIs.setTextColor(context.getResources().getColor(R.color.feilu));
        }else if (object.getRetCode().equals("01")){
            holder.itemSettlementIs.setText(context.getResources().getString(R.string.jie_suan_suan_shi_bai));
            holder.itemSettlementIs.setTextColor(context.getResources().getColor(R.color.qin));
        }
    }

    /**
     * Empties the shared list itself, so the caller's reference to it becomes empty too.
     */
    public void clear() {
        objects.clear();
        notifyDataSetChanged();
    }
    protected class ViewHolder {
        /** 结算金额*/
        private TextView itemSettlementMoney;
        /**结算是否成功*/
        private TextView itemSettlementIs;
        /**结算时间*/
        private TextView itemSettlementTime;

        /**
         * Finds the three text views once per inflated row.
         */
        public ViewHolder(View view) {
            itemSettlementMoney = view.findViewById(R.id.item_settlement_money);
            itemSettlementIs = view.findViewById(R.id.item_settlement_is);
            itemSettlementTime = view.findViewById(R.id.item_settlement_time);
        }
    }
}
