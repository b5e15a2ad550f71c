package talbevan.cn.mine.glide;

import android.content.Context;

/**
 * Rounded-corner picture scaled and cropped to the given width x height.
 */
public class GlideRoundSquaredTransform extends GlideRoundRectTransform {
    public GlideRoundSquaredTransform(Context context, int r, int width, int height) {
        super(context, r, width, height);
    }
}
