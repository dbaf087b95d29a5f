/*
 * Password recovery screen. BaseActivity.onCreate sets activity_change_password as the layout and
 * then calls initWidget here, which finds the views, sets the title, builds a 60-second countdown
 * on the code button and attaches the click handlers. Tapping the code button checks the phone
 * number with Validator.checkMobile and posts it as tel to passVerify. Tapping the find button
 * posts the phone, code and both password fields to restPassword. Both requests show the loading
 * dialog and hide it in their success and failure callbacks, and a reply code of 100 means
 * success.
 */
package com.example.eightfacepayment.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.bean.Password;
import com.example.eightfacepayment.bean.Verify;
import com.example.eightfacepayment.utils.LoadData;
import com.example.eightfacepayment.utils.Validator;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 密码找回页面
 */
public class ChangePasswordActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText ed_inputPhone;
    private EditText ed_code;
    private TextView tv_code;
    private EditText ed_newCode;
    private EditText confirm_code;
    private TextView tv_find;
    private TimeCount timeCount;

    @Override
    public void initWidget() {
        super.initWidget();
        initUI();
        setData();
        setListener();
    }


    /**
     * initUI
     */
    private void initUI() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        ed_inputPhone = findViewById(R.id.ed_inputPhone);
        ed_code = findViewById(R.id.ed_code);
        tv_code = findViewById(R.id.tv_code);
        ed_newCode = findViewById(R.id.ed_newCode);
        confirm_code = findViewById(R.id.confirm_code);
        tv_find = findViewById(R.id.tv_find);
    }

    /**
     * setData
     */
    private void setData() {
        tv_title.setText("忘记密码");
        // The countdown is tied to tv_code with a 60000 ms total and a 1000 ms step, giving up to
        // 60 ticks; passVerify starts it.
        timeCount = new TimeCount(tv_code, 60000, 1000);
    }

    /**
     * setListener
     */
    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request goes out unless the phone number passes the check; otherwise only a
                // toast is shown.
                if (Validator.checkMobile(ed_inputPhone.getText().toString())) {
                    passVerify();
                } else {
                    showToast("手机号码输入错误");
                }
            }
        });
        tv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restPassword();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void passVerify() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("tel", ed_inputPhone.getText().toString());
        // onPreStart and onFinish are empty, so hiding the dialog is left to onSuccess and
        // onFailure.
        LoadData.lodajson3(ChangePasswordActivity.this, "passVerify", map, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // The countdown starts for any server reply, whether its code is 100 or not;
                // onFailure does not start it.
                timeCount.start();
                Gson gson = new Gson();
                // Gson maps the JSON reply, turned back into a string, onto Verify.
                Verify verify = gson.fromJson(String.valueOf(response), Verify.class);
                if (verify.getCode() == 100) {//成功
                    showToast(verify.getMsg());
                } else {//失败
                    // Both branches show the server message, so the user sees it whatever the
                    // code.
                    showToast(verify.getMsg());
                }
            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                showToast("请求获取验证码失败" + error);
            }
        });
    }


    /**
     * 修改密码
     */
    private void restPassword() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        // Values are sent as typed; this method does not compare the two new password fields.
        map.put("tel", ed_inputPhone.getText().toString());
        map.put("verify", ed_code.getText().toString());
        map.put("new_pass", ed_newCode.getText().toString());
        map.put("end_pass", confirm_code.getText().toString());
        LoadData.lodajson3(ChangePasswordActivity.this, "restPassword", map, new LoadData.ApiRequestCallBack1() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                Gson gson = new Gson();
                Password password = gson.fromJson(String.valueOf(response), Password.class);
                // Only code 100 closes the screen; any other code leaves the fields filled for
                // another try.
                if (password.getCode() == 100) {//成功
                    showToast(password.getMsg());
                    finish();
                } else {//失败
                    showToast(password.getMsg());
                }
            }

            @Override
            public void onPreStart() {

            }

            @Override
            public void onFailure(VolleyError error) {
                hideLoading();
                showToast("请求修改密码失败" + error);
            }
        });
    }
    @Override
    protected void onDestroy() {
        // The countdown is cancelled and its onFinish is then called directly before
        // super.onDestroy, so its finish handling runs even though the timer never reached zero.
        // initWidget always creates timeCount, so it is non-null here.
        timeCount.cancel();
        timeCount.onFinish();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_password;
    }
}
