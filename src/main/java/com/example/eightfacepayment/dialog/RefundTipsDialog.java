/*
 * Asks the user to confirm a refund in a non-cancelable dialog. The cancel view closes the dialog
 * itself. The confirm view does nothing until a caller attaches a listener through
 * setOnClickListener, and that listener must then call dismiss(). show() and dismiss() both do
 * nothing while the activity is finishing.
 */
package com.example.eightfacepayment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.eightfacepayment.R;

/**
 * 确认退款
 */

public class RefundTipsDialog {
    private Dialog mdialog11;
    private Activity context;
    private TextView textView;

    public RefundTipsDialog(Activity context) {
        this.context = context;
        init();
    }

    public void init() {
        mdialog11 = new Dialog(context,R.style.Theme_Dialog);
        mdialog11.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.custom_makesure_refund_dialog_layout,null);
        mdialog11.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mdialog11.getWindow();
        lp.copyFrom(window.getAttributes());
        // This width is in pixels, so the dialog is 806 px wide at any density.
        lp.width = 806;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        mdialog11.setCancelable(false);
        initView(v);
    }


    private void initView(View v) {
            v.findViewById(R.id.tv_cancel_ref).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!context.isFinishing()) {
                        mdialog11.dismiss();
                    }
                }
            });
        // Kept as a field so that setOnClickListener can attach the confirm action after
        // construction; a later call replaces the earlier listener.
        textView = v.findViewById(R.id.tv_ok_ref);
    }


    public void setOnClickListener(View.OnClickListener listener){
        textView.setOnClickListener(listener);
    }


    public void show(){
        if (!context.isFinishing()) {
            mdialog11.show();
        }
    }


    public void dismiss(){
        if (!context.isFinishing()) {
            mdialog11.dismiss();
        }
    }

}
