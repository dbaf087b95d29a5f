// Stands in for kongqw AndroidSerialPort's Device (com.kongqw.serialportlibrary). Working
// replacement: a serial device file. The path is kept as text so Gson can store a list of them.
package com.kongqw.serialportlibrary;

import java.io.File;

public class Device {
    private final String name;
    private final String root;
    private final String path;

    /**
     * @param name file name, e.g. ttyS0
     * @param root the device family's path without the number, e.g. /dev/ttyS
     * @param path the device file, e.g. /dev/ttyS0
     */
    public Device(String name, String root, String path) {
        this.name = name;
        this.root = root;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getRoot() {
        return root;
    }

    public File getFile() {
        return new File(path);
    }
}
