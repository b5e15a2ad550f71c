/*
 * Draws a square focus frame in the middle of the view. beginFocus shows it in white, endFocus
 * colours it by the result and posts hide, which clears it one second later.
 */
package talbevan.cn.mine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对焦框：对焦时在中间画白框，成功变绿、失败变红，一秒后消失
 */
public class FocusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing;
    /**
     * Clears the frame and redraws; it is posted by endFocus and cancelled by beginFocus.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void beginFocus() {
        // Cancels a hide still pending from an earlier focus, so it cannot clear this new frame
        // early.
        removeCallbacks(hide);
        showing = true;
        paint.setColor(Color.WHITE);
        invalidate();
    }

    public void endFocus(boolean success) {
        paint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        postDelayed(hide, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            // Half the side is an eighth of the shorter edge; a 480 by 800 view gives 60, so the
            // frame is a 120 px square.
            float half = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half,
                    getWidth() / 2f + half, getHeight() / 2f + half, paint);
        }
    }
}
