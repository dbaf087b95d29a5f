// Stands in for kongqw AndroidSerialPort's SerialPortFinder (com.kongqw.serialportlibrary). Working
// replacement: lists the serial tty devices under /dev (ttyS0, ttyUSB0, ttyACM0 ...; not the
// consoles tty and tty0-63), sorted by name.
package com.kongqw.serialportlibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SerialPortFinder {
    /**
     * STAND-IN HOOK for tests and runs: the system property serialport.dir names a folder to list
     * instead of /dev, so a plain file or a named pipe there (say ttyS1) can play the device.
     */
    private static final String DIR = "serialport.dir";

    public ArrayList<Device> getDevices() {
        ArrayList<Device> devices = new ArrayList<>();
        String dir = System.getProperty(DIR, "/dev");
        String[] names = new File(dir).list();
        if (names == null) {
            return devices;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.matches("tty[A-Za-z]+\\d*")) {
                String path = dir + "/" + name;
                devices.add(new Device(name, path.replaceAll("\\d+$", ""), path));
            }
        }
        return devices;
    }
}
