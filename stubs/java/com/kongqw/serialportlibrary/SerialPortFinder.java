// Stands in for kongqw AndroidSerialPort's SerialPortFinder (com.kongqw.serialportlibrary). Working
// replacement: lists the serial tty devices under /dev (ttyS0, ttyUSB0, ttyACM0 ...; not the
// consoles tty and tty0-63), sorted by name.
package com.kongqw.serialportlibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SerialPortFinder {

    public ArrayList<Device> getDevices() {
        ArrayList<Device> devices = new ArrayList<>();
        String[] names = new File("/dev").list();
        if (names == null) {
            return devices;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.matches("tty[A-Za-z]+\\d*")) {
                String path = "/dev/" + name;
                devices.add(new Device(name, path.replaceAll("\\d+$", ""), path));
            }
        }
        return devices;
    }
}
