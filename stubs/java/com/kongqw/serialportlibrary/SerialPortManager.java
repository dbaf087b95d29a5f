// Stands in for kongqw AndroidSerialPort's SerialPortManager (com.kongqw.serialportlibrary). Working
// replacement: openSerialPort opens the device file (android_serialport_api.SerialPort) and answers
// the open listener at once on the calling thread; then a thread reads the port and reports what
// arrives, and sendBytes queues the bytes for a sending thread, which reports them once written.
package com.kongqw.serialportlibrary;

import android.util.Log;

import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android_serialport_api.SerialPort;

/**
 * Unlike the library, which first tries to make an unreadable or unwritable device file accessible
 * through a root shell, this stub reports NO_READ_WRITE_PERMISSION at once. The baud rate is
 * passed to SerialPort, which ignores it, so the line keeps whatever settings the device already
 * has.
 */
public class SerialPortManager {
    private OnOpenSerialPortListener openListener;
    private OnSerialPortDataListener dataListener;
    private SerialPort serialPort;
    private ExecutorService sender;
    private Thread reader;

    public SerialPortManager setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        openListener = listener;
        return this;
    }

    public SerialPortManager setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        dataListener = listener;
        return this;
    }

    public boolean openSerialPort(File device, int baudRate) {
        if (!device.canRead() || !device.canWrite()) {
            fail(device, OnOpenSerialPortListener.Status.NO_READ_WRITE_PERMISSION);
            return false;
        }
        try {
            serialPort = new SerialPort(device, baudRate, 0);
        } catch (Exception e) {
            Log.w("SerialPortManager", "open " + device, e);
            fail(device, OnOpenSerialPortListener.Status.OPEN_FAIL);
            return false;
        }
        if (openListener != null) {
            openListener.onSuccess(device);
        }
        sender = Executors.newSingleThreadExecutor();
        final SerialPort port = serialPort;
        reader = new Thread(() -> read(port), "serial-read " + device.getName());
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void fail(File device, OnOpenSerialPortListener.Status status) {
        if (openListener != null) {
            openListener.onFail(device, status);
        }
    }

    private void read(SerialPort port) {
        InputStream in = port.getInputStream();
        byte[] buffer = new byte[512];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int n = in.read(buffer);
                if (n > 0) {
                    if (dataListener != null) {
                        dataListener.onDataReceived(Arrays.copyOf(buffer, n));
                    }
                } else {
                    // End of data for now (a plain file, or a pipe with no writer): look again later.
                    Thread.sleep(50);
                }
            }
        } catch (IOException | InterruptedException e) {
            // Closed.
        }
    }

    public boolean sendBytes(byte[] bytes) {
        if (serialPort == null || bytes == null) {
            return false;
        }
        final SerialPort port = serialPort;
        sender.execute(() -> {
            try {
                port.getOutputStream().write(bytes);
                port.getOutputStream().flush();
                if (dataListener != null) {
                    dataListener.onDataSent(bytes);
                }
            } catch (IOException e) {
                Log.w("SerialPortManager", "send", e);
            }
        });
        return true;
    }

    public void closeSerialPort() {
        if (serialPort == null) {
            return;
        }
        reader.interrupt();
        sender.shutdown();
        try {
            serialPort.close();
        } catch (IOException e) {
            Log.w("SerialPortManager", "close", e);
        }
        serialPort = null;
    }
}
