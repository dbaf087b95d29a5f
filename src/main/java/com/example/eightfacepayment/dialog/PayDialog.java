/*
 * Shows a non-cancelable waiting dialog whose five dots animate progress. show() opens it and
 * starts a background thread that keeps lighting the first nums dots one by one and then resets
 * all five, posting every image change to a Handler. setIcon sets nums from a step value and fires
 * the Overtime callback at step 16. dismiss() closes the dialog and raises the volatile flag that
 * ends the thread.
 */
package com.example.eightfacepayment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.eightfacepayment.R;

import java.util.ArrayList;
import java.util.List;

public class PayDialog {

    private Dialog dialog;
    private Context context;
    private List<ImageView> list = new ArrayList<>();
    private ImageView imageViewA;
    private ImageView imageViewB;
    private ImageView imageViewC;
    private ImageView imageViewD;
    private ImageView imageViewE;
    /**
     * Once set, this flag is never cleared, so a show() after dismiss() starts a thread that exits
     * at once.
     */
    private volatile boolean dismissed;
    private int nums;
    private Handler handler;
    private Overtime overtime;

    public PayDialog(Context context) {
        this.context = context;
        initDialog();
    }


    private void initDialog() {
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(
                R.layout.dialog_pay, null);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);
        // The no-argument Handler binds to the Looper of the thread that builds it, so the dialog
        // must be built on the UI thread for the posted image updates to run there.
        handler = new Handler();
        initView(v);
    }

    private void initView(View v) {
        imageViewA = v.findViewById(R.id.dialog_iv_a);
        imageViewB = v.findViewById(R.id.dialog_iv_b);
        imageViewC = v.findViewById(R.id.dialog_iv_c);
        imageViewD = v.findViewById(R.id.dialog_iv_d);
        imageViewE = v.findViewById(R.id.dialog_iv_e);
        list.add(imageViewA);
        list.add(imageViewB);
        list.add(imageViewC);
        list.add(imageViewD);
        list.add(imageViewE);
    }

    public void show() {
        dialog.show();
        start();
    }


    public void setIcon(int i) {
        // Steps that arrive while the dialog is hidden are ignored, step 16 included.
        if (!dialog.isShowing()){
            return;
        }

        // Maps the step to a dot count: 1–3 gives 1, 4–6 gives 2, 7–9 gives 3, 10–12 gives 4, and
        // above 12 gives 5. For example, 8 is first set to 2 and then raised to 3 by the next
        // test, and zero or negative steps give 1.
        if (i > 3) {
            nums = 2;
        } else
            nums = 1;

        if (i > 6) {
            nums = 3;
        }

        if (i > 9) {
            nums = 4;
        }

        if (i > 12) {
            nums = 5;
        }

        if (i == 16) {
            if (overtime != null) {
                overtime.chaoshi();
            }
        }
    }

    public void start() {

        new Thread(new Runnable() {
            @Override
            public void run() {
               // The flag is read only at the top of each cycle, so after dismiss() the thread can
               // still post the rest of the current cycle's updates.
               while (!dismissed){
                   // 依次点亮前 nums 个圆点
                   for (int j = 0; j < nums; j++) {
                       final int finalI = j;

                       try {
                           // Each dot takes 1.2 s (600 ms before it lights and 600 ms after), so a
                           // cycle with nums 3 lasts 3.6 s before the reset.
                           Thread.sleep(600);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                       handler.post(new Runnable() {
                           @Override
                           public void run() {
                               list.get(finalI).setImageResource(R.drawable.yuan_c);
                           }
                       });

                       try {
                           Thread.sleep(600);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }

                   // 全部圆点复位
                   for (int i = 0; i < list.size(); i++) {
                       final int finalI = i;
                       handler.post(new Runnable() {
                           @Override
                           public void run() {
                               imageViewA.setImageResource(R.drawable.yuan_a);
                               list.get(finalI).setImageResource(R.drawable.yuan_a);
                           }
                       });
                   }
               }

            }
        }).start();
    }

    public void dismiss() {
        dialog.dismiss();
        dismissed=true;
    }

    public void setChaoSHi(Overtime overtime) {
        this.overtime = overtime;
    }
}
