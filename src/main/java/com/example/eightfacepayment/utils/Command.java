package com.example.eightfacepayment.utils;

/**
 * ESC/POS 指令
 */
public class Command {

    /** ESC @ 初始化打印机 */
    public static byte[] ESC_Init = new byte[]{0x1b, 0x40};
    /** 换行 */
    public static byte[] LF = new byte[]{0x0a};
}
