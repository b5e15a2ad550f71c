package talbevan.cn.mine.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture stickers over the drawing area. The touched sticker shows a frame with two handles:
 * top left removes it, bottom right scales it; dragging the picture moves it. Touches that hit no
 * sticker go on to the views below.
 */
public class StickerView extends View {

    private static final int NONE = 0, MOVE = 1, SCALE = 2;

    private static class Sticker {
        Bitmap bitmap;
        Matrix matrix = new Matrix();
        RectF rect = new RectF();
    }

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    /**
     * The sticker whose handles are shown, or null when none are.
     */
    private Sticker current;
    private int mode = NONE;
    private float lastX, lastY;
    private final float handle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * May be called from any thread; the sticker is added in the view's middle on the UI thread,
     * shrunk to fit if it is larger than the view. A null bitmap adds nothing.
     */
    public void addBitImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Sticker sticker = new Sticker();
                sticker.bitmap = bitmap;
                float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
                sticker.matrix.postScale(scale, scale);
                sticker.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
                stickers.add(sticker);
                current = sticker;
                invalidate();
            }
        });
    }

    public void hideButtons() {
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) {
            canvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
        }
        if (current != null) {
            RectF r = rectOf(current);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(r, paint);
            // 删除按钮：红色圆中一个叉
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(r.left, r.top, handle, paint);
            paint.setColor(Color.WHITE);
            float c = handle / 2;
            canvas.drawLine(r.left - c, r.top - c, r.left + c, r.top + c, paint);
            canvas.drawLine(r.left - c, r.top + c, r.left + c, r.top - c, paint);
            // 缩放按钮：蓝色圆中一条斜线
            paint.setColor(Color.BLUE);
            canvas.drawCircle(r.right, r.bottom, handle, paint);
            paint.setColor(Color.WHITE);
            canvas.drawLine(r.right - c, r.bottom - c, r.right + c, r.bottom + c, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF box = current != null ? rectOf(current) : null;
                if (box != null && near(x, y, box.left, box.top)) {
                    stickers.remove(current);
                    current = null;
                    invalidate();
                    return true;
                }
                if (box != null && near(x, y, box.right, box.bottom)) {
                    mode = SCALE;
                } else {
                    // The topmost sticker under the finger is moved and brought to the front.
                    Sticker hit = null;
                    for (Sticker sticker : stickers) {
                        if (rectOf(sticker).contains(x, y)) {
                            hit = sticker;
                        }
                    }
                    if (hit == null) {
                        return false;
                    }
                    stickers.remove(hit);
                    stickers.add(hit);
                    current = hit;
                    mode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    current.matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // Scales about the sticker's centre by how much farther the finger now is.
                    RectF r = rectOf(current);
                    float before = (float) Math.hypot(lastX - r.centerX(), lastY - r.centerY());
                    if (before > 0) {
                        float scale = (float) Math.hypot(x - r.centerX(), y - r.centerY()) / before;
                        current.matrix.postScale(scale, scale, r.centerX(), r.centerY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private RectF rectOf(Sticker sticker) {
        sticker.rect.set(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
        sticker.matrix.mapRect(sticker.rect);
        return sticker.rect;
    }

    private boolean near(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handle * 1.5;
    }
}
