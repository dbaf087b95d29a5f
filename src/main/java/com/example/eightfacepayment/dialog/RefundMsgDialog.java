/*
 * Shows a non-cancelable refund result. setData fills in success or failure, the amount or the
 * error text, the payment brand, the order number and a time string. show() opens the dialog and
 * starts the countdown while the activity is not finishing. The OK button and the end of the
 * countdown each close the dialog, but only while the activity is still not finishing.
 */
package com.example.eightfacepayment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.utils.CountDownTextViewHelper;

import java.math.BigDecimal;

public class RefundMsgDialog {
    private Dialog mdialogr;
    private Activity context;
    private ImageView diloagRefundIv;
    private TextView tvRefundMoney;
    private TextView tvOrderno;
    private TextView tvTime;
    private Button btRefundOk;
    private ImageView dialogRefundokIvType;
    private TextView dialogRefundokTvTypeName;
    private TextView dialogRefundokTvIsSuccess;
    private CountDownTextViewHelper helper_pay;
    private Window window;
    private  TextView refundok_orrderno_name;
    private  TextView refundok_orrderno_mao;

    public RefundMsgDialog(Activity context) {
        this.context = context;
        init();
    }

    private void init(){
        mdialogr = new Dialog(context,R.style.Theme_Dialog);
        mdialogr.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_refundok_dialog_layout,null);
        mdialogr.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        window = mdialogr.getWindow();
        lp.copyFrom(window.getAttributes());
        // Window widths are in pixels, so the dialog is 640 px wide at any density.
        lp.width = 640;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        mdialogr.setCancelable(false);
        initSuccessDialogrView(v);
    }

    private void initSuccessDialogrView(View v){
        refundok_orrderno_name = v.findViewById(R.id.refundok_orrderno_name);
        refundok_orrderno_mao = v.findViewById(R.id.refundok_orrderno_mao);

        dialogRefundokTvTypeName = v.findViewById(R.id.dialog_refundok_tv_type_name);
        dialogRefundokIvType = v.findViewById(R.id.dialog_refundok_iv_type);
        dialogRefundokTvIsSuccess = v.findViewById(R.id.dialog_refundok_tv_is_success);
        diloagRefundIv = v.findViewById(R.id.diloag_refund_iv);
        tvRefundMoney = v.findViewById(R.id.tv_refund_money);
        tvOrderno = v.findViewById(R.id.tv_orderno);
        tvTime = v.findViewById(R.id.tv_time);
        btRefundOk = v.findViewById(R.id.bt_refund_ok);
        btRefundOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!context.isFinishing()) {
                    mdialogr.dismiss();
                }
            }
        });
        // The countdown writes into the same time view that setData fills with trade_td.
        helper_pay = new CountDownTextViewHelper(tvTime,"0", 4, 1);
        helper_pay.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                if (!context.isFinishing()) {
                    mdialogr.dismiss();
                }
            }
        });
    }

    public void setData(Boolean isSuccess,String type,String money,String errorMgs,String trade_id,String trade_td){
        // An empty trade_id hides the order number along with its label and colon, but still sets
        // a fixed 20-character text so the hidden view keeps its layout space. A null trade_id
        // counts as non-empty, which makes the views visible with an empty number.
        if ("".equals(trade_id)){
           tvOrderno.setVisibility(View.INVISIBLE);
            refundok_orrderno_name.setVisibility(View.INVISIBLE);
            refundok_orrderno_mao.setVisibility(View.INVISIBLE);
            trade_id= "12345678912345678912";
        }else {
            tvOrderno.setVisibility(View.VISIBLE);
            refundok_orrderno_name.setVisibility(View.VISIBLE);
            refundok_orrderno_mao.setVisibility(View.VISIBLE);
        }
        tvOrderno.setText(trade_id);

        tvTime.setText(trade_td);
        // isSuccess is unboxed here, so a null Boolean throws NullPointerException.
        if (isSuccess){
            diloagRefundIv.setImageResource(R.mipmap.ic_success);
            dialogRefundokTvIsSuccess.setText(context.getResources().getString(R.string.refund_successful));
            // Only the success branch parses money, which is in cents. doubleValue drops trailing
            // zeros, so "1234" shows ¥12.34 while "1200" shows ¥12.0, and non-numeric money throws
            // NumberFormatException.
            double am = Double.valueOf(money);
            double account = new BigDecimal(am / 100).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            tvRefundMoney.setText("¥"+account);

        }else {
            diloagRefundIv.setImageResource(R.mipmap.ic_fail);
            dialogRefundokTvIsSuccess.setText(context.getResources().getString(R.string.refund_failed));
            // On failure, money is ignored and errorMgs follows the failure text after a blank
            // line; a null errorMgs appears as "null".
            dialogRefundokTvIsSuccess.append("\n\n"+errorMgs);
        }

        // Only "ali" selects Alipay and anything else shows WeChat; a null type throws
        // NullPointerException.
        if (type.equals("ali")) {
            dialogRefundokIvType.setImageResource(R.mipmap.ic_zhifubao);
            dialogRefundokTvTypeName.setText(context.getResources().getString(R.string.alipay));
        } else {
            dialogRefundokIvType.setImageResource(R.mipmap.ic_weixin);
            dialogRefundokTvTypeName.setText(context.getResources().getString(R.string.wetchat));
        }


    }

    /**
     * Opening the dialog and starting the countdown are both skipped while the activity is
     * finishing.
     */
    public void show(){
        if (!context.isFinishing()) {
            mdialogr.show();
            helper_pay.start();
        }
    }


}
