/*
 * Lists Bluetooth devices as two-line rows of name and MAC address. Paired devices are listed at
 * start, and unpaired ones are added as discovery finds them. The chosen address goes back to the
 * caller. A broadcast receiver, registered in initWidget and unregistered in onDestroy, fills the
 * new-device list and re-enables the scan button when discovery ends. Both lists share one click
 * handler that cuts the address off the end of the row, so the result depends on the format built
 * by row.
 */
package com.example.eightfacepayment.activitys;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eightfacepayment.R;

import java.util.Set;

/**
 * 选择蓝牙打印机：列出已配对的设备，扫描可找到其他设备。选中后带 EXTRA_DEVICE_ADDRESS 以 RESULT_OK 返回，
 * 未选择就关闭时返回 200
 */
public class DeviceListActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private ImageView iv_back;
    private TextView tv_title;
    private ListView lv_paired;
    private ListView lv_new;
    private Button bt_scan;
    private ArrayAdapter<String> pairedAdapter;
    private ArrayAdapter<String> newAdapter;
    private BluetoothAdapter mBtAdapter;

    /**
     * Bonded devices are skipped because the paired list holds them. getPosition compares row
     * strings, so a device found twice appears only once.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String row = row(device);
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && newAdapter.getPosition(row) < 0) {
                    newAdapter.add(row);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                bt_scan.setEnabled(true);
                bt_scan.setText("扫描设备");
            }
        }
    };

    @Override
    public void initWidget() {
        super.initWidget();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_paired = (ListView) findViewById(R.id.lv_paired);
        lv_new = (ListView) findViewById(R.id.lv_new);
        bt_scan = (Button) findViewById(R.id.bt_scan);
        tv_title.setText("选择蓝牙打印机");
        // 未选择设备就关闭时的返回码
        setResult(200);

        pairedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        newAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lv_paired.setAdapter(pairedAdapter);
        lv_new.setAdapter(newAdapter);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, paired stays null and the list shows only the placeholder.
        Set<BluetoothDevice> paired = mBtAdapter == null ? null : mBtAdapter.getBondedDevices();
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                pairedAdapter.add(row(device));
            }
        }
        // The placeholder has no line break, so the click handler ignores it.
        if (pairedAdapter.isEmpty()) {
            pairedAdapter.add("没有已配对的设备");
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String row = (String) parent.getItemAtPosition(position);
                if (!row.contains("\n")) {
                    return;
                }
                if (mBtAdapter != null) {
                    mBtAdapter.cancelDiscovery();
                }
                Intent intent = new Intent();
                // A MAC address in XX:XX:XX:XX:XX:XX form is 17 characters long, so the last 17
                // characters of the row are the address.
                intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.length() - 17));
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        lv_paired.setOnItemClickListener(pick);
        lv_new.setOnItemClickListener(pick);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtAdapter == null) {
                    showToast(getString(R.string.bluetooth_disabled));
                    return;
                }
                // Old results are cleared and any running discovery is cancelled before a new one
                // starts. The button stays disabled until ACTION_DISCOVERY_FINISHED arrives. If
                // startDiscovery returns false, the button is left unchanged.
                newAdapter.clear();
                mBtAdapter.cancelDiscovery();
                if (mBtAdapter.startDiscovery()) {
                    bt_scan.setEnabled(false);
                    bt_scan.setText("正在扫描…");
                }
            }
        });
    }

    private static String row(BluetoothDevice device) {
        // A device with no name gets a fixed label in place of a name.
        return (device.getName() == null ? "未知设备" : device.getName()) + "\n" + device.getAddress();
    }

    @Override
    protected void onDestroy() {
        // Discovery runs across the whole adapter, so it is cancelled when leaving; unregistering
        // stops broadcasts from reaching the destroyed screen.
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }
}
