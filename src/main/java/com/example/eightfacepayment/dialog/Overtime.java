/*
 * Callback that PayDialog.setIcon invokes when its step argument equals 16.
 */
package com.example.eightfacepayment.dialog;

public interface Overtime {

    public  void chaoshi();
}
