/*
 * Static helpers that load images with Glide into any View, and decode drawable resources into
 * downsampled bitmaps. Each display method first returns early through checkFailed. It then builds
 * a Glide request with animation off, a placeholder and an error image, and for some methods a
 * rounded or circular transformation. setupDisCacheStrategy picks the disk cache strategy from the
 * URI scheme, and the request targets an ImageView directly, or for displayDefault and
 * displayColor on other views, a GlideSimpleTarget that sets the view background. getResBitmap
 * uses the shared weak-reference cache bmpCache together with calculateInSampleSize, while clear,
 * onPause and onResume forward to Glide's memory and request control.
 */
package talbevan.cn.mine.glide;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import talbevan.cn.mine.application.BaseApplication;
import talbevan.cn.mine.utils.ApiUtils;
import talbevan.cn.mine.utils.F;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 描述:Glide加载帮助类
 */
public class GlideHelper {
    /**
     * Decoded resource bitmaps keyed by resource id; weak references let the garbage collector
     * reclaim a bitmap, after which getResBitmap decodes it again.
     */
    private static SparseArray<WeakReference<Bitmap>> bmpCache = new SparseArray<>();

    /**
     * Loads uri into view with a transparent color as both placeholder and error image.
     */
    public static void dismmxplay(View view, String uri) {
        int defaultColor = ApiUtils.getColor(talbevan.cn.mine.R.color.transparent);
        displayColor(view, uri, defaultColor);
    }

    /**
     * Same as dismmxplay but with a grey placeholder and error color.
     */
    public static void display(View view, String uri) {
        int defaultColor = ApiUtils.getColor(talbevan.cn.mine.R.color.clearing_grey);
        displayColor(view, uri, defaultColor);
    }

    /**
     * Glide加载图片
     */
    public static void displayDefault(View view, String uri, int defaultImgResID) {
        // The one drawable serves as both placeholder and error image.
        displayDefault(view, uri, defaultImgResID, defaultImgResID);
    }

    public static void displayDefault(View view, String uri, int resId, int failResId) {
        // Returns early when uri is null or the host activity is finishing; nothing is loaded and
        // the view is left as it is.
        if (checkFailed(view, uri)) return;
        GenericRequestBuilder requestBuilder = Glide.with(view.getContext())
                .load(uri)
                .dontAnimate()
                .placeholder(resId)
                .error(failResId);
        setupDisCacheStrategy(requestBuilder, uri);
        // An ImageView takes the image as its content; any other view gets it as its background
        // through GlideSimpleTarget.
        if (view instanceof ImageView) {
            requestBuilder.into((ImageView) view);
        } else {
            requestBuilder.into(new GlideSimpleTarget(view));
        }
    }

