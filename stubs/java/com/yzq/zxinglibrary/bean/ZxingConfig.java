// Stands in for yzq zxinglibrary's ZxingConfig (com.yzq.zxinglibrary.bean). Plain stand-in for the
// camera scanner's settings, passed to CaptureActivity as the extra "zxingConfig". The stand-in
// screen has no camera, beep or shake, so it uses none of them.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean playBeep;
    private boolean shake;
    private boolean decodeBarCode;
    private int reactColor;
    private int scanLineColor;
    private boolean fullScreenScan;

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    /**
     * @param reactColor colour resource of the frame's corners
     */
    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    /**
     * @param scanLineColor colour resource of the scan line
     */
    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
