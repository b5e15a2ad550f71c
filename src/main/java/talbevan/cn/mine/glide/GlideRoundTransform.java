/*
 * Glide transformation that crops the centred square and rounds it into a circle through
 * GlideRoundRectTransform.roundCrop.
 */
package talbevan.cn.mine.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Circle crop: the centered square of the picture, cut to a circle.
 */
public class GlideRoundTransform extends BitmapTransformation {

    public GlideRoundTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A 300x200 bitmap gives size 200 and radius 100; the output size follows the source, not
        // outWidth or outHeight.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        return GlideRoundRectTransform.roundCrop(pool, toTransform, size, size, size / 2f);
    }

    @Override
    public String getId() {
        // Having no parameters, every instance shares one cache id.
        return getClass().getName();
    }
}
