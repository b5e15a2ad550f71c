/*
 * Bitmap and screen helpers. rotate returns a new filtered bitmap drawn through a rotation matrix
 * and sized to the rotated bounds, and getWidthInPx reads the screen width in pixels.
 */
package talbevan.cn.mine.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Utils {
    /**
     * A new bitmap turned by degrees (clockwise).
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
