// Stands in for the ZJ printer SDK's Other (zj.com.customize.sdk). Working replacement of
// createAppIconText: draws a ticket's text, black on white and wrapped at the paper width, into a
// bitmap for the printer's raster command.
package zj.com.customize.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Other {

    /**
     * @param icon   drawn first at the top left when not null
     * @param is58mm 384 dots wide (58 mm paper), else 576 (80 mm)
     * @param height bitmap height in dots
     */
    public static Bitmap createAppIconText(Bitmap icon, String text, float size, boolean is58mm, int height) {
        int width = is58mm ? 384 : 576;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (icon != null) {
            canvas.drawBitmap(icon, 0, 0, null);
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        layout.draw(canvas);
        return bitmap;
    }
}
