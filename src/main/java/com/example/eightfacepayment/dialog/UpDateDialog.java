/*
 * Builds an update prompt from R.layout.dialog_update and puts it on screen before the constructor
 * returns, so setData fills the version and memo texts of a dialog that is already visible. The
 * yes button calls download() on the UpdateAppManager passed in and then dismisses. The no button
 * only dismisses.
 */
package com.example.eightfacepayment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;

public class UpDateDialog {
    private Context context;
    private Dialog dialog;
    private UpdateAppBean updateApp;
    private TextView new_Version;
    private TextView tv_memo;
    private UpdateAppManager updateAppManager;

    public UpDateDialog(Context context,UpdateAppBean updateApp,UpdateAppManager updateAppManager){
        this.context=context;
        this.updateApp=updateApp;
        this.updateAppManager=updateAppManager;
        intDialog();
    }

    private void intDialog() {
        dialog=new Dialog(this.context,R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_update,null);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        Window window=dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Both dimensions wrap the content, so the layout sizes the dialog instead of it being
        // stretched to the screen width.
        layoutParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // With cancel disabled, the back key does not close the prompt, so one of the two buttons
        // must be pressed.
        dialog.setCancelable(false);
        initView(view);
    }

    private void initView(View view) {
        new_Version=view.findViewById(R.id.new_Version);
        tv_memo=view.findViewById(R.id.memo);
        view.findViewById(R.id.diloag_update_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download starts before the dismiss, through the manager supplied at
                // construction.
                updateAppManager.download();
                dialog.dismiss();
            }
        });
        View.OnClickListener onClickListener_no=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.diloag_update_no).setOnClickListener(onClickListener_no);
        // Showing here means construction alone displays the dialog. A later show() call leaves it
        // visible.
        dialog.show();
    }

    public void show(){
        dialog.show();
    }
    public void dismiss(){
        dialog.dismiss();
    }

    public void setData(String version, String memo) {
        new_Version.setText(version);
        tv_memo.setText(memo);
    }
}
