package talbevan.cn.mine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import talbevan.cn.mine.models.Extension;

/**
 * Draws a speech bubble behind its children: a rounded body with a pointer on one side. The
 * padding keeps the children inside the body.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    /**
     * The side the pointer sits on, then the end of that side it sits at.
     */
    public enum BubbleLegOrientation {
        LEFT_TOP(-1, 0, -1), LEFT_BOTTOM(-1, 0, 1), TOP_LEFT(0, -1, -1), TOP_RIGHT(0, -1, 1),
        RIGHT_TOP(1, 0, -1), RIGHT_BOTTOM(1, 0, 1), BOTTOM_LEFT(0, 1, -1), BOTTOM_RIGHT(0, 1, 1);

        // nx, ny: outward direction of the side; end: -1 for its top/left end, 1 for bottom/right
        final int nx, ny, end;

        BubbleLegOrientation(int nx, int ny, int end) {
            this.nx = nx;
            this.ny = ny;
            this.end = end;
        }
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private BubbleLegOrientation orientation;
    private float legSize;

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        fill.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.BLACK);
        line.setStrokeWidth(density);
        setBubbleParams(BubbleLegOrientation.LEFT_TOP, 8.0F);
    }

    /**
     * Colours are strings like "#RRGGBB"; line_width is in dp.
     */
    public void setData(Extension extension) {
        fill.setColor(Color.parseColor(extension.body_color));
        line.setColor(Color.parseColor(extension.line_color));
        line.setStrokeWidth(Float.parseFloat(extension.line_width) * density);
        setBubbleParams(orientation, legSize / density);
    }

    /**
     * size is the pointer's length in dp.
     */
    public void setBubbleParams(BubbleLegOrientation orientation, float size) {
        this.orientation = orientation;
        legSize = size * density;
        int pad = (int) (legSize + line.getStrokeWidth() * 2);
        setPadding(pad, pad, pad, pad);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = line.getStrokeWidth(), leg = legSize;
        RectF body = new RectF(leg + s / 2, leg + s / 2, getWidth() - leg - s / 2, getHeight() - leg - s / 2);
        canvas.drawRoundRect(body, leg, leg, fill);
        canvas.drawRoundRect(body, leg, leg, line);
        int nx = orientation.nx, ny = orientation.ny, end = orientation.end;
        // Pointer base starts one corner radius from the named end and runs leg along the side.
        float x = nx != 0 ? (nx < 0 ? body.left : body.right) : (end < 0 ? body.left + leg : body.right - leg);
        float y = ny != 0 ? (ny < 0 ? body.top : body.bottom) : (end < 0 ? body.top + leg : body.bottom - leg);
        float dx = ny != 0 ? -end * leg : 0, dy = nx != 0 ? -end * leg : 0;
        // The fill reaches inside the body to cover its outline under the pointer's base.
        path.reset();
        path.moveTo(x - nx * s, y - ny * s);
        path.lineTo(x + nx * leg, y + ny * leg);
        path.lineTo(x + dx, y + dy);
        path.lineTo(x + dx - nx * s, y + dy - ny * s);
        path.close();
        canvas.drawPath(path, fill);
        path.reset();
        path.moveTo(x, y);
        path.lineTo(x + nx * leg, y + ny * leg);
        path.lineTo(x + dx, y + dy);
        canvas.drawPath(path, line);
    }
}
