/*
 * List adapter for order inquiry rows that shows pay type, order number, time, amount and status,
 * and lets the user select a single row. The selection is kept in two places: num holds the
 * selected position or -1, and each order bean has an ischex flag that drives its row's check box.
 * A row click clears every flag, then either marks the clicked row or, if that row was already
 * selected, leaves nothing selected, and then redraws the list. Callers read the selection with
 * getNum, and clear empties the data and resets the selection.
 */
package com.example.eightfacepayment.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.OrderEntity1;

import java.math.BigDecimal;
import java.util.List;

public class ItemOrderInquiryAdapters extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<OrderEntity1.DataBean.OrderDataBean> objects;
    /**
     * -1 means no row is selected; setNum changes only this position, not the beans' ischex flags.
     */
    private int num=-1;
    public void setNum(int num) {
        Log.i("TAG", "setNum: "+num);
        this.num = num;
    }

    public ItemOrderInquiryAdapters(Context context, List<OrderEntity1.DataBean.OrderDataBean> objects) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public OrderEntity1.DataBean.OrderDataBean getItem(int position) {
        return objects.get(position);//返回List数组中目标子项position中的数据
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_order_inquiry, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), (ViewHolder) convertView.getTag(),position);
        return convertView;
    }

    private void initializeViews(OrderEntity1.DataBean.OrderDataBean object, ViewHolder holder,int position) {
        // The check state follows the bean's own flag, so a recycled row shows the state for its
        // new position.
        if (object.isIschex()){
            holder.cbSelect.setChecked(true);
        }else {
            holder.cbSelect.setChecked(false);
        }
        holder.tvPayTime.setText(object.getCreate_time());
        holder.imgSelect.setImageResource(R.mipmap.ic_nocheck);
        // The check box starts hidden and is shown again below only for refunded and successful
        // orders.
        holder.cbSelect.setVisibility(View.GONE);
        int status = object.getStatus();

        holder.tvOrderNo.setText(object.getOut_trade_no());

        // The fee is treated as hundredths: it is rounded to two decimals and then divided by 100,
        // so 1234 shows as ¥12.34 and 500 as ¥5.0, because the double is printed without padding.
        BigDecimal bigDecimal = new BigDecimal(object.getTotal_fee());
        double total_fee = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String s = String.valueOf(total_fee / 100);
        holder.tvPayMoney.setText("¥"+s);




        // Any service other than "wx", including null, gets the alipay string.
        if ("wx".equals(object.getService())) {
            holder.tvPaytype.setText(context.getResources().getString(R.string.wetchat));
        } else {
            holder.tvPaytype.setText(context.getResources().getString(R.string.alipay));
        }
        // Status values other than 0, 1 and 2 set no text here.
        if (status==1){
            holder.payEnv.setText("正常");
        }else if(status==2){
            holder.payEnv.setText("已退款");
        }else if (status==0){
            holder.payEnv.setText("撤销");
        }

        // Status 2 (refunded) and status 1 (successful) make the row enabled and show the check
        // box; status 0 shows the failure text in a different color.
        if (object.getStatus() == 2) {

            holder.tvOrderStatus.setText("退款成功");
            holder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.oiadapterbg));
            holder.rlItemout.setEnabled(true);
            holder.imgSelect.setImageResource(R.mipmap.ic_unchoiced);
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.rlItemout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < objects.size(); i++) {
                        OrderEntity1.DataBean.OrderDataBean dataBean = objects.get(i);
                        dataBean.setIschex(false);
                        objects.set(i,dataBean);
                    }
                    if (num != position) {
                        object.setIschex(true);
                        objects.set(position,object);
                        num = position;

                    } else {
                        num = -1;
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (object.getStatus() == 1) {
            holder.rlItemout.setEnabled(false);
            holder.tvOrderStatus.setText(context.getResources().getString(R.string.payment_success));
            holder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.oiadapterbg));

            holder.rlItemout.setEnabled(true);
            holder.imgSelect.setImageResource(R.mipmap.ic_unchoiced);
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.rlItemout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < objects.size(); i++) {
                        OrderEntity1.DataBean.OrderDataBean dataBean = objects.get(i);
                        dataBean.setIschex(false);
                        objects.set(i,dataBean);
                    }
                    if (num != position) {
                        object.setIschex(true);
                        objects.set(position,object);
                        num = position;

                    } else {
                        num = -1;
                    }
                    notifyDataSetChanged();
                }
            });
        } else if (object.getStatus() == 0) {
            holder.rlItemout.setEnabled(false);
            holder.tvOrderStatus.setText(context.getResources().getString(R.string.failure));
            holder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.gatheringcountcolor));
        }

        holder.rlItemout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every flag is cleared first, so at most one bean stays marked. For example, with
                // num at 3, clicking row 3 unmarks all rows and sets num to -1, while clicking row
                // 5 marks row 5 and sets num to 5.
                for (int i = 0; i < objects.size(); i++) {
                    OrderEntity1.DataBean.OrderDataBean dataBean = objects.get(i);
                    dataBean.setIschex(false);
                    objects.set(i,dataBean);
                }
                if (num != position) {
                    object.setIschex(true);
                    objects.set(position,object);
                    num = position;

                } else {
                    num = -1;
                }
                // The redraw rebinds the visible rows so their check boxes follow the flags just
                // changed.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Callers read the selected position here; -1 means nothing is selected.
     */
    public int getNum() {
        Log.i("TAG", "getNum: "+num);
        return num;
    }

    /**
     * Empties the list passed to the constructor, because the adapter holds it directly, and
     * clears the selection.
     */
    public void clear() {
        objects.clear();
        num = -1;
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views, found once per inflated row and kept in its tag.
     */
    protected class ViewHolder {

        /** item最外层布局 */
        private RelativeLayout rlItemout;
        /** 选择框的父布局 */
        private FrameLayout flSelect;
        /** 点击选择的图片 */
        private ImageView imgSelect;
        /** 选择框 */
        private CheckBox cbSelect;
        /** 类型*/
        private TextView tvPaytype;
        /** 订单编号*/
        private TextView tvOrderNo;
        /** 支付时间*/
        private TextView tvPayTime;
        /** 支付金额*/
        private TextView tvPayMoney;
        /** 订单状态*/
        private TextView tvOrderStatus;
        //正常还是退款
        private TextView payEnv;
        public ViewHolder(View view) {
            rlItemout = view.findViewById(R.id.rl_itemout);
            flSelect = view.findViewById(R.id.fl_select);
            imgSelect = view.findViewById(R.id.img_select);
            cbSelect = view.findViewById(R.id.cb_select);
            tvPaytype = view.findViewById(R.id.tv_paytype);
            tvOrderNo = view.findViewById(R.id.tv_order_no);
            tvPayTime = view.findViewById(R.id.tv_pay_time);
            tvPayMoney = view.findViewById(R.id.tv_pay_money);
            tvOrderStatus = view.findViewById(R.id.tv_order_status);
            payEnv = view.findViewById(R.id.pay_env);
        }
    }
}