    /**
     * Glide加载圆形图片
     */
    public static void displayCircleImageView(ImageView view, String uri, int loadResId, int failResId) {
        if (checkFailed(view, uri)) return;
        // GlideRoundTransform is applied to the decoded bitmap, and for remote URIs the ALL
        // strategy caches that transformed result as well as the source.
        GenericRequestBuilder requestBuilder = Glide.with(view.getContext())
                .load(uri)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new GlideRoundTransform(view.getContext())})
                .placeholder(loadResId)
                .error(failResId);
        setupDisCacheStrategy(requestBuilder, uri);
        requestBuilder.into(view);
    }

    public static void displayRoundSquaredImageView(ImageView view, String uri, int loadResId, int failResId, int r) {
        // Passes the view's current laid-out width and height, which are 0 until the view has been
        // laid out.
        displayRoundSquaredImageView(view, uri, loadResId, failResId, r, view.getWidth(), view.getHeight());
    }

    /**
     * Glide加载带圆角的方形图片, 缩放至指定宽/高
     */
    public static void displayRoundSquaredImageView(ImageView view, String uri, int loadResId, int failResId, int r, int width, int height) {
        if (checkFailed(view, uri)) return;
        GenericRequestBuilder requestBuilder = Glide.with(view.getContext())
                .load(uri)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new GlideRoundSquaredTransform(view.getContext(), r, width, height)})
                .placeholder(loadResId)
                .error(failResId);
        setupDisCacheStrategy(requestBuilder, uri);
        requestBuilder.into(view);
    }

    /**
     * The corner radius r goes to GlideRoundRectTransform without a target size, unlike the
     * overload below.
     */
    public static void displayRoundRectImageView(ImageView view, String uri, int loadResId, int failResId, int r) {
        if (checkFailed(view, uri)) return;
        GenericRequestBuilder requestBuilder = Glide.with(view.getContext())
                .load(uri)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new GlideRoundRectTransform(view.getContext(), r)})
                .placeholder(loadResId)
                .error(failResId);
        setupDisCacheStrategy(requestBuilder, uri);
        requestBuilder.into(view);
    }

    public static void displayRoundRectImageView(ImageView view, String uri, int loadResId, int failResId, int r, int width, int height) {
        if (checkFailed(view, uri)) return;
        GenericRequestBuilder requestBuilder = Glide.with(view.getContext())
                .load(uri)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new GlideRoundRectTransform(view.getContext(), r, width, height)})
                .placeholder(loadResId)
                .error(failResId);
        setupDisCacheStrategy(requestBuilder, uri);
        requestBuilder.into(view);
    }

    /**
     * 纯色背景加载
     */
    public static void displayColor(View view, String uri, int defaultColor) {
        if (checkFailed(view, uri)) return;
        GenericRequestBuilder requestBuilder = Glide.with(view.getContext())
                .load(uri)
                .dontAnimate()
                .placeholder(new ColorDrawable(defaultColor))
                .error(new ColorDrawable(defaultColor));
        setupDisCacheStrategy(requestBuilder, uri);
        if (view instanceof ImageView) {
            requestBuilder.into((ImageView) view);
        } else {
            requestBuilder.into(new GlideSimpleTarget(view));
        }
    }

    /**
     * 检测是否不应加载(地址为空或页面正在关闭)
     */
    private static boolean checkFailed(View view, String uri) {
        // Only an Activity context can be checked for finishing; any other context passes this
        // check.
        return uri == null || (view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing());
    }

    private static void setupDisCacheStrategy(GenericRequestBuilder requestBuilder, String url) {
        // Local URIs skip the disk cache because the source is already on the device; remote ones
        // cache both the source and the transformed result.
        if (isLocalUrl(url)) {
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
    }

    private static boolean isLocalUrl(String url) {
        String s = url.toLowerCase(Locale.CHINESE);
        return s.startsWith("file") || s.startsWith("content") || s.startsWith("android.resource");
    }

    /**
     * R.drawable加载图片
     */
    public static Bitmap getResBitmap(int resId, View view) {
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, half the memory of ARGB_8888.
        return getResBitmap(resId, view, Bitmap.Config.RGB_565);
    }

    public static Bitmap getResBitmap(int resId, View view, Bitmap.Config inPreferredConfig) {
        Bitmap resBitmap = null;
        try {
            WeakReference<Bitmap> ref = bmpCache.get(resId);
            // A cached bitmap is reused only if it has not been collected or recycled.
            if (ref != null && ref.get() != null && !ref.get().isRecycled()) {
                resBitmap = ref.get();
            }
            if (resBitmap == null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = inPreferredConfig;
                Resources rs = BaseApplication.getInstance().getResources();
                InputStream is = rs.openRawResource(resId);
                // The first pass reads only the image bounds into opt and allocates no pixels, so
                // the sample size can be chosen before the real decode.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opt);
                // The target size is the view's current size; calculateInSampleSize falls back to
                // the screen size when either value is 0 or less.
                opt.inSampleSize = calculateInSampleSize(opt, view.getWidth(), view.getHeight());
                opt.inJustDecodeBounds = false;
                // The bounds pass consumed the stream, so it must be rewound before the second
                // decode.
                is.reset();
                resBitmap = BitmapFactory.decodeStream(is, null, opt);
                is.close();
                // Cached under resId whatever the view's size, so a later call for a larger view
                // reuses this downsampled bitmap while it lives.
                bmpCache.put(resId, new WeakReference<>(resBitmap));
            }
        } catch (Throwable t) {
            // Any Throwable, OutOfMemoryError included, is logged and swallowed; the method then
            // returns null unless the second decode had already finished.
            F.out(t);
        }
        return resBitmap;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // A non-positive request size, as from a view not yet laid out, is replaced by the screen
        // size.
        if (reqHeight <= 0) {
            reqHeight = F.SCREENHEIGHT;
        }
        if (reqWidth <= 0) {
            reqWidth = F.SCREENWIDTH;
        }
        // Returns 1, meaning no downsampling, when the image already fits within the requested
        // size in both dimensions.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                // The ratio comes from the image's shorter side: 4000x3000 with a 1000x750 request
                // uses round(3000/750) = 4.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the device.
            float totalPixels = width * height;
            // The cap is twice the requested pixel count; in the 4000x3000 case, 12,000,000 / 16 =
            // 750,000 is under 1,500,000, so 4 stands.
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // An 8000x1000 panorama against 1000x1000 starts at 1, fails because 8,000,000 >
            // 2,000,000, then stops at 2, since 8,000,000 / 4 is not above the cap. A rounded
            // ratio of 0 divides by zero to infinity, so this loop raises it to at least 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 清空内存
     */
    public static void clear() {
        // Clears only Glide's in-memory cache and keeps the disk caches; Glide requires this call
        // on the main thread.
        Glide.get(BaseApplication.getInstance()).clearMemory();
    }

    /**
     * 开启请求并显示图片
     */
    public static void onResume(Context context) {
        // Restarts requests that onPause stopped for the request manager bound to context.
        Glide.with(context).resumeRequests();
    }

    /**
     * 暂停加载 图片
     */
    public static void onPause(Context context) {
        // In-progress loads for the request manager bound to context stop, and wait for onResume
        // to restart them.
        Glide.with(context).pauseRequests();
    }

    /**
     * 根据版本调节shape图片设置背景
     */
    public static class GlideSimpleTarget extends SimpleTarget<GlideDrawable> {
        /**
         * The view whose background receives each drawable.
         */
        View holderView;

        /**
         * The no-argument SimpleTarget constructor asks Glide for the image's original size, so no
         * view size is used here.
         */
        public GlideSimpleTarget(View view) {
            this.holderView = view;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            // A null placeholder leaves the current background unchanged.
            if (placeholder != null) {
                // setBackground exists from API 16 (JELLY_BEAN); older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holderView.setBackground(placeholder);
                } else {
                    holderView.setBackgroundDrawable(placeholder);
                }
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A null error drawable leaves the placeholder or earlier background in place.
            if (errorDrawable != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holderView.setBackground(errorDrawable);
                } else {
                    holderView.setBackgroundDrawable(errorDrawable);
                }
            }
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            // The loaded drawable replaces whatever background onLoadStarted set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holderView.setBackground(resource);
            } else {
                holderView.setBackgroundDrawable(resource);
            }
        }
    }
}
