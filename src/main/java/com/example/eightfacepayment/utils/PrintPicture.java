/*
 * Converts a bitmap into one ESC/POS GS v 0 raster-image command.
 */
package com.example.eightfacepayment.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 位图转 ESC/POS 光栅位图指令
 */
public class PrintPicture {

    /**
     * 把位图缩放到 width 点宽（58 毫米纸为 384），转成黑白后生成 GS v 0 指令。
     * 不透明且较暗的点打印为黑点
     *
     * @param mode GS v 0 的 m：0 正常，1 倍宽，2 倍高，3 倍宽倍高
     */
    public static byte[] POS_PrintBMP(Bitmap bitmap, int width, int mode) {
        // Rounded up to a multiple of 8 so each row fills whole bytes: 380 becomes 384.
        width = (width + 7) / 8 * 8;
        // Keeps the aspect ratio, with at least 1 row: a 200x100 bitmap at width 384 gives 192
        // rows.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        int bytesPerLine = width / 8;
        // 8 header bytes, then one bit per dot with the most significant bit leftmost. The array
        // starts zeroed, so white dots need no write.
        byte[] command = new byte[8 + bytesPerLine * height];
        command[0] = 0x1d;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = (byte) mode;
        // Byte and row counts are little-endian: 48 bytes per line gives 48, 0.
        command[4] = (byte) (bytesPerLine % 256);
        command[5] = (byte) (bytesPerLine / 256);
        command[6] = (byte) (height % 256);
        command[7] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                // Integer luma with weights 30/59/11. Mid grey (128,128,128) gives 128 and prints
                // white.
                int gray = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                // Pixels with alpha 127 or less print white whatever their colour.
                if (Color.alpha(p) > 127 && gray < 128) {
                    command[8 + y * bytesPerLine + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
