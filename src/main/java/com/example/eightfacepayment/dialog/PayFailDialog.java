/*
 * Shows a non-cancelable payment-failure notice by reusing the gathering-ok layout. initView swaps
 * in the fail icon, hides the amount field and adds a colon to the order label, and setData then
 * writes the failure title, the payment brand and the order number. show() opens the dialog and
 * starts the countdown only while the activity is not finishing. The OK button and the end of the
 * countdown both go through dismiss().
 */
package com.example.eightfacepayment.dialog;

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

public class PayFailDialog implements View.OnClickListener  {

    private Dialog dialog;
    private Activity context;
    private TextView tvGatheringMoney;
    private ImageView dialogGatheringPayTypeIcon;
    private TextView dialogGatheringPayType;
    private TextView tvOrderno;
    private TextView tvTime;
    private CountDownTextViewHelper helper_pay;
    private TextView dialogGatheringTitle;
    private ImageView dialogGatheringIcon;
    private TextView dialog_ding_dan;
    private TextView diloagFailRefund;
    public PayFailDialog(Activity context) {
        this.context =context;
        initDialog();
    }

    public void initDialog(){
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(
                R.layout.custom_gatheringok_dialog_layout, null);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        initView(v);
    }

    private void initView(View v){
        diloagFailRefund = v.findViewById(R.id.diloag_fail_refund);
        dialogGatheringIcon = v.findViewById(R.id.dialog_gathering_icon);
        // NoticeDialog uses the same layout, so the fail icon has to be applied in code for every
        // instance.
        dialogGatheringIcon.setImageResource(R.mipmap.ic_fail);
        dialogGatheringTitle = v.findViewById(R.id.dialog_gathering_title);
        tvGatheringMoney = v.findViewById(R.id.tv_gathering_money);
        dialogGatheringPayTypeIcon = v.findViewById(R.id.dialog_gathering_pay_type_icon);
        dialogGatheringPayType = v.findViewById(R.id.dialog_gathering_pay_type);
        tvOrderno = v.findViewById(R.id.tv_orderno);
        tvTime = v.findViewById(R.id.tv_time);
        v.findViewById(R.id.bt_gathering_ok).setOnClickListener(this);
        helper_pay = new CountDownTextViewHelper(tvTime,"0", 4, 1);
        helper_pay.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                dismiss();
            }
        });

        dialog_ding_dan = v.findViewById(R.id.dialog_ding_dan);
        // This runs once per instance, so the colon never repeats however often setData is called.
        dialog_ding_dan.append(":");
        // The amount view stays hidden; setData puts the amount into the title instead.
        tvGatheringMoney.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_gathering_ok){
            dismiss();
        }
    }

    /**
     * type "ali" selects Alipay, and any other value selects WeChat. money is appended to the title
     * as given, with no cents conversion. A null trade_id throws on equals().
     */
    public void setData(String type,String money,String trade_id){

        if("ali".equals(type)){
            dialogGatheringPayType.setText(context.getResources().getString(R.string.alipay));
            dialogGatheringPayTypeIcon.setImageResource(R.mipmap.ic_zhifubao);

        }else{
            dialogGatheringPayType.setText(context.getResources().getString(R.string.wetchat));
            dialogGatheringPayTypeIcon.setImageResource(R.mipmap.ic_weixin);
        }
        dialogGatheringTitle.setText(context.getResources().getString(R.string.receivables_failed));
        // setText first replaces any earlier title, so repeated setData calls don't pile up
        // amounts. For example, money "12.00" gives the failure text, a blank line, then 12.00.
        dialogGatheringTitle.append("\n\n"+money);


        if(!trade_id.equals("")) {
            tvOrderno.setText("" + trade_id);
            tvOrderno.setVisibility(View.VISIBLE);
            dialog_ding_dan.setVisibility(View.VISIBLE);
        } else if (trade_id.equals("")){
            // INVISIBLE rather than GONE keeps the order view's space in the layout, and a fixed
            // 20-character text is set while the view is hidden.
            tvOrderno.setVisibility(View.INVISIBLE);
            tvOrderno.setText("12345678912345678912");
            dialog_ding_dan.setVisibility(View.INVISIBLE);
        }

    }

    public void show(){
        // Opening the dialog and starting the countdown are both skipped while the activity is
        // finishing.
        if (!context.isFinishing()) {
            dialog.show();
            helper_pay.start();
        }
    }
    /**
     * Unlike show(), this makes no finishing check; it is the one close path that both the button
     * and the countdown use.
     */
    public void dismiss(){
        dialog.dismiss();

    }
}
