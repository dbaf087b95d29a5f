// Stands in for the WeChat Pay face SDK's IWxPayfaceCallback (com.tencent.wxpayface). Plain
// stand-in for a vendor device service: receives each answer of WxPayFace as a Map.
package com.tencent.wxpayface;

import android.os.RemoteException;

import java.util.Map;

public interface IWxPayfaceCallback {
    void response(Map info) throws RemoteException;
}
