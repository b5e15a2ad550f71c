/*
 * Glide transformation that center-crops a bitmap to a target size and draws it through a
 * BitmapShader as a rounded rectangle. transform() chooses the size and roundCrop does the
 * drawing; GlideRoundTransform reuses roundCrop for circles.
 */
package talbevan.cn.mine.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Center-crops to width x height (the target's size where these are 0) and rounds the corners to
 * radius r.
 */
public class GlideRoundRectTransform extends BitmapTransformation {
    private final int r;
    private final int width;
    private final int height;

    public GlideRoundRectTransform(Context context, int r) {
        this(context, r, 0, 0);
    }

    public GlideRoundRectTransform(Context context, int r, int width, int height) {
        super(context);
        this.r = r;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Each fixed dimension replaces the target's only when it is above 0, so width 200 with
        // height 0 gives 200 x outHeight.
        return roundCrop(pool, toTransform, width > 0 ? width : outWidth, height > 0 ? height : outHeight, r);
    }

    @Override
    public String getId() {
        // The id carries r and both sizes so differently configured instances are cached apart,
        // e.g. r 8 with no fixed size gives the class name followed by 8x0x0.
        return getClass().getName() + r + "x" + width + "x" + height;
    }

    static Bitmap roundCrop(BitmapPool pool, Bitmap source, int width, int height, float r) {
        // With no bitmap to reuse, centerCrop allocates a new one unless source already has the
        // size, in which case it returns source itself; only a separate intermediate is put back
        // into the pool below.
        Bitmap cropped = TransformationUtils.centerCrop(null, source, width, height);
        // A pooled bitmap of the right size is reused when available; otherwise a new one is
        // allocated.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // cropped is already width x height, so the CLAMP shader maps it one to one onto the
        // rounded rectangle.
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), r, r, paint);
        if (cropped != source) {
            pool.put(cropped);
        }
        return result;
    }
}
