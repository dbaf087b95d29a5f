// Stands in for kongqw AndroidSerialPort's OnOpenSerialPortListener
// (com.kongqw.serialportlibrary.listener). Working replacement: the outcome of openSerialPort.
package com.kongqw.serialportlibrary.listener;

import java.io.File;

public interface OnOpenSerialPortListener {

    void onSuccess(File device);

    void onFail(File device, Status status);

    enum Status {
        NO_READ_WRITE_PERMISSION,
        OPEN_FAIL
    }
}
