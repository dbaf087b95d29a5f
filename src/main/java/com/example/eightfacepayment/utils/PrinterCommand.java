package com.example.eightfacepayment.utils;

import java.nio.charset.StandardCharsets;

/**
 * ESC/POS 指令组装
 */
public class PrinterCommand {

    /**
     * ESC @ 初始化
     */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1b, 0x40};
    }

    /**
     * ESC J n 打印并走纸 n 点行
     */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1b, 0x4a, (byte) feed};
    }

    /**
     * GS V m 切纸（0 全切，1 半切）
     */
    public static byte[] POS_Set_Cut(int cut) {
        return new byte[]{0x1d, 0x56, (byte) cut};
    }

    /**
     * 条形码：GS w 宽度、GS h 高度、GS f 字体、GS H 文字位置，再 GS k m n 数据
     *
     * @param type     条码类型 65-73（70 为 ITF，需偶数位数字；73 为 CODE128）
     * @param widthX   模块宽度 2-6
     * @param height   高度（点）
     * @param hriFont  文字字体 0/1
     * @param hriPos   文字位置：0 不打印，1 上，2 下，3 上下
     */
    public static byte[] getCodeBarCommands(String data, int type, int widthX, int height, int hriFont, int hriPos) {
        byte[] code = data.getBytes(StandardCharsets.US_ASCII);
        byte[] head = new byte[]{
                0x1d, 0x77, (byte) widthX,
                0x1d, 0x68, (byte) height,
                0x1d, 0x66, (byte) hriFont,
                0x1d, 0x48, (byte) hriPos,
                0x1d, 0x6b, (byte) type, (byte) code.length};
        byte[] command = new byte[head.length + code.length];
        System.arraycopy(head, 0, command, 0, head.length);
        System.arraycopy(code, 0, command, head.length, code.length);
        return command;
    }
}
