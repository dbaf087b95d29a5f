/*
 * List adapter that shows serial port devices, capped at five rows, and labels each row with a COM
 * name mapped from the device file name. getView reuses rows through a ViewHolder, sets the raw
 * device name, and then replaces it when the name matches one of the listed tty names. Names that
 * match nothing show as they are. Each row also reads the device file's permissions and builds a
 * text from them.
 */
package com.example.eightfacepayment.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.eightfacepayment.R;
import com.kongqw.serialportlibrary.Device;

import java.io.File;
import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Device> devices;
    // 最大Item数量
    private static final int MAX_ITEM_COUNT = 5;

    public DeviceAdapter(Context context, ArrayList<Device> list) {
        mInflater = LayoutInflater.from(context);
        devices = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view; for example, seven devices give five rows.
        return null == devices ? 0 : Math.min(MAX_ITEM_COUNT, devices.size());
    }

    @Override
    public Device getItem(int position) {
        // Positions stay below the cap from getCount, so they index straight into the same list.
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is offered; otherwise the holder kept in the tag is
        // reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device, null);

            viewHolder.device = convertView.findViewById(R.id.tv_device);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Device device = devices.get(position);
        String deviceName = device.getName(); // 文件名
        String deviceRoot = device.getRoot(); // 设备文件地址
        File file = device.getFile();
        boolean canRead = file.canRead();
        boolean canWrite = file.canWrite();
        boolean canExecute = file.canExecute();
        String absolutePath = file.getAbsolutePath();

        Log.d("txx","deviceName:"+deviceName);
        StringBuffer sb = new StringBuffer();
        sb.append("\t权限[");
        sb.append(canRead ? " 可读 " : " 不可读 ");
        sb.append(canWrite ? " 可写 " : " 不可写 ");
        sb.append(canExecute ? " 可执行 " : " 不可执行 ");
        sb.append("]");
        // The raw name is set first so that names missing from the table below still get a label.
        viewHolder.device.setText((deviceName));

        // Matching is exact and case-sensitive, and several names share a label: ttyXRUSB3,
        // ttyUSB0 and ttyS9 all show COM1.
        if (deviceName.equals("ttyXRUSB3")){
            viewHolder.device.setText("COM1");
        }else if (deviceName.equals("ttyXRUSB2")){
            viewHolder.device.setText("COM2");
        }else if (deviceName.equals("ttyXRUSB1")){
            viewHolder.device.setText("COM5");
        }else if (deviceName.equals("ttyUSB0")){
            viewHolder.device.setText("COM1");
        }else if (deviceName.equals("ttyXRUSB0")){
            viewHolder.device.setText("COM4");
        }else if (deviceName.equals("ttyS0")){
            viewHolder.device.setText("COM3");
        }else if (deviceName.equals("ttyS3")){
            viewHolder.device.setText("COM2");
        }else if (deviceName.equals("ttyS2")){
            viewHolder.device.setText("COM4");
        }else if (deviceName.equals("ttyS4")){
            viewHolder.device.setText("COM5");
        }else if (deviceName.equals("ttyS9")){
            viewHolder.device.setText("COM1");
        }
        return convertView;
    }

    private class ViewHolder {
        TextView device;
    }
}
