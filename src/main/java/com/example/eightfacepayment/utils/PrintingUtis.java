/*
 * Prints to a Bluetooth receipt printer through the BluetoothService singleton, which gets
 * mHandler so that connection events posted to it can show as toasts on the main thread.
 * PrintingBitem draws the whole text into one bitmap, turns it into printer raster bytes 384 dots
 * wide, and sends init, line feed, image, feed, cut and init in that order. barCode, lF and init
 * each send only their own command bytes. Every send goes through SendDataByte, which checks the
 * connection state first.
 */
package com.example.eightfacepayment.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.example.eightfacepayment.server.BluetoothService;

import zj.com.customize.sdk.Other;

/**
 * des    封装了打印
 */
public class PrintingUtis {
    private static final String TAG = "PrintingUtis";
    private Activity context;
    private static final boolean DEBUG = true;
    private Handler handler;
    //echo the message state
    public static final int MESSAGE_STATE_CHANGE = 1;
    //echo the back message of the device
    public static final int MESSAGE_READ = 2;
    //sign in sending backhaul
    public static final int MESSAGE_WRITE = 3;
    //echo the link information
    public static final int MESSAGE_DEVICE_NAME = 4;
    //echo additional information
    public static final int MESSAGE_TOAST = 5;
    //loss of echo
    public static final int MESSAGE_CONNECTION_LOST = 6;
    //echo the printer cannot be connected
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    //the Name of the device
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";


    //request for connection printer
    private static final int REQUEST_CONNECT_DEVICE = 1;
    //opening Bluetooth request
    private static final int REQUEST_ENABLE_BT = 2;
    //select the picture
    private static final int REQUEST_CHOSE_BMP = 3;
    //take photo
    private static final int REQUEST_CAMER = 4;
    private BluetoothService mService;
    //printer name
    private String mConnectedDeviceName;
    private int height;
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;
    /**
     * Messages are chosen by what. It returns early once the activity is finishing, so no toast is
     * shown for a closing screen. MESSAGE_READ and MESSAGE_WRITE reach default and are ignored.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (context.isFinishing()) {
                return;
            }
            switch (msg.what)
            {
                default:break;
                case MESSAGE_STATE_CHANGE:
                    if (DEBUG) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    break;
                case MESSAGE_DEVICE_NAME:
                    // 保存连接设备的名字
                    mConnectedDeviceName = msg.getData().getString(PrintingUtis.DEVICE_NAME);
                    Toast.makeText(context.getApplicationContext(), "连接到" + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(context.getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_CONNECTION_LOST:    //蓝牙已断开连接
                    Toast.makeText(context.getApplicationContext(), "蓝牙已断开连接", Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_UNABLE_CONNECT:     //无法连接设备
                    Toast.makeText(context.getApplicationContext(), "无法连接设备，请检查打印机", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    TextPaint paint;
//    创建打印机类
    public PrintingUtis(Activity context) {
        this.context =context;
        // All later writes go through this service, so it must be connected before any print call
        // has an effect.
        mService = BluetoothService.getInstanse(context, mHandler);
        // Pixel height given to each estimated text row when PrintingBitem sizes its bitmap.
        height = 30;
        paint = new TextPaint();
        paint.setColor(Color.BLACK);
        //文字大小
        paint.setTextSize(22);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL); //样式渲染1.空心2.实心
        paint.setFakeBoldText(false);

        // A no-argument Handler binds to the Looper of the thread that runs the constructor, so
        // the not-connected toast is posted back to that thread.
        handler = new Handler();
    }


//    打印文字的方法
    public void PrintingBitem(String msg){
        // Each line counts as one row, plus one more if it is longer than 27 characters, so a line
        // counts as two rows at most. For "abc\n" followed by 30 characters: 1 + 2 = 3 rows,
        // giving a 90 px bitmap.
        String[] split = msg.split("\n");
        int rows=0;
        for (int i=0;i<split.length;i++){
            rows++;
            if (split[i].length()>27){
                rows++;
            }
        }
        // Text size 22 matches the paint setting, and the bitmap height is rows times the 30 px
        // row height.
        Bitmap bitmap = Other.createAppIconText(null,msg,22, true, rows*height);
        // If no bitmap is made, nothing at all is sent to the printer.
        if (bitmap != null) {
            byte[] bytes = PrintPicture.POS_PrintBMP(bitmap, 384, 0);
            // 打印初始化
            SendDataByte(Command.ESC_Init);
            SendDataByte(Command.LF);
            SendDataByte(bytes);
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
            //走纸并切纸
            SendDataByte(PrinterCommand.POS_Set_Cut(1));
            // 打印初始化
            SendDataByte(PrinterCommand.POS_Set_PrtInit());
        }
    }
    //打印机发送信息的方法
    private void SendDataByte(byte[] data) {
        //获取socket连接状态（3 = 已连接）
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            handler.post(new Runnable() {     //弹出toast框
                @Override
                public void run() {
                    Toast.makeText(context, "Please connect a Bluetooth printer", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        mService.write(data);//打印数据
    }


//在文字下打印条形码
    public void barCode(String msg){
        int wight = 2;

        // This local variable hides the height field, so the bar height of 100 does not change
        // text row sizing.
        int height = 100;

        byte[] btBarOutsoursRes =
                PrinterCommand.getCodeBarCommands(msg, 70, wight, height, 1, 0);
        // ESC a 0 sets left alignment. It is sent before the barcode bytes so that the alignment
        // applies to them.
        SendDataByte(new byte[]{0x1b, 0x61, 0x00});
        SendDataByte(btBarOutsoursRes);
    }

    //    换行
    public void lF(){
        // 换行
        SendDataByte(Command.LF);
    }

    //    打印初始化
    public void init(){
       // 打印初始化
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
    }
}
