/*
 * Builds a printer byte stream by appending to one Vector in call order. Nothing is sent from
 * here; getCommand hands out the bytes, and GpUtils.ByteTo_byte turns them into an array.
 */
package com.example.eightfacepayment.print;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * ESC/POS 指令拼装，getCommand() 取出全部字节。中文按 GBK 编码
 */
public class EscCommand {
    private Vector<Byte> command = new Vector<>();

    public enum JUSTIFICATION {
        /**
         * The byte becomes the n of ESC a: 0 is left and 1 is centre.
         */
        LEFT(0), CENTER(1);
        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);
        private final byte value;

        FONT(int value) {
            this.value = (byte) value;
        }
    }

    public enum ENABLE {
        OFF(0), ON(1);
        private final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }
    }

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /**
     * ESC a n：对齐方式
     */
    public void addSelectJustification(JUSTIFICATION just) {
        add((byte) 0x1b, (byte) 0x61, just.value);
    }

    /**
     * ESC ! n：字体、加粗、倍高、倍宽、下划线
     */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleheight, ENABLE doublewidth, ENABLE underline) {
        // ESC ! bits: 0 font, 3 bold, 4 double height, 5 double width, 7 underline; for example
        // FONTA with bold and double height gives 0 | 8 | 16 = 24 (0x18).
        int n = font.value | emphasized.value << 3 | doubleheight.value << 4 | doublewidth.value << 5 | underline.value << 7;
        add((byte) 0x1b, (byte) 0x21, (byte) n);
    }

    /**
     * GBK 没有 ¥（U+00A5），按全角 ￥ 打印
     */
    public void addText(String text) {
        try {
            // If GBK is missing, the fallback uses the platform default charset on the original
            // text, so the ¥ swap is not applied on that path.
            add(text.replace('¥', '￥').getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            add(text.getBytes());
        }
    }

    /**
     * LF：打印并换行
     */
    public void addPrintAndLineFeed() {
        add((byte) 0x0a);
    }

    /**
     * Returns the live Vector, so later add calls still change what the caller holds.
     */
    public Vector<Byte> getCommand() {
        return command;
    }
}
