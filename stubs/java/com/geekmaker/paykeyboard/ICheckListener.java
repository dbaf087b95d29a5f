// Stands in for the geekmaker pay keyboard SDK's ICheckListener (com.geekmaker.paykeyboard). Plain
// stand-in for a USB device: told by USBDetector when the pay keyboard is plugged in.
package com.geekmaker.paykeyboard;

public interface ICheckListener {
    void onAttach();
}
