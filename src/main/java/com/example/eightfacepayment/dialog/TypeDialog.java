/*
 * Shows a list dialog anchored to the bottom of the screen at full width, with a title and a
 * cancel label. The constructor builds the whole dialog, so setData, setTitleName and
 * setOnItemClickListener can all run before show(). Item taps go to the caller's listener, while
 * the cancel label goes to this object's onClick, which dismisses the dialog.
 */
package com.example.eightfacepayment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.adapter.ItemPayTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class TypeDialog implements View.OnClickListener {

    private Activity context;
    private Dialog mdialogr;
    private ListView listView;
    /**
     * This is the dialog's own copy of the shown strings. The adapter keeps this same instance, so
     * later updates must change it in place rather than replace it.
     */
    private List<String> list;
    private TextView title;
    private TextView cancel;
    private ItemPayTypeAdapter itemPayTypeAdapter;

    public TypeDialog(Activity context) {
        this.context = context;
        initDailog();
    }

    private void initDailog() {
        mdialogr = new Dialog(context, R.style.Theme_Dialog);
        mdialogr.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_type, null);
        listView = inflate.findViewById(R.id.dialog_listview);
        title = inflate.findViewById(R.id.dialog_type_tv_title);
        cancel = inflate.findViewById(R.id.dialog_type_tv_cancel);
        cancel.setOnClickListener(this);
        mdialogr.setContentView(inflate);
        mdialogr.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        Window dialogWindow = mdialogr.getWindow();
        // Copying the window's current attributes keeps the theme's other settings, so only width
        // and height are overridden.
        attributes.copyFrom(dialogWindow.getAttributes());
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        // The back key cannot cancel the dialog, so the cancel label or a caller's dismiss() must
        // close it.
        mdialogr.setCancelable(false);
    }

    public void setData(List<String> simpLeilist) {
        // The first call creates the adapter over a copy of the input. Later calls refill that
        // copy and notify the adapter, so the caller's list is not shared and can change
        // afterwards.
        if (itemPayTypeAdapter == null) {
            list = new ArrayList<>();
            list.addAll(simpLeilist);
            itemPayTypeAdapter = new ItemPayTypeAdapter(context, list);
            listView.setAdapter(itemPayTypeAdapter);
        } else {
            list.clear();
            list.addAll(simpLeilist);
            itemPayTypeAdapter.notifyDataSetChanged();
        }
    }

    public void show() {
        mdialogr.show();
    }

    public void dismiss() {
        mdialogr.dismiss();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);

    }

    public void setTitleName(String titleName) {
        // Concatenating with an empty string shows a null title as the text "null" instead of
        // failing.
        title.setText(titleName + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_type_tv_cancel:
                dismiss();
                break;
        }
    }
}
