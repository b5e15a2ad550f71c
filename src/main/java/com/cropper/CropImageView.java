/*
 * Shows a bitmap with a crop rectangle over it, moved or resized by touch, and cuts the covered
 * part out of the bitmap at the bitmap's own resolution. The rectangle lives in view coordinates
 * in mWindow and is built lazily by window() from imageRect(), the drawable's on-screen bounds.
 * Setters and size changes null mWindow, so the next draw or touch lays it out again for the new
 * conditions. ACTION_DOWN decides between panning and corner resizing, and ACTION_MOVE applies the
 * change kept inside the image. getCroppedImage() scales the rectangle back by the bitmap-to-view
 * ratio.
 */
package com.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import talbevan.cn.mine.views.CropperImage;

/**
 * 显示图片并在上面放一个裁剪框：按住框内拖动平移，按住一角拖动缩放（以对角为定点）。
 * getCroppedImage() 取出框下的那部分图片，用的是图片自身的像素。
 */
public class CropImageView extends ImageView {

    /**
     * Null until setImageBitmap; while null, onDraw draws only the image and onTouchEvent takes no
     * touches.
     */
    private Bitmap mBitmap;
    // 裁剪框，视图坐标；null 表示下次用到时按图片重新摆放
    private RectF mWindow;
    /**
     * Read only when mFixAspectRatio is set, as the float ratio X / Y, so 4 and 3 give about
     * 1.333.
     */
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixAspectRatio;
    // 0 不画参考线，其他值在框内画三等分线
    private int mGuidelines;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    // 缩放时不动的那个角；null 表示在平移
    private PointF mAnchor;
    /**
     * Position of the previous handled event, used by panning as the start of each move delta.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        // The old rectangle was sized for the previous image, so it is dropped and rebuilt on next
        // use.
        mWindow = null;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mWindow = null;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        mWindow = null;
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWindow = null;
    }

    // 图片在视图中占的区域
    private RectF imageRect() {
        // Needs a drawable to be set; mapping its intrinsic size through the image matrix gives
        // its bounds inside the padding, hence the offset.
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    // 裁剪框，初次用到时居中放置，占图片的 80%（固定比例时取能放下的最大者）
    private RectF window() {
        if (mWindow == null) {
            RectF image = imageRect();
            // Example: an image shown at 1000x500 gives 800x400; with a fixed 1:1 ratio, 800/400 =
            // 2 > 1, so w becomes 400 and a 400x400 window is centred.
            float w = image.width() * 0.8f;
            float h = image.height() * 0.8f;
            if (mFixAspectRatio) {
                float ratio = (float) mAspectRatioX / mAspectRatioY;
                if (w / h > ratio) {
                    w = h * ratio;
                } else {
                    h = w / ratio;
                }
            }
            mWindow = new RectF(image.centerX() - w / 2, image.centerY() - h / 2,
                    image.centerX() + w / 2, image.centerY() + h / 2);
        }
        return mWindow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF image = imageRect();
        RectF w = window();
        // 框外的图片压暗
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // The four bands are top and bottom across the full width, then left and right only
        // between the window's top and bottom, so no area is darkened twice.
        canvas.drawRect(image.left, image.top, image.right, w.top, mPaint);
        canvas.drawRect(image.left, w.bottom, image.right, image.bottom, mPaint);
        canvas.drawRect(image.left, w.top, w.left, w.bottom, mPaint);
        canvas.drawRect(w.right, w.top, image.right, w.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // Widths are given in dp and multiplied by density, so the frame is 2dp and the guides 1dp
        // on any screen.
        mPaint.setStrokeWidth(2 * mDensity);
        canvas.drawRect(w, mPaint);
        if (mGuidelines != 0) {
            mPaint.setStrokeWidth(mDensity);
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 place the lines at one and two thirds of the window's width and
                // height.
                float x = w.left + w.width() * i / 3;
                float y = w.top + w.height() * i / 3;
                canvas.drawLine(x, w.top, x, w.bottom, mPaint);
                canvas.drawLine(w.left, y, w.right, y, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        RectF w = window();
        float x = event.getX();
        float y = event.getY();
        // 24dp serves both as the reach around a corner that counts as grabbing it and as the
        // smallest side a resize may leave.
        float radius = 24 * mDensity;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mAnchor = null;
                // Corners are indexed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, and
                // the anchor is the diagonally opposite one; with no break, the last corner in
                // reach wins when several are.
                for (int i = 0; i < 4; i++) {
                    float cx = i % 2 == 0 ? w.left : w.right;
                    float cy = i < 2 ? w.top : w.bottom;
                    if (Math.hypot(x - cx, y - cy) < radius) {
                        mAnchor = new PointF(i % 2 == 0 ? w.right : w.left, i < 2 ? w.bottom : w.top);
                    }
                }
                // Returning false on a down outside the window and away from every corner makes
                // the view receive none of the rest of that gesture.
                if (mAnchor == null && !w.contains(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RectF image = imageRect();
                // The pan delta is clamped to the room left on each side, so with image.right -
                // w.right = 10 and a delta of 30 the window moves 10 and stops at the edge.
                if (mAnchor == null) {
                    // 平移，不出图片
                    w.offset(Math.max(image.left - w.left, Math.min(image.right - w.right, x - mLastX)),
                            Math.max(image.top - w.top, Math.min(image.bottom - w.bottom, y - mLastY)));
                } else {
                    // The finger is clamped to the image first, so the new size is measured from
                    // the anchor to a point that is always on the image.
                    float cx = Math.max(image.left, Math.min(image.right, x));
                    float cy = Math.max(image.top, Math.min(image.bottom, y));
                    float fw = Math.abs(cx - mAnchor.x);
                    float fh = Math.abs(cy - mAnchor.y);
                    if (mFixAspectRatio) {
                        float ratio = (float) mAspectRatioX / mAspectRatioY;
                        // The side too long for the ratio is cut down: fw 300, fh 100 at ratio 1
                        // gives fw 100, so the window always fits inside the clamped area.
                        if (fw / fh > ratio) {
                            fw = fh * ratio;
                        } else {
                            fh = fw / ratio;
                        }
                    }
                    // 框不小于触摸半径
                    if (fw >= radius && fh >= radius) {
                        // The moving corner is placed on the finger's side of the anchor, so
                        // dragging past the anchor flips the window; set() uses min and max to
                        // keep left < right and top < bottom.
                        float ex = cx < mAnchor.x ? mAnchor.x - fw : mAnchor.x + fw;
                        float ey = cy < mAnchor.y ? mAnchor.y - fh : mAnchor.y + fh;
                        w.set(Math.min(mAnchor.x, ex), Math.min(mAnchor.y, ey), Math.max(mAnchor.x, ex), Math.max(mAnchor.y, ey));
                    }
                }
                // Only moves redraw; a down changes nothing visible, and other actions fall
                // through to return true.
                invalidate();
                break;
        }
        // Stored after a down too, so the first move's delta is measured from the touch-down
        // point.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * 框下的那部分图片，按图片自身的像素裁出
     */
    public Bitmap getCroppedImage() {
        RectF image = imageRect();
        RectF w = window();
        // Bitmap pixels per view pixel: a 2000-pixel-wide bitmap shown 1000 wide gives sx 2, so a
        // window 100 view pixels from the image's left starts at bitmap x 200.
        float sx = mBitmap.getWidth() / image.width();
        float sy = mBitmap.getHeight() / image.height();
        int left = Math.max(0, Math.round((w.left - image.left) * sx));
        int top = Math.max(0, Math.round((w.top - image.top) * sy));
        // The min keeps the rounded rectangle inside the bitmap, since rounding left and width
        // separately can overshoot by a pixel.
        int width = Math.min(mBitmap.getWidth() - left, Math.round(w.width() * sx));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(w.height() * sy));
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    public CropperImage getCroppedImages() {
        // Wraps the crop with its pixel size for callers that take a CropperImage.
        Bitmap bitmap = getCroppedImage();
        return new CropperImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }
}
