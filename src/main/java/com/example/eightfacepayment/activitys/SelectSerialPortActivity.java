/*
 * Lets the user pick a serial device and baud rate, open the port, and confirm the link with an
 * echo test before the choice is kept. Setup runs initUI, setData and setListener in that order.
 * Taps then open bottom or centred dialogs that all share the mdialog field, so each new dialog
 * replaces the one that later dismiss calls reach. Choosing a device in showPort leads to
 * openPort, which persists the device and baud through SharedUtil and opens the port with this
 * activity as the open listener. onSuccess then shows the test dialog, where a random number is
 * sent and must be typed back, and the HID extra and the stored code decide which option rows show
 * and whether the prefix and suffix are saved.
 */
package com.example.eightfacepayment.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.example.eightfacepayment.adapter.DeviceAdapter;
import com.example.eightfacepayment.adapter.WxRateAdapter;
import com.example.eightfacepayment.utils.SharedUtil;
import com.kongqw.serialportlibrary.Device;
import com.kongqw.serialportlibrary.SerialPortFinder;
import com.kongqw.serialportlibrary.SerialPortManager;
import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 选择串口页面
 */
public class SelectSerialPortActivity extends BaseActivity implements OnOpenSerialPortListener {

    private ListView lv_devices;
    private SerialPortManager mSerialPortManager;
    /**
     * Last device chosen in the port dialog, read by openPort.
     */
    private Device device;
    private DeviceAdapter mDeviceAdapter;
    private ImageView iv_back;
    private TextView tc_cancel1, tv_quxiao, tv_sure;
    private ListView lv_team;
    /**
     * Single slot for whichever custom dialog is showing; showPort, showPrefix, showTest and
     * showBaud each overwrite it, and every cancel, confirm and item handler dismisses through it.
     */
    private Dialog mdialog;
    /**
     * Prefix and suffix start as ";" and "[" until confirmed in the prefix dialog; they reach
     * SharedUtil only when a test passes with HID null and custom checked.
     */
    private String qianzhui = ";", houzhui = "[";
    private CheckBox codeR, custom;
    private SharedUtil sharedUtil;
    /**
     * Replaced in setData by the stored value; the validation handler compares it with this same
     * literal.
     */
    private String ma = "金股";
    private TextView prefix;
    private LinearLayout ll_port, ll_codeR, ll_custom, ll_Baud;
    private EditText ed_prefix, ed_suffix, ed_validation;
    private TextView port_test, tv_validation, tv_baud;
    /**
     * Decimal text of the number sent in the last communication test, compared with what the user
     * types back.
     */
    private String random;
    private byte[] sendContentBytes;
    /**
     * Overwritten in setData by the intent's HID extra, which may be null; null shows both option
     * rows and forces 9600 baud, while "port" hides them.
     */
    private String HID = "port";
    /**
     * Stored option choice read in setData: 0 checks custom, 1 checks codeR, 2 leaves both
     * unchecked; the row click handlers write 0 or 1 back.
     */
    private int code;
    /**
     * Baud used by openPort: 2400 unless setData forces 9600 or the baud picker sets it.
     */
    private int baud = 2400;
    private WxRateAdapter baudAdapter;
    private List<String> bauds;
    private TextView tv_change;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_serial_port;
    }

    @Override
    public void initWidget() {
        // Order matters: setData and setListener use the views that initUI looks up, and the
        // listeners read the sharedUtil and HID that setData fills.
        super.initWidget();
        initUI();
        setData();
        setListener();
    }

    private void initUI() {
        iv_back = findViewById(R.id.iv_back);
        ll_port = findViewById(R.id.ll_port);
        ll_codeR = findViewById(R.id.ll_codeR);
        ll_custom = findViewById(R.id.ll_custom);
        codeR = findViewById(R.id.codeR);
        custom = findViewById(R.id.custom);
        prefix = findViewById(R.id.prefix);
        ll_Baud = findViewById(R.id.ll_Baud);
        tv_baud = findViewById(R.id.tv_baud);
    }

    private void setData() {
        custom.setChecked(true);
        sharedUtil = SharedUtil.getShare(this);
        ma = sharedUtil.getMa();
        code = sharedUtil.getCode();
        // getStringExtra returns null when the extra is absent, which is the first case handled
        // below.
        HID = getIntent().getStringExtra("HID");
        Log.d("txx","hid:"+HID);
        if (HID == null){
            ll_codeR.setVisibility(View.VISIBLE);
            ll_custom.setVisibility(View.VISIBLE);
            // With HID null the baud is fixed at 9600 and the row is disabled, so taps on it don't
            // open the baud picker.
            baud = 9600;
            tv_baud.setText("9600");
            ll_Baud.setEnabled(false);
        }else if(HID.equals("port")){
            ll_codeR.setVisibility(View.GONE);
            ll_custom.setVisibility(View.GONE);
        }
        // Restores the checkbox look from the stored code: a checked box gets the dianji
        // background and an unchecked one moren. Any other code value keeps custom checked as set
        // above, with the layout backgrounds.
        if (code == 0) {
            custom.setChecked(true);
            custom.setBackgroundResource(R.mipmap.dianji);
            codeR.setChecked(false);
            codeR.setBackgroundResource(R.mipmap.moren);
        } else if (code == 1) {
            codeR.setChecked(true);
            codeR.setBackgroundResource(R.mipmap.dianji);
            custom.setChecked(false);
            custom.setBackgroundResource(R.mipmap.moren);
        } else if (code == 2) {
            codeR.setChecked(false);
            codeR.setBackgroundResource(R.mipmap.moren);
            custom.setChecked(false);
            custom.setBackgroundResource(R.mipmap.moren);
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_port.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPort();
            }
        });
        ll_codeR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two rows act as a radio pair: checking one unchecks the other, and the
                // choice is persisted at once as code 1.
                codeR.setChecked(true);
                codeR.setBackgroundResource(R.mipmap.dianji);
                custom.setChecked(false);
                custom.setBackgroundResource(R.mipmap.moren);
                sharedUtil.setCode(1);
            }
        });
        ll_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the codeR row, persisting code 0.
                custom.setChecked(true);
                custom.setBackgroundResource(R.mipmap.dianji);
                codeR.setChecked(false);
                codeR.setBackgroundResource(R.mipmap.moren);
                sharedUtil.setCode(0);
            }
        });
        prefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrefix();
            }
        });
        ll_Baud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBaud();
            }
        });
    }

    /**
     * 串口连接
     */
    private void showPort() {
        mdialog = new Dialog(SelectSerialPortActivity.this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(SelectSerialPortActivity.this).inflate(R.layout.devices, null);
        tc_cancel1 = layout.findViewById(R.id.tv_cancel1);
        lv_devices = layout.findViewById(R.id.lv_devices);
        // Devices are listed anew each time the dialog opens.
        final ArrayList<Device> devices = new SerialPortFinder().getDevices();
        if (lv_devices != null) {
            mDeviceAdapter = new DeviceAdapter(getApplicationContext(), devices);
            lv_devices.setAdapter(mDeviceAdapter);
        }
        mdialog.setContentView(layout);
        mdialog.getWindow().setGravity(Gravity.BOTTOM);
        // Attributes are copied from the window so the bottom gravity set above is kept; the copy
        // is widened to full width and applied after show().
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        Window window = mdialog.getWindow();
        lp2.copyFrom(window.getAttributes());
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mdialog.show();
        window.setAttributes(lp2);
        // Not cancelable, so back does not dismiss it; only tv_cancel1 or choosing a device closes
        // it.
        mdialog.setCancelable(false);
        // Must run after the views are looked up above, since it attaches handlers to tc_cancel1
        // and lv_devices.
        initStoresListener();
    }

    /**
     * 前后缀设置
     */
    private void showPrefix() {
        mdialog = new Dialog(SelectSerialPortActivity.this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(SelectSerialPortActivity.this).inflate(R.layout.prefix, null);
        ed_prefix = layout.findViewById(R.id.ed_prefix);
        ed_suffix = layout.findViewById(R.id.ed_suffix);
        tv_quxiao = layout.findViewById(R.id.tv_quxiao);
        tv_sure = layout.findViewById(R.id.tv_sure);
        mdialog.setContentView(layout);
        mdialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        Window window = mdialog.getWindow();
        lp2.copyFrom(window.getAttributes());
        // Fixed size in pixels, unlike the full-width bottom dialogs.
        lp2.width = 620;
        lp2.height = 338;
        mdialog.show();
        window.setAttributes(lp2);
        mdialog.setCancelable(false);
        prefixListener();
    }

    /**
     * 前缀后缀点击事件
     */
    private void prefixListener() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. The prefix is checked first, so with both empty
                // only the prefix toast appears. On success the label reads e.g. ";+code+[" for
                // prefix ";" and suffix "[".
                if (TextUtils.isEmpty(ed_prefix.getText().toString())) {
                    showToast("请输入前缀");
                } else if (TextUtils.isEmpty(ed_suffix.getText().toString())) {
                    showToast("请输入后缀");
                } else {
                    qianzhui = ed_prefix.getText().toString();
                    houzhui = ed_suffix.getText().toString();
                    prefix.setText(qianzhui + "+code+" + houzhui);
                    mdialog.dismiss();
                }
            }
        });
        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
        // Typed characters are limited to those in the returned string, and both fields share the
        // same set.
        ed_prefix.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`¬!\\\"£$%^*()~=#{}[];':,./?/*-_+&#;&#;&#;&#@".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        ed_suffix.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`¬!\\\"£$%^*()~=#{}[];':,./?/*-_+&#;&#;&#;&#@".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
    }

    /**
     * 点击事件
     */
    public void initStoresListener() {
        tc_cancel1.setOnClickListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before openPort: a successful open leads to showTest, which reassigns
                // mdialog, so dismissing afterwards could close the test dialog instead.
                mdialog.dismiss();
                device = mDeviceAdapter.getItem(position);
                openPort();
            }
        });
    }

    /**
     * 打开串口
     */
    private void openPort() {
        // The device and baud are stored as a one-item list before the null check and before the
        // open result is known.
        ArrayList<Device> devices = new ArrayList<>();
        devices.add(device);
        sharedUtil.setDevice(devices);
        sharedUtil.setBaud(baud);
        if (device == null) {
            finish();
        } else {
            // Any port opened by an earlier selection is closed before a new manager replaces it,
            // so only one stays open.
            if (null != mSerialPortManager) {
                mSerialPortManager.closeSerialPort();
            }
            mSerialPortManager = new SerialPortManager();
            // This activity receives the open result: onSuccess continues to the test dialog, and
            // onFail explains the failure.
            mSerialPortManager.setOnOpenSerialPortListener(this)
                    .setOnSerialPortDataListener(new OnSerialPortDataListener() {
                        @Override
                        public void onDataReceived(byte[] bytes) {
                            // Incoming bytes are logged as the raw array and as a string decoded
                            // with the platform charset.
                            Log.i("txx", "onDataReceived [ byte[] ]: " + Arrays.toString(bytes));
                            Log.i("txx", "onDataReceived [ String ]: " + new String(bytes));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }

                        @Override
                        public void onDataSent(final byte[] bytes) {
                            Log.i("txx", "onDataSent [ byte[] ]: " + Arrays.toString(bytes));
                            Log.i("txx", "onDataSent [ String ]: " + new String(bytes));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    })
                    .openSerialPort(device.getFile(), baud);
        }
    }

    /**
     * 通讯测试
     */
    private void showTest() {
        // Reached from onSuccess, so mSerialPortManager holds an open port when the test sends
        // through it.
        mdialog = new Dialog(SelectSerialPortActivity.this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(SelectSerialPortActivity.this).inflate(R.layout.port_test, null);
        port_test = layout.findViewById(R.id.port_test);
        tv_validation = layout.findViewById(R.id.tv_validation);
        ed_validation = layout.findViewById(R.id.ed_validation);
        mdialog.setContentView(layout);
        mdialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        Window window = mdialog.getWindow();
        lp2.copyFrom(window.getAttributes());
        lp2.width = 620;
        lp2.height = 338;
        mdialog.show();
        window.setAttributes(lp2);
        mdialog.setCancelable(false);
        // Must follow the lookups above, since the handlers use port_test, tv_validation and
        // ed_validation.
        initListener();
    }

    /**
     * 点击事件
     */
    private void initListener() {
        port_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(10000) gives 0 to 9999, sent as its decimal text; e.g. 57 becomes "57"
                // and the bytes {53, 55}. The result of sendBytes is only logged.
                Random rand = new Random();
                random = "" + rand.nextInt(10000);
                sendContentBytes = random.getBytes();
                boolean sendBytes = mSerialPortManager.sendBytes(sendContentBytes);
                Log.i("txx", "onSend: sendBytes = " + sendBytes);
                // After sending, the send button hides and the confirmation field and button
                // appear, so each dialog sends one value.
                port_test.setVisibility(View.GONE);
                tv_validation.setVisibility(View.VISIBLE);
                ed_validation.setVisibility(View.VISIBLE);
            }
        });

        tv_validation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text must equal the sent value exactly; a mismatch closes the dialog,
                // and the user has to choose a port again to retest.
                if (!ed_validation.getText().toString().equals(random)) {
                    showToast("确认码不正确，请重新选择串口号进行测试");
                    mdialog.dismiss();
                } else {
                    // On a match with HID null, the activity finishes once codeR or custom is
                    // checked, and custom first persists the prefix and suffix. With neither box
                    // checked, or with HID neither null nor "port", the dialog stays open.
                    if (HID == null){
                        if (codeR.isChecked()) {
                            if (ma.equals("金股")) {
                                mdialog.dismiss();
                                finish();
                            } else {
                                mdialog.dismiss();
                                finish();
                            }
                        } else if (custom.isChecked()) {
                            if (ma.equals("金股")) {
                                sharedUtil.setQian(qianzhui);
                                sharedUtil.setHou(houzhui);
                                mdialog.dismiss();
                                finish();
                            } else {
                                sharedUtil.setQian(qianzhui);
                                sharedUtil.setHou(houzhui);
                                mdialog.dismiss();
                                finish();
                            }
                        }
                    } else if (HID.equals("port")){
                        if (ma.equals("金股")) {
                            mdialog.dismiss();
                            finish();
                        } else {
                            mdialog.dismiss();
                            finish();
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onSuccess(final File device) {
        showTest();
    }

    @Override
    public void onFail(final File device, final Status status) {
        // Missing read/write permission gets its own message, and every other status shares the
        // generic failure message, with the device path as the title.
        switch (status) {
            case NO_READ_WRITE_PERMISSION:
                showDialog(device.getPath(), "没有读写权限");
                break;
            default:
                showDialog(device.getPath(), "串口打开失败");
                break;
        }
    }

    /**
     * Error alert that closes only through its button; the activity stays open, so another port
     * can be chosen.
     */
    private void showDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * 波特率选择框
     */
    private void showBaud() {
        mdialog = new Dialog(SelectSerialPortActivity.this, R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(SelectSerialPortActivity.this).inflate(R.layout.team_list, null);
        lv_team = layout.findViewById(R.id.lv_team);
        tv_change = layout.findViewById(R.id.tv_change);
        // The team_list layout is reused for the baud picker, so its heading is set here.
        tv_change.setText("选择波特率");
        mdialog.setContentView(layout);
        mdialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        Window window = mdialog.getWindow();
        lp2.copyFrom(window.getAttributes());
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mdialog.show();
        window.setAttributes(lp2);
        mdialog.setCancelable(false);
        // The list is rebuilt each time the picker opens, with two rows: 2400 and 9600.
        bauds = new ArrayList<>();
        bauds.add("2400");
        bauds.add("9600");
        baudAdapter = new WxRateAdapter(SelectSerialPortActivity.this, bauds);
        lv_team.setAdapter(baudAdapter);
        // Binds the cancel control of this layout; tc_cancel1 then points at this dialog's view
        // rather than the port dialog's.
        initStoresview(layout);
        lv_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row text is parsed as the baud, e.g. the second row gives 9600; it takes
                // effect on the next openPort, not on a port already open.
                baud = Integer.parseInt(baudAdapter.getItem(position));
                Log.d("txx","baud:"+baud);
                tv_baud.setText("" + baudAdapter.getItem(position));
                mdialog.dismiss();
            }
        });
    }

    public void initStoresview(View layout) {
        // Looks up tv_cancel1 in the given layout, so it works for any dialog whose layout has
        // that id.
        tc_cancel1 = layout.findViewById(R.id.tv_cancel1);
        tc_cancel1.setOnClickListener(new View.OnClickListener() {//取消按钮
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the port so it is not left open after the activity goes away, then drops the
        // manager reference.
        if (null != mSerialPortManager) {
            mSerialPortManager.closeSerialPort();
            mSerialPortManager = null;
        }
        super.onDestroy();
    }
}
