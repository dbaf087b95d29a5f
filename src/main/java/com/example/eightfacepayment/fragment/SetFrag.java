/*
 * Settings screen of the payment app. It loads saved preferences through SharedUtil into its
 * switches and labels, and writes each switch change back, so the next build of the screen shows
 * the same state. Setup runs in onActivityCreated as initUI, then initData, then setListener,
 * because the later two use the views initUI finds. Turning on the printer switch starts a chain:
 * bluetoothOpen, then the system enable request, then DeviceListActivity. Their results return in
 * onActivityResult and end in BluetoothService.connect. Connection events then arrive in mHandler,
 * which keeps the switch and the saved "1"/"0" flag in step.
 */
package com.example.eightfacepayment.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.eightfacepayment.MyApplication;
import com.example.eightfacepayment.R;
import com.example.eightfacepayment.activitys.ConnectionModeActivity;
import com.example.eightfacepayment.activitys.DeviceListActivity;
import com.example.eightfacepayment.activitys.LoginActivity;
import com.example.eightfacepayment.activitys.MainActivity;
import com.example.eightfacepayment.activitys.SettingActivity;
import com.example.eightfacepayment.adapter.WxRateAdapter;
import com.example.eightfacepayment.print.PrinterService;
import com.example.eightfacepayment.server.BluetoothService;
import com.example.eightfacepayment.server.SocketService;
import com.example.eightfacepayment.utils.SharedUtil;
import com.example.eightfacepayment.utils.ToastUtil;
import com.example.eightfacepayment.view.AmountView;
import com.lvrenyang.io.USBPrinting;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Relies on a MainActivity host, because setListener casts getActivity() to MainActivity to pass
 * the print count.
 */
