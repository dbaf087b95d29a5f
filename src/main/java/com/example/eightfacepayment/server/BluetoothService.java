/*
 * Connects to a Bluetooth printer through an RFCOMM socket on the serial-port UUID and writes raw
 * bytes to it. One shared instance holds the state, the socket, its output stream and the current
 * ConnectThread. connect() starts a thread that opens the socket and reports back through
 * connected() or connectionFailed(). write() sends only while the state is CONNECTED. Every state
 * change and event is posted to the Handler last passed to getInstanse, so a handler must be set
 * before connect(). Comparing a thread with mConnectThread is how results from abandoned attempts
 * are discarded.
 */
package com.example.eightfacepayment.server;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机连接（SPP）。单例，事件发给最近一次 getInstanse 传入的 Handler：
 * 1 状态变化(arg1 为状态)、4 设备名("device_name")、5 提示("toast")、6 连接断开、7 无法连接。
 * 状态 0 未连接、1 侦听、2 正在连接、3 已连接
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    /**
     * The well-known Serial Port Profile UUID used for RFCOMM serial links.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static BluetoothService instance;
    private Handler mHandler;
    private int mState = STATE_NONE;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;

    private BluetoothService() {
    }

    /**
     * The context is not used. Each call replaces the handler, so events from a connection already
     * under way go to whoever called last.
     */
    public static synchronized BluetoothService getInstanse(Context context, Handler handler) {
        if (instance == null) {
            instance = new BluetoothService();
        }
        instance.mHandler = handler;
        return instance;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // Event 1 carries the new state in arg1. arg2 is unused and set to -1.
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * With a key, the value travels in the message Bundle under that key. A null key sends a bare
     * event.
     */
    private void send(int what, String key, String value) {
        Message msg = mHandler.obtainMessage(what);
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            msg.setData(bundle);
        }
        mHandler.sendMessage(msg);
    }

    public synchronized void connect(BluetoothDevice device) {
        // close() drops the reference to any earlier thread, so a thread still connecting later
        // fails the identity check and closes its own socket.
        close();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The thread's result goes through synchronized methods that cannot run until this call
        // releases the lock, so CONNECTING is always posted before CONNECTED or the failure event.
        setState(STATE_CONNECTING);
    }

    /**
     * 写给已连接的打印机；未连接时不写
     */
    public void write(byte[] out) {
        OutputStream stream;
        // Only the stream reference is read under the lock. The write itself runs outside it, so a
        // slow printer does not block stop() or connect().
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            stream = mOutStream;
        }
        try {
            stream.write(out);
            // Event 3 echoes the written bytes to the handler, with their count in arg1.
            mHandler.obtainMessage(3, out.length, -1, out).sendToTarget();
        } catch (IOException e) {
            Log.e(TAG, "write", e);
            // Any write error is treated as a lost link: the socket is closed, the state returns
            // to 0 and event 6 is posted.
            connectionLost();
        }
    }

    public synchronized void stop() {
        close();
        setState(STATE_NONE);
    }

    /**
     * Runs without its own lock, and every caller already holds it. Clearing mConnectThread is
     * what invalidates a connect attempt still running.
     */
    private void close() {
        mConnectThread = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
        }
        mSocket = null;
        mOutStream = null;
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket, String name) throws IOException {
        // A thread replaced by a later connect() or stop() closes the socket it just opened
        // instead of installing it.
        if (mConnectThread != thread) {
            socket.close();
            return;
        }
        mSocket = socket;
        // If this throws, the IOException returns to ConnectThread.run, which closes the socket
        // and reports a failure.
        mOutStream = socket.getOutputStream();
        setState(STATE_CONNECTED);
        send(4, "device_name", name);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // A stale thread's failure is ignored, so it cannot reset the state of a newer attempt.
        if (mConnectThread != thread) {
            return;
        }
        mConnectThread = null;
        setState(STATE_NONE);
        send(7, "toast", "无法连接设备");
    }

    private synchronized void connectionLost() {
        close();
        setState(STATE_NONE);
        send(6, "toast", "蓝牙已断开连接");
    }

    /**
     * One connection attempt per thread. socket.connect() blocks until the link is made or fails,
     * so it runs off the caller's thread.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                connected(this, socket, device.getName());
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                connectionFailed(this);
            }
        }
    }
}
