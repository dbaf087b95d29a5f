/*
 * Drives a barcode scanner on a serial port and forwards each scanned code over a socket. initScan
 * must run first: it starts a handler thread, opens the port at 9600 baud and schedules a poll
 * every 200 ms. openSweepcode reopens the port, writes a command frame on the handler thread and,
 * if the 7-byte reply matches the expected hex, sets canScan. The poller reads only while canScan
 * is true, sends what it read through a SendThread, then clears canScan, so each successful
 * handshake lets one scan through.
 */
package com.example.eightfacepayment.view;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.example.eightfacepayment.activitys.DockingModeActivity1;
import com.example.eightfacepayment.server.SendThread;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;

//description: 扫码
public class Sweepcode {

    private SerialPort mScanSerialPort = null;
    /**
     * One worker thread runs the poll; runs of a fixed-rate task never overlap.
     */
    private ScheduledExecutorService scanService = Executors.newScheduledThreadPool(1);
    private String text;

    private Handler mHandler;
    private static final int MSG_DO_SCAN_PAY = 2;
    /**
     * Volatile because the handler thread sets it while the scheduler thread reads and clears it.
     */
    private volatile boolean canScan;



    public Sweepcode(String text) {
        this.text = text;
    }

    // 扫码初始化
    public void initScan() {
        HandlerThread mHandlerThread = new HandlerThread("Fast-Pay");
        mHandlerThread.start();
        // openSweepcode posts to mHandler, so it needs initScan to have run first.
        mHandler = new Handler(mHandlerThread.getLooper());

        // An already open port is reused; if ttyACM0 is not readable and writable the method
        // returns before the poll is ever scheduled.
        if (mScanSerialPort == null) {
            File tempFile = new File("/dev/ttyACM0");
            if (tempFile.canRead() && tempFile.canWrite()) {
                try {
                    mScanSerialPort = new SerialPort(tempFile, 9600, 0);//初始化
                } catch (Exception e) {
                    Log.d("txx", "e:" + e);
                }
            } else {
                tempFile = new File("/dev/ttyACM1");
                if (tempFile.canRead() && !tempFile.canWrite()) {
                }
                return;
            }
        }

        //每200毫秒轮询扫码头
        scanService.scheduleAtFixedRate(() -> {
            if (!canScan) return;
            try {

                //设置读取串口的信息
                InputStream inputStream = mScanSerialPort.getInputStream();
                if (inputStream == null) {
                    return;
                }
                StringBuilder data = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // ready() reads only what is already buffered, so a poll never waits for input;
                // lines are joined without separators, so "123" then "456" becomes "123456".
                while (bufferedReader.ready()) {
                    data.append(bufferedReader.readLine());
                }
                if (!TextUtils.isEmpty(data)) {
                    //读取到的信息（只记录长度）
                    Log.i("读取扫码头的信息:", "length=" + data.length());


                    Socket allSocket = new DockingModeActivity1().getSocket();
                    if (allSocket == null) {
                        Log.d("txx", "发送失败");
                        return;

                    }
                    if (TextUtils.isEmpty(data.toString())) {
                        return;
                    } else {
                        new SendThread(data.toString(), allSocket).start();
                        Log.d("txx", "发送成功");
                        // Cleared so the next code is forwarded only after another handshake
                        // succeeds.
                        canScan = false;// 记得重置
                    }
                }
            } catch (Exception e) {
                Log.d("txx", "e:" + e);
            }


        }, 200, 200, TimeUnit.MILLISECONDS);
    }
    // 打开扫码串口并发送指令
    public void openSweepcode() {

        File tempFile = new File("/dev/ttyACM0");
        if (tempFile.canRead() && tempFile.canWrite()) {
        } else {
            tempFile = new File("/dev/ttyACM1");
            if (tempFile.canRead() && !tempFile.canWrite()) {
            }
            return;
        }
        try {
            if (mScanSerialPort != null) {
                // The old port is closed before the device is opened again.
                mScanSerialPort.close();
            }
            mScanSerialPort = new SerialPort(tempFile, 9600, 0);//初始化

        } catch (Exception e) {
            Log.d("txx", "e:" + e);
        }

        mHandler.post(() -> {
            // 向扫码头发送指令，应答正确则允许扫码
            try {
                OutputStream mOutputStream = mScanSerialPort.getOutputStream();
                mOutputStream.write(Hex.decodeHex("7E000801000201ABCD".toCharArray()));
                mOutputStream.flush();
                InputStream mInputStream = mScanSerialPort.getInputStream();
                StringBuilder data = new StringBuilder();
                byte[] buffer = new byte[7];
                // Blocks until exactly 7 bytes arrive, then encodes them as 14 lowercase hex
                // characters for the comparison; any exception is swallowed and leaves canScan
                // unchanged.
                new DataInputStream(mInputStream).readFully(buffer);
                data.append(Hex.encodeHex(buffer));

                if ("02000001003331".equals(data.toString())) {
                    canScan = true;
                }
            } catch (Exception e1) {
            }
        });

        mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
    }
}
