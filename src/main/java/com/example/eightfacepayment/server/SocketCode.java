package com.example.eightfacepayment.server;

/**
 * 长连接状态（MyApplication.getSocketCode，初始为 "0"）
 */
public class SocketCode {

    /** 连接成功 */
    public static final String LIAN_JIE_CHENG_GONG = "1";
    /** 自己断开（服务关闭），不再重连 */
    public static final String LIAN_JIE_DUAN_KAI_MY = "2";
}
