/*
 * Writes one string as UTF-8 to an already connected socket on its own thread. Locking on the
 * socket keeps two SendThreads sharing it from interleaving their bytes. A write error is only
 * logged, and the socket is left open for its owner.
 */
package com.example.eightfacepayment.server;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 把一段文字（付款码、人脸码）写给已连接的收银机
 */
public class SendThread extends Thread {

    private final String text;
    private final Socket socket;

    public SendThread(String text, Socket socket) {
        this.text = text;
        this.socket = socket;
    }

    @Override
    public void run() {
        synchronized (socket) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                Log.d("txx", "send:" + e);
            }
        }
    }
}
