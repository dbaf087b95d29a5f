/*
 * Shows a full-screen, non-cancelable payment result. setData picks the brand logo, the success or
 * failure title, and either a formatted amount or a raw message. show() opens the dialog and
 * starts a countdown in the time view while the activity is not finishing. The back layout, a tap
 * on the time view and the end of the countdown all close it through dismiss().
 */
package com.example.eightfacepayment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.utils.CountDownTextViewHelper;

import java.math.BigDecimal;

public class SuccessDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity context;
    private ImageView iv_payType;
    private TextView tv_payType;
    private TextView tv_title;
    private TextView tv_Paymoney;
    private TextView tv_time;
    private CountDownTextViewHelper helper_pay;
    private LinearLayout ll_back;

    public SuccessDialog(Activity context) {
        this.context = context;
        initDialog();
    }

    public void initDialog() {
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(
                R.layout.success_dialog, null);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        initView(v);
    }

    private void initView(View v) {

        iv_payType = v.findViewById(R.id.iv_payType);
        tv_payType = v.findViewById(R.id.tv_payType);
        tv_title = v.findViewById(R.id.tv_title);
        tv_Paymoney = v.findViewById(R.id.tv_Paymoney);
        tv_time = v.findViewById(R.id.tv_time);
        ll_back = v.findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        v.findViewById(R.id.tv_time).setOnClickListener(this);
        // The time view both runs this countdown and works as a tap-to-close control through
        // onClick.
        helper_pay = new CountDownTextViewHelper(tv_time, "回到首页", 5, 1);
        helper_pay.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                dismiss();

            }
        });

    }




    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_time) {
            dismiss();
        }
    }

    public void setData(String type, String money, int n) {
        // Only "wx" selects the first logo; any other type, null included, gets the second.
        if ("wx".equals(type)) {
            iv_payType.setImageResource(R.mipmap.logo_medium);
        } else {
            iv_payType.setImageResource(R.mipmap.zhifub);
        }

        // Any n other than 1 counts as failure, for example 0 or 2.
        if (n==1){
            tv_payType.setText("支付成功");
            tv_title.setText("支付成功");
        }else {
            tv_payType.setText("支付失败");
            tv_title.setText("支付失败");
        }

        if(n==1){
            // On success, money is in cents and the BigDecimal keeps two places, so "1234" shows
            // ¥12.34 and "1200" shows ¥12.00. Non-numeric money throws NumberFormatException.
            double dm = Double.valueOf(money);
            BigDecimal iee = new BigDecimal(dm / 100).setScale(2,
                    BigDecimal.ROUND_HALF_UP);
            tv_Paymoney.setText("¥" + iee);
        }else {
            tv_Paymoney.setText(money);
            // The size is in sp and is never reset, so a later success on the same instance keeps
            // the failure size.
            tv_Paymoney.setTextSize(25);
        }
    }

    public void show() {
        if (!context.isFinishing()) {
            dialog.show();
            helper_pay.start();
        }
    }

    /**
     * Unlike show(), this closes the dialog without checking whether the activity is finishing.
     */
    public void dismiss() {
        dialog.dismiss();

    }
}
