/*
 * Holds a cropped Bitmap together with the width and height it was given; nothing here checks
 * those against the bitmap's own size.
 */
package talbevan.cn.mine.views;

import android.graphics.Bitmap;

/**
 * 裁剪结果：裁出的图片和它的宽高
 */
public class CropperImage {
    private Bitmap bitmap;
    private float width;
    private float height;

    public CropperImage(Bitmap bitmap, float width, float height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
