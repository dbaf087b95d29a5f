/*
 * Sign-in screen for the payment app, which also lets the user pick a device maker. initWidget
 * runs initUI, setData and setListener in that order: views are looked up first, then the
 * shared-preference helper is created, then listeners are attached and saved credentials are
 * filled in. The text watchers keep the user and psw fields current for the login click. Login
 * hashes the password, posts the form through LoadData, and on success code 100 copies the
 * returned merchant and store fields into SharedUtil before opening MainActivity.
 */
package com.example.eightfacepayment.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.adapter.WxRateAdapter;
import com.example.eightfacepayment.bean.Login;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.MD5;
import com.example.eightfacepayment.utils.MD5Utils;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText et_user;
    private EditText et_password;
    private ToggleButton tb_hidePwd;
    private TextView tv_login;
    /**
     * Written only by the two text watchers and read by the login click and Login, so they stay
     * null until either input field first changes.
     */
    private String user;
    private String psw;
    /**
     * Assigned in setData and appended to the first MD5 digest in Login before hashing again.
     */
    private String secretkey;
    private Dialog mdialog;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_ma;
    private ListView lv_team;
    private WxRateAdapter makerAdapter;
    private List<String> makers;
    private LinearLayout ll_ma;
    private TextView tv_change;
    private SharedUtil sharedUtil;
    /**
     * Maker name last picked in the dialog and read back from SharedUtil; null means nothing was
     * stored yet.
     */
    private String ma;
    /**
     * 服务器返回信息
     */
    private int uid;
    /**
     * Filled from the login response in onSuccess, and each value is also written to sharedUtil
     * there.
     */
    private String mch_name;
    private String reg_time;
    private String appid;
    private String key;
    private String store_name;
    private int store_id;
    private TextView tc_cancel1;
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }
    @Override
    public void initWidget() {
        super.initWidget();
        // The order matters: setListener calls sharedUtil.getUser(), and sharedUtil is only
        // created in setData, which in turn needs the views found by initUI.
        initUI();
        setData();
        setListener();
    }
    private void initUI() {
        tv_ma = findViewById(R.id.tv_ma);
        ll_ma = findViewById(R.id.ll_ma);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        et_user = findViewById(R.id.et_user);
        et_password = findViewById(R.id.et_password);
        tb_hidePwd = findViewById(R.id.tb_hidePwd);
        tv_login = findViewById(R.id.tv_login);
        findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));
            }
        });
    }
    private void setData() {
        iv_back.setVisibility(View.GONE);
        tv_title.setText("登录");
        secretkey="SECRET_SALT_PLACEHOLDER";
        sharedUtil = SharedUtil.getShare(LoginActivity.this);
        ma = sharedUtil.getMa();
        // With no stored choice, the label falls back to the first entry of the maker list built
        // in showEquipment.
        if (ma==null){
            tv_ma.setText("君时达");
        }else {
            tv_ma.setText(ma);
        }

        // The button stays disabled until a text watcher fires; the setText calls at the end of
        // setListener fire them.
        tv_login.setEnabled(false);
    }
    private void setListener() {

        //选择设备厂家
        ll_ma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEquipment();
            }
        });

         /*
        设置两个账户的文字发生改变监听，若用户名或密码不为空，则启用登录按钮
         */
        et_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are re-read because either one changing can flip the button state.
                // It is disabled only when both are empty: user "abc" with an empty password
                // enables it, and the click then shows the empty-password toast.
                user = et_user.getText().toString();
                psw = et_password.getText().toString();
                if (user.length() == 0 && psw.length() == 0)  {
                    tv_login.setBackgroundResource(R.drawable.shape_loginafter_backgr);
                    tv_login.setEnabled(false);
                } else {
                    tv_login.setBackgroundResource(R.drawable.shape_loginafter_backgr);
                    tv_login.setEnabled(true);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                user = et_user.getText().toString();
                psw = et_password.getText().toString();
                if (user.length() == 0 && psw.length() == 0)  {
                    tv_login.setBackgroundResource(R.drawable.shape_loginafter_backgr);
                    tv_login.setEnabled(false);
                } else {
                    tv_login.setBackgroundResource(R.drawable.shape_loginafter_backgr);
                    tv_login.setEnabled(true);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

          /*
        设置是否显示密码
         */

        tb_hidePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. The switch
                // happens only when the field has text, so toggling an empty field leaves the
                // earlier mode in place.
                if (isChecked) {
                    if (et_password.getText().length() > 0) {
                        et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // Puts the cursor back at the end of the text after the transformation
                        // changes.
                        et_password.setSelection(et_password.getText().toString().length());
                    }

                } else {
                    if (et_password.getText().length() > 0) {
                        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        et_password.setSelection(et_password.getText().toString().length());
                    }

                }
            }
        });
         /*
        登录
         */
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the cached user and psw fields rather than reading the views, relying on
                // the watchers having run.
                if (StringUtil.isEmpty(user)){
                    showToast("账号不能为空");
                } else if (StringUtil.isEmpty(psw)){
                    showToast("密码不能为空");
                }else {
                    Login();
                }

            }
        });

        // This must come after the watchers are registered: setting the saved values triggers
        // onTextChanged, which fills user and psw and enables the button without any typing.
        et_user.setText(sharedUtil.getUser());
        et_password.setText(sharedUtil.getPassword());

    }


         /*
        选择设备厂家
         */
    private void showEquipment() {
        // A new dialog is built on each open and replaces mdialog, so the cancel label and item
        // click always dismiss the one currently showing.
        mdialog = new Dialog(LoginActivity.this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示程序的标题栏
        View contentview = LayoutInflater.from(LoginActivity.this).inflate(R.layout.team_list, null);

        lv_team = contentview.findViewById(R.id.lv_team);
        tv_change = contentview.findViewById(R.id.tv_change);
        tv_change.setText("选择设备厂家");
        mdialog.setContentView(contentview);

        Window dialogWindow = mdialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(dialogWindow.getAttributes()); // 获取对话框当前的值
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 高度

        mdialog.show();

        // The full-width, wrap-height parameters copied from the window are applied once the
        // dialog is showing.
        dialogWindow.setAttributes(layoutParams);
        // With back-press cancelling disabled, the dialog closes only through an item click or the
        // tv_cancel1 label.
        mdialog.setCancelable(false);//设置无法返回键取消弹窗
        // The list is rebuilt on each open, and the item click indexes into this same list:
        // position 2 gives "天之河".
        makers = new ArrayList<>();
        makers.add("君时达");
        makers.add("金股");
        makers.add("天之河");
        makers.add("织点");
        makers.add("联迪");

        makerAdapter = new WxRateAdapter(LoginActivity.this, makers);
        lv_team.setAdapter(makerAdapter);
        initStoresview(contentview);


        lv_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_ma.setText(makers.get(position));
                // Persisted so that setData shows this maker the next time the screen opens.
                sharedUtil.setMa(makers.get(position));
                mdialog.dismiss();

            }

        });
    }

    /**
     * Must receive the inflated dialog content view, since tv_cancel1 is found inside that layout
     * and not in the activity.
     */
    public void initStoresview(View v) {

        tc_cancel1 = v.findViewById(R.id.tv_cancel1);
        tc_cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                mdialog.dismiss();
            }
        });
    }

    /**
     * Sends the login form and handles the reply. The loading indicator shown here is hidden only
     * in onSuccess or onFailure, because onPreStart and onFinish are empty.
     */
    private void Login() {
        showLoading();
        //提交的字段及字段值
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(1));
        map.put("terminal", String.valueOf(1));
        map.put("tel", user);
        // The password is hashed twice: MD5Utils.md5 on the raw text, then MD5.md5 on that digest
        // with secretkey appended, and only the second digest is sent.
        String md5Psw = MD5Utils.md5(psw);
        map.put("pass", MD5.md5(md5Psw + secretkey));
        LoadData.lodajson1(LoginActivity.this, "", map, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onPreStart() {
            }
            @Override
            public void onFinish() {
            }
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                Gson gson = new Gson();
                // The JSONObject is turned back into a string and parsed by Gson into the Login
                // bean.
                Login login = gson.fromJson(String.valueOf(response), Login.class);
                // Code 100 counts as success; any other code shows the server's msg text and stays
                // on this screen.
                if (login.getCode() == 100) {
                    uid = login.getData().getUid();
                    sharedUtil.setUid(uid);
                    mch_name = login.getData().getMch_name();
                    sharedUtil.setMchName(mch_name);
                    reg_time = login.getData().getReg_time();
                    sharedUtil.setRegTime(reg_time);
                    appid = login.getData().getAppid();
                    sharedUtil.setAppId(appid);
                    key = login.getData().getKey();
                    sharedUtil.setKey(key);
                    store_name = login.getData().getStore_name();
                    sharedUtil.setStoreName(store_name);
                    store_id = login.getData().getSid();
                    sharedUtil.setStoreId(store_id);
                    // The same phone number is stored both as user and as name.
                    sharedUtil.setUser(user);
                    sharedUtil.setName(user);
                    sharedUtil.setStoreQECodePath(login.getData().getQrpath());
                    // The numeric uid is also passed to MyApplication as a string.
                    MyApplication.setUser(String.valueOf(uid));
                    // The raw password is stored, and setListener reads it back into the field on
                    // the next launch.
                    sharedUtil.setPassword(psw);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));

                } else {
                    showToast(login.getMsg());
                    hideLoading();

                }
            }


            @Override
            public void onFailure(VolleyError error) {
                // The Volley error's string form is appended to the failure message shown to the
                // user.
                showToast("请求登录服务器失败"+error);
                hideLoading();
            }

        });
    }

}
