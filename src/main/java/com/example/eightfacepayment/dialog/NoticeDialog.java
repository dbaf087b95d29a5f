/*
 * Shows a fixed, non-cancelable receipt for a completed collection: the constructor builds the
 * dialog from the gathering-ok layout, setData fills in the payment brand, amount and order
 * number, and show() opens it and starts the countdown on the time view. The dialog closes on its
 * OK button, when the countdown finishes, or through dismiss(). Only dismiss() also sets the host
 * activity's result to 1, so callers that rely on that result must close the dialog through it.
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

import java.math.BigDecimal;

public class NoticeDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity context;
    private TextView tvGatheringMoney;
    private ImageView dialogGatheringPayTypeIcon;
    private TextView dialogGatheringPayType;
    private TextView tvOrderno;
    private TextView tvTime;
    private CountDownTextViewHelper helper_pay;


    public NoticeDialog(Activity context) {
        this.context = context;
        initDialog();
    }

    public void initDialog() {
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(
                R.layout.custom_gatheringok_dialog_layout, null);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Window widths are in pixels, so the dialog stays 640 px wide at any screen density, and
        // its height follows the content.
        lp.width = 640;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        initView(v);
    }

    private void initView(View v) {
        tvGatheringMoney = v.findViewById(R.id.tv_gathering_money);
        dialogGatheringPayTypeIcon = v.findViewById(R.id.dialog_gathering_pay_type_icon);
        dialogGatheringPayType = v.findViewById(R.id.dialog_gathering_pay_type);
        tvOrderno = v.findViewById(R.id.tv_orderno);
        tvTime = v.findViewById(R.id.tv_time);
        v.findViewById(R.id.bt_gathering_ok).setOnClickListener(this);

        // Built once here and started in show(); the finish callback closes the Dialog directly
        // rather than through dismiss(), so it never touches the activity result.
        helper_pay = new CountDownTextViewHelper(tvTime, "0", 4, 1);
        helper_pay.setOnFinishListener(new CountDownTextViewHelper.OnFinishListener() {
            @Override
            public void finish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_gathering_ok) {
            dialog.dismiss();
        }
    }

    /**
     * money is in cents, e.g. "1234" gives ¥12.34 and "1200" gives ¥12.00. A non-numeric value
     * throws NumberFormatException. A type other than
     * "wx" or "ali" leaves the previous label and icon. A null trade_id prints as "null".
     */
    public void setData(String type, String money, String trade_id) {
        if ("wx".equals(type)) {
            dialogGatheringPayType.setText(context.getResources().getString(R.string.wetchat));
            dialogGatheringPayTypeIcon.setImageResource(R.mipmap.ic_weixin);
        } else if ("ali".equals(type)) {
            dialogGatheringPayType.setText(context.getResources().getString(R.string.alipay));
            dialogGatheringPayTypeIcon.setImageResource(R.mipmap.ic_zhifubao);
        }
        // The division happens in double before rounding, so the BigDecimal starts from a binary
        // approximation, and half-up rounding to two places gives the shown value; for example,
        // "5" becomes 0.05 and is shown as ¥0.05.
        double dm = Double.valueOf(money);
        BigDecimal iee = new BigDecimal(dm / 100).setScale(2,
                BigDecimal.ROUND_HALF_UP);
        tvGatheringMoney.setText("¥" + iee);
        tvOrderno.setText(""+trade_id);
    }

    public void show() {
        dialog.show();
        helper_pay.start();

    }

    public void dismiss() {
        dialog.dismiss();
        context.setResult(1);
    }

    /**
     * Makes the window a system alert. It has to run before show(), since a window's type is fixed
     * once the window is added, and the app needs permission to draw over other apps.
     */
    public void dialogType(){
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
}