public class SetFrag extends Fragment {
    private static final String TAG = "SetFrag";
    private static final boolean DEBUG = true;
    private static final String CHINESE = "GBK";
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;
    private RelativeLayout rl_check;
    private LinearLayout ll_setting;
    private Dialog mdialog;
    private Dialog mdialog1;
    private ListView lv_team;
    private TextView tv_cancel,tv_ok,tv_cancel_lo,tv_ok_lo,tv_change,tc_cancel1;
    private ImageView iv_back,iv_user_headimage;
    private TextView tv_title,tv_store_name,tv_username;
    private TextView tv_model;
    private SwitchButton sb_printing_Smallticket1,sb_bluetooth_connection_printer;
    private AmountView amountView;
    /**
     * Last print count chosen in amountView. It starts at 1 and is resent to MainActivity on each
     * change.
     */
    private int etAmount = 1;
    private Button bt_withdraw_account;
    private TextView tv_version;
    private Intent printerIntent;
    private Intent serIntent;
    private MainActivity mainActivity;
    private String user;
    private SwitchButton yuyin;
    private WxRateAdapter modeAdapter;//适配器
    private List<String> modes;
    private SharedUtil sharedUtil;
    /**
     * Shared service obtained through BluetoothService.getInstanse with mHandler as its callback.
     * It stays null until initData runs, which is why bluetoothOpen checks it.
     */
    private BluetoothService mService = null;
    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;
    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Selected printer device
     */
    private BluetoothDevice device = null;
    private Intent intent;
    ExecutorService es = Executors.newScheduledThreadPool(30);
    USBPrinting mUsb = new USBPrinting();
    /**
     * Message types sent from the BluetoothService Handler
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    /**
     * Key names received from the BluetoothService Handler
     */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes 1 and 2 pick the branch in onActivityResult. MY_PERMISSIONS_REQUEST_CALL_PHONE
     * also has the value 1, but it arrives through onRequestPermissionsResult, a separate
     * callback, so the two never meet.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOSE_BMP = 3;
    private static final int REQUEST_CAMER = 4;
    //请求拨打电话的请求码
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Mode label read from SharedUtil; null means no mode has been chosen yet.
     */
    private String model;
    /**
     * The Handler that gets information back from the BluetoothService
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Logs the TOAST extra for every message; it is null when the message carries no such
            // key.
            Log.i(TAG, "蓝牙消息" + msg.what);
            Log.i(TAG, "msg" + msg.getData().getString(TOAST));
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // For state changes, arg1 carries the new BluetoothService state.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Log.i(TAG, "handleMessage: 已连接");
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Log.i(TAG, "handleMessage: 正在连接");
                            break;

                        // This case has no break, so it also runs the STATE_NONE branch below and
                        // unchecks the printer switch.
                        case 1:
                            Log.i(TAG, "handleMessage: 正在侦听传入连接");
                        case BluetoothService.STATE_NONE:
                            Log.i(TAG, "handleMessage: 未连接");
                            sb_bluetooth_connection_printer.setChecked(false);
                            break;
                    }
                    break;
                case MESSAGE_WRITE:
                    break;
                case MESSAGE_READ:
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // isAdded guards getResources and getActivity, which need the fragment
                    // attached; a message that arrives after detach skips the toast but still
                    // updates the switch and flag.
                    if (isAdded()) {
                        ToastUtil.show(getActivity(), getResources().getString(R.string.connect_to)+ mConnectedDeviceName);
                    }
                    // Checked switch plus a stored "1" tell initData, on the next build, to check
                    // the switch again and open the device search if the service is not connected.
                    sb_bluetooth_connection_printer.setChecked(true);
                    sharedUtil.setOpenBluetoothConnectPrinter("1");
                    break;
                case MESSAGE_TOAST:
                    if (isAdded()) {
                        ToastUtil.show(getActivity(), msg.getData().getString(TOAST));
                    }
                    break;
                // Lost link and failed connect both store "0", so the next initData leaves the
                // switch off and does not start a search.
                case MESSAGE_CONNECTION_LOST:
                    if (isAdded()) {
                        ToastUtil.show(getContext(), getResources().getString(R.string.disconnected));
                    }
                    sb_bluetooth_connection_printer.setChecked(false);
                    sharedUtil.setOpenBluetoothConnectPrinter("0");
                    break;
                case MESSAGE_UNABLE_CONNECT:

                    if (isAdded()) {
                        ToastUtil.show(getContext(), getResources().getString(R.string.cannotconnect_printer));
                    }
                    sb_bluetooth_connection_printer.setChecked(false);
                    sharedUtil.setOpenBluetoothConnectPrinter("0");
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the fragment machinery attaches the returned view to its
        // container itself.
        return inflater.inflate(R.layout.frag_set,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intent = new Intent(getContext(), SocketService.class);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();     //默认适配器
        // A null adapter means the device has no Bluetooth. Only a toast is shown and setup
        // continues; bluetoothOpen then treats the null adapter like an enabled one and goes to
        // the device list.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), getResources().getString(R.string.bluetooth_disabled), Toast.LENGTH_LONG).show();      //设备不支持蓝牙
        }
        // Order matters: initData and setListener dereference the view fields that initUI assigns.
        initUI();        //视图
        initData();      //数据
        setListener();   //监听
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs when the printer switch is turned on. If the adapter exists but is off, it asks the
     * system to enable it, and the REQUEST_ENABLE_BT result continues to the device search.
     * Otherwise it makes sure mService exists and opens DeviceListActivity at once.
     */
    private void bluetoothOpen() {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);        // 如果 BT处于关闭状态，请求BT启用
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // Reruns all of initData only to obtain mService, which also resets the switches from
            // saved preferences.
            if (mService == null) initData();
            SearchAndConnectBluetoothPrinter();
        }

    }

    /**
     * getView() is non-null here because onActivityCreated runs after onCreateView has returned
     * the inflated layout.
     */
    private void initUI() {

        rl_check = getView().findViewById(R.id.rl_check);
        ll_setting = getView().findViewById(R.id.ll_setting);
        tv_model = getView().findViewById(R.id.tv_model);
        amountView = getView().findViewById(R.id.number_add_sub_view);
        sb_printing_Smallticket1 = getView().findViewById(R.id.sb_printing_Smallticket1);
        iv_back = getView().findViewById(R.id.iv_back);
        tv_title = getView().findViewById(R.id.tv_title);
        iv_user_headimage = getView().findViewById(R.id.iv_user_headimage);
        tv_store_name = getView().findViewById(R.id.tv_store_name);
        tv_username = getView().findViewById(R.id.tv_username);

        sb_bluetooth_connection_printer = getView().findViewById(R.id.sb_bluetooth_connection_printer);
        bt_withdraw_account = getView().findViewById(R.id.bt_withdraw_account);
        tv_version = getView().findViewById(R.id.tv_version);
        yuyin = getView().findViewById(R.id.yuyin);

    }
    /* 获取版本名*/
    private String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // Looks up this app's own package with flags 0. initData catches the exception, so on
        // failure tv_version keeps its layout text.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Reads the shared service and preferences, and pushes each saved value into its view. It also
     * starts or stops PrinterService and may open the device search.
     */
    private void initData() {

        // initData runs again from bluetoothOpen when mService is null, so every step below must
        // tolerate being repeated.
        mService = BluetoothService.getInstanse(getContext(), mHandler);
        // sharedUtil must be set before any handler message arrives, since several mHandler cases
        // write through it.
        sharedUtil = SharedUtil.getShare(getContext());

        try {
            tv_version.setText(getVersionName(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact stored string "1" turns the switch on. Null, "0" or any other value
        // leaves it off, and no search starts.
        if ((sharedUtil.getOpenBluetoothConnectPrinter() != null && sharedUtil.getOpenBluetoothConnectPrinter().equals("1"))) {
            sb_bluetooth_connection_printer.setChecked(true);
            // 3: connected
            if (mService.getState() != BluetoothService.STATE_CONNECTED)
                SearchAndConnectBluetoothPrinter();
        } else
            sb_bluetooth_connection_printer.setChecked(false);
        // PrinterService is started or stopped to match the saved ticket flag, so the service
        // follows the switch each time the screen is built.
        printerIntent = new Intent(getContext(), PrinterService.class);
        if (sharedUtil.getFlag()) {
            sb_printing_Smallticket1.setChecked(true);
            getActivity().startService(printerIntent);
        } else {
            sb_printing_Smallticket1.setChecked(false);
            getActivity().stopService(printerIntent);
        }
        if (sharedUtil.getYuyin()) {
            yuyin.setChecked(true);
        } else {
            yuyin.setChecked(false);
        }
        // A null model shows "独立模式", the same text showModel offers as its first choice.
        model = sharedUtil.getModel();
        if (model == null) {
            tv_model.setText("独立模式");
        } else {
            tv_model.setText(model);
        }
        user = sharedUtil.getName();

        iv_back.setVisibility(View.GONE);
        tv_title.setText(getResources().getString(R.string.set));


        String mchName = sharedUtil.getMchName();
        String storeName = sharedUtil.getStoreName();
        // When a merchant name exists, it goes in the top label and the store name below it.
        // Otherwise the store name takes the top label, and tv_username keeps its layout text.
        if (mchName != null) {

            tv_store_name.setText(mchName);
            tv_username.setText(storeName);
        } else {
            tv_store_name.setText(storeName);
        }

        ((MyApplication) getActivity().getApplication()).setClerkname(storeName);
        sharedUtil.getDuty();

    }

    /**
     * Wires each control to its preference and action. Switch listeners are set after initData has
     * called setChecked from preferences.
     */
    private void setListener() {
        rl_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModel();
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the separate SettingActivity for the remaining settings.
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
        });
        // Print count is capped at 10. etAmount starts at 1, the count MainActivity sends at its
        // start, and is sent to MainActivity.setPrintAmount again here and on each change.
        amountView.setGoods_storage(10);
        // 设置监听
        amountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                etAmount = amount;
                ((MainActivity) getActivity()).setPrintAmount(etAmount);
                Log.d("txx", "etAmount:" + amount);
            }
        });
        ((MainActivity) getActivity()).setPrintAmount(etAmount);
        sb_printing_Smallticket1.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Starts or stops PrinterService and saves the flag that initData reads on the
                // next build.
                if (isChecked) {
                    getActivity().startService(printerIntent);
                    sharedUtil.setFlag(true);
                } else {
                    getActivity().stopService(printerIntent);
                    sharedUtil.setFlag(false);
                }
            }
        });
        sb_bluetooth_connection_printer.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning on stores the print-ticket flag as "1" at once. The connect flag only
                // becomes "1" once a device is chosen or connects.
                if (isChecked) {
                    bluetoothOpen();
                    sharedUtil.setOpenPrintTicket("1");
                } else {
                    // Turning off stores "0" and stops the service when one exists; the next
                    // initData then leaves the switch off.
                    sb_bluetooth_connection_printer.setChecked(false);
                    sharedUtil.setOpenBluetoothConnectPrinter("0");
                    if (mService != null)
                        mService.stop();
                }
            }
        });
        yuyin.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Both branches store the switch state itself.
                if (isChecked) {
                    sharedUtil.setYuyin(isChecked);
                } else {
                    sharedUtil.setYuyin(false);
                }
            }
        });
        bt_withdraw_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout happens only after the confirm button in the dialog.
                showLoginOutSelfDialog();
                //此处退出账号切换到登录页面

            }
        });

    }

    /**
     * Builds a new mode dialog on every call. It cannot be cancelled by back or an outside tap, so
     * only a list item or the cancel text closes it.
     */
    private void showModel() {
        mdialog = new Dialog(getContext(), R.style.Theme_Dialog);
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        //自定义布局
        View outerView = LayoutInflater.from(getContext()).inflate(R.layout.team_list, null);
        lv_team = outerView.findViewById(R.id.lv_team);
        tv_change = outerView.findViewById(R.id.tv_change);
        tv_change.setText("选择模式");
        mdialog.setContentView(outerView);
        mdialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        Window window = mdialog.getWindow();
        p.copyFrom(window.getAttributes());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width override is applied after show(), stretching the bottom-aligned dialog across
        // the screen.
        mdialog.show();
        window.setAttributes(p);
        mdialog.setCancelable(false);
        // The list is rebuilt on each open; a clicked position indexes into this same list.
        modes = new ArrayList<>();
        modes.add("独立模式");
        modes.add("对接模式");
        modeAdapter = new WxRateAdapter(getActivity(),modes);
        lv_team.setAdapter(modeAdapter);
        initStoresview(outerView);
        lv_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Saves the chosen text as the model. Choosing "对接模式" also opens
                // ConnectionModeActivity; the dialog closes in both cases.
                tv_model.setText(modes.get(position));
                sharedUtil.setModel(modes.get(position));
                if (modes.get(position).equals("对接模式")){
                    Intent intent=new Intent(getContext(), ConnectionModeActivity.class);
                    startActivity(intent);
                }
                mdialog.dismiss();


            }
        });

    }

    /**
     * Hooks the cancel text inside the mode dialog's layout so it dismisses the current mdialog.
     */
    public void initStoresview(View v) {
        tc_cancel1 = v.findViewById(R.id.tv_cancel1);
        tc_cancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
    }
    /**
     * Same dialog pattern as showModel, but with wrap-content width and no gravity change.
     */
    private void showLoginOutSelfDialog() {
        mdialog1 = new Dialog(getContext(), R.style.Theme_Dialog);
        mdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);        //自定义布局
        View outerView = LayoutInflater.from(getContext()).inflate(R.layout.custom_loginout_dialog_layout,null);

        mdialog1.setContentView(outerView);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        Window window = mdialog1.getWindow();
        p.copyFrom(window.getAttributes());
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mdialog1.show();
        window.setAttributes(p);
        mdialog1.setCancelable(false);

        // Views are looked up first, because the listener setup dereferences tv_ok_lo and
        // tv_cancel_lo.
        initLoginOutDialogView(outerView);
        initLoginOutDialogListener();

    }
    private void initLoginOutDialogView(View view){
        tv_ok_lo = view.findViewById(R.id.tv_ok_lo);
        tv_cancel_lo = view.findViewById(R.id.tv_cancel_lo);
    }

    private void initLoginOutDialogListener(){
        //确定监听
        tv_ok_lo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the dialog, opens LoginActivity, and stores empty strings for the
                // saved user and password.
                mdialog1.dismiss();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);

                // 清空SharedPreferences的与帐号相关的数据
                sharedUtil.setUser("");
                sharedUtil.setPassword(""); // 密码


            }
        });
        //取消退出监听
        tv_cancel_lo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog1.dismiss();
            }
        });
    }
    /**
     * DeviceListActivity returns its choice to this fragment's onActivityResult under
     * REQUEST_CONNECT_DEVICE.
     */
    private void SearchAndConnectBluetoothPrinter() {

        Intent serverIntent = new Intent(getContext(), DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code set in SearchAndConnectBluetoothPrinter or bluetoothOpen.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                Log.d(TAG, "onActivityResult " + resultCode);
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        // checkBluetoothAddress returns false for a null or malformed address. In
                        // that case nothing connects and the switch is left as it is.
                        device = mBluetoothAdapter.getRemoteDevice(address);
                        // Attempt to connect to the device
                        mService.connect(device);

                        // The switch and the "1" flag are set as soon as connect is started,
                        // before MESSAGE_DEVICE_NAME confirms it. A later lost or unable message
                        // resets both.
                        sb_bluetooth_connection_printer.setChecked(true);
                        sharedUtil.setOpenBluetoothConnectPrinter("1");
                    }
                } else if (resultCode == 200) {            //自定义返回码
                    sb_bluetooth_connection_printer.setChecked(false);
                } else {
                    sb_bluetooth_connection_printer.setChecked(false);
                    if (isAdded()) {
                        ToastUtil.show(getActivity(), getResources().getString(R.string.nomatching_device));
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // 当请求启用BT返回时
                if (resultCode == Activity.RESULT_OK) {
                    // Fetches the service again once Bluetooth is on, then continues straight to
                    // the device search.
                    mService = BluetoothService.getInstanse(getContext(), mHandler);
                    // BT 已启用
                    SearchAndConnectBluetoothPrinter();
                } else {
                    // Refusal leaves the switch as the user set it and only asks them to enable
                    // Bluetooth.
                    Log.d(TAG, "BT not enabled");
                    ToastUtil.show(getContext(), getResources().getString(R.string.bluetooth_notenabled_pleaseopen));
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call-phone request code is handled; the first grant result decides the branch.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mdialog.dismiss();
                // Closes mdialog first, then opens the dialer with the number from R.string.phone.
                // ACTION_DIAL shows the number without placing the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.phone))));

            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.privilege_grant_failed), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Stores the host reference; setListener itself reaches MainActivity through getActivity()
     * instead.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


}
