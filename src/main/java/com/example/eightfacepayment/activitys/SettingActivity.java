/*
 * Settings screen where the user picks one of two connection options and a device maker, then
 * continues to the next screen. onCreate binds the views, marks the first option as checked, and
 * shows the maker stored through SharedUtil, or a fixed default name when none is stored. The two
 * option rows act as a pair: each click sets both check boxes and both backgrounds, so one option
 * stays selected. The confirm button routes to a screen based on which box is checked. Tapping the
 * maker row opens a bottom dialog with a fixed list of makers, and a pick updates the label and
 * saves the name.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.adapter.WxRateAdapter;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

    private CheckBox radio1;
    private CheckBox radio2;
    TextView sure;
    private LinearLayout check1;
    private LinearLayout check2;
    private SharedUtil sharedUtil;
    private LinearLayout ll_ma;
    private TextView tv_ma;
    /**
     * Stored maker name read in onCreate; null when nothing has been saved yet.
     */
    private String ma;
    /**
     * A new dialog is assigned on each showEquipment call, so the cancel and item listeners
     * dismiss the one opened last.
     */
    private Dialog mdialog;
    private TextView tc_cancel1;
    private TextView tv_change;
    private ListView lv_team;
    private WxRateAdapter makerAdapter;
    private List<String> makers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        check1 = findViewById(R.id.check1);
        check2 = findViewById(R.id.check2);
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);
        ll_ma = findViewById(R.id.ll_ma);
        tv_ma = findViewById(R.id.tv_ma);
        // The first option starts checked on every launch; nothing in this class saves which
        // option was chosen.
        radio1.setChecked(true);
        sure = findViewById(R.id.sure);
        sharedUtil = SharedUtil.getShare(this);
        ma = sharedUtil.getMa();
        // With no saved maker, the label shows the same name that heads the list built in
        // showEquipment.
        if (ma==null){
            tv_ma.setText("君时达");
        }else {
            tv_ma.setText(ma);
        }

        setListener();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.xians);

    }

    private void setListener() {
        // 第一个选择框
        check1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes and both backgrounds change together, so exactly one option reads and
                // looks selected after a row tap.
                radio1.setBackgroundResource(R.mipmap.dianji);
                radio2.setBackgroundResource(R.mipmap.moren);
                radio1.setChecked(true);
                radio2.setChecked(false);
            }

        });
        // 第二个选择框
         check2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio2.setBackgroundResource(R.mipmap.dianji);
                radio2.setChecked(true);
                radio1.setChecked(false);
                radio1.setBackgroundResource(R.mipmap.moren);
            }

        });

        ll_ma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEquipment();
            }
        });

        //确认事件
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second option goes to MainActivity and the first to ConnectionModeActivity;
                // with neither checked, the tap does nothing.
                if (radio2.isChecked()) {
                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                    startActivity(intent);
                }else if (radio1.isChecked()){
                Intent intent = new Intent(SettingActivity.this, ConnectionModeActivity.class);
                startActivity(intent);
                }
            }
        });
    }

    private void showEquipment() {
        // A fresh dialog is built from the team_list layout each time, and its title view is
        // reused for the maker prompt.
        mdialog = new Dialog(this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(this).inflate(R.layout.team_list, null);
        lv_team = inflate.findViewById(R.id.lv_team);
        tv_change = inflate.findViewById(R.id.tv_change);
        tv_change.setText("选择设备厂家");
        mdialog.setContentView(inflate);
        mdialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置弹出框的宽高
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = mdialog.getWindow();
        // Copies the window's current attributes so that only the size changes: full screen width
        // at the bottom, and only as tall as the list needs.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mdialog.show();
        window.setAttributes(layoutParams);
        // Back press does not close the dialog, so it closes through the cancel view wired in
        // initStoresview or through a list pick.
        mdialog.setCancelable(false);

        // The list is rebuilt on every open, so the label and the stored value always come from
        // these four names.
        makers = new ArrayList<>();
        makers.add("君时达");
        makers.add("金股");
        makers.add("天之河");
        makers.add("织点");

        makerAdapter = new WxRateAdapter(SettingActivity.this,makers);
        lv_team.setAdapter(makerAdapter);

        initStoresview(inflate);

        lv_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i maps straight into makers because the adapter was built from the same
                // list.
                tv_ma.setText(makers.get(i));
                // Saving the name makes the next onCreate show it instead of the default.
                sharedUtil.setMa(makers.get(i));
                mdialog.dismiss();
            }
        });
    }
    /**
     * Wires the cancel view in the given inflated layout to dismiss mdialog, so it must be called
     * after mdialog is assigned.
     */
    public void initStoresview(View inflate) {
        tc_cancel1 = inflate.findViewById(R.id.tv_cancel1);
        tc_cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdialog.dismiss();
            }
        });
    }

}
