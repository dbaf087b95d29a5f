package com.example.eightfacepayment.server;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.utils.CountDownTextViewHelper;

import java.math.BigDecimal;

/**
 * 推送来的收款提示（与 NoticeDialog 同一布局）。界面已关闭或没有界面时不弹
 */
public class ServiceDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity context;
    private TextView tvGatheringMoney;
    private ImageView dialogGatheringPayTypeIcon;
    private TextView dialogGatheringPayType;
    private TextView tvOrderno;
    private CountDownTextViewHelper helper;

    public ServiceDialog(Activity context) {
        this.context = context;
        if (context == null) {
            return;
        }
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_gatheringok_dialog_layout, null);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        tvGatheringMoney = (TextView) v.findViewById(R.id.tv_gathering_money);
        dialogGatheringPayTypeIcon = (ImageView) v.findViewById(R.id.dialog_gathering_pay_type_icon);
        dialogGatheringPayType = (TextView) v.findViewById(R.id.dialog_gathering_pay_type);
        tvOrderno = (TextView) v.findViewById(R.id.tv_orderno);
        v.findViewById(R.id.bt_gathering_ok).setOnClickListener(this);
        helper = new CountDownTextViewHelper((TextView) v.findViewById(R.id.tv_time), "0", 4, 1);
        helper.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    /**
     * payType 为 wx 或 ali，orderMenyVnd 为分
     */
    public void setData(String payType, String orderMenyVnd, String orderNo) {
        if (dialog == null) {
            return;
        }
        boolean wx = "wx".equals(payType);
        dialogGatheringPayType.setText(context.getString(wx ? R.string.wetchat : R.string.alipay));
        dialogGatheringPayTypeIcon.setImageResource(wx ? R.mipmap.ic_weixin : R.mipmap.ic_zhifubao);
        try {
            tvGatheringMoney.setText("¥" + new BigDecimal(orderMenyVnd).movePointLeft(2).toPlainString());
        } catch (NumberFormatException | NullPointerException e) {
            tvGatheringMoney.setText("¥" + orderMenyVnd);
        }
        tvOrderno.setText(orderNo);
    }

    public void show() {
        if (dialog == null || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        dialog.show();
        helper.start();
    }
}
