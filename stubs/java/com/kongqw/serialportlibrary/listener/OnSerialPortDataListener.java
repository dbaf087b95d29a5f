// Stands in for kongqw AndroidSerialPort's OnSerialPortDataListener
// (com.kongqw.serialportlibrary.listener). Working replacement: bytes read from and written to the
// port, reported on the port's reading and sending threads.
package com.kongqw.serialportlibrary.listener;

public interface OnSerialPortDataListener {

    void onDataReceived(byte[] bytes);

    void onDataSent(byte[] bytes);
}
