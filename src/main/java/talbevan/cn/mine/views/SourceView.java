/*
 * Draws a list of cubic Bézier shapes, each read from a ViewItem with string coordinates, onto the
 * view's canvas. setData supplies the shapes and setDistance the final offset; both must be set
 * before the view first draws, since onDraw reads them without checks. For each item, onDraw
 * rebuilds the paint through init, builds a path whose every point is shifted by bodyDistance,
 * scaled by rate and then shifted by distance, and draws it.
 */
package talbevan.cn.mine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.models.PointItem;
import talbevan.cn.mine.models.ViewItem;

public class SourceView extends View {

	private Paint mFillCirclePaint;// 填充画笔
	private Path mPath;
	/**
	 * Holds the shapes drawn in onDraw; setData replaces it but does not itself call invalidate.
	 */
	private ArrayItem arrayItem;
	private Disdance distance;
	/**
	 * Scale applied to every coordinate and to explicit stroke widths; 1.0 draws at source size.
	 */
	private float rate = DEFAULTRATE;
	public static final float DEFAULTRATE = 1.0f;
	/**
	 * Offset added before scaling, unlike distance, which is added after; it starts as a fresh
	 * instance, so setting it is optional.
	 */
	private Disdance bodyDistance= new Disdance();
	public SourceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SourceView(Context context) {
		this(context, null);
	}

	public SourceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setData(ArrayItem arrayItem){
		this.arrayItem=arrayItem;
	}

	private void init(ViewItem viewItem){
		mFillCirclePaint = new Paint();
		// Open shapes with a colour starting with "#" are outlined; otherwise a fill colour other
		// than "none" fills the shape, and with neither the paint keeps its defaults.
		if(viewItem.stroke!=null && viewItem.stroke.startsWith("#") && viewItem.isclose==0)
		{
			mFillCirclePaint.setColor(Color.parseColor(viewItem.stroke));
			mFillCirclePaint.setStyle(Paint.Style.STROKE);	
		}else
		{
			if(viewItem.fill!=null && !viewItem.fill.equals("none"))
			{
				mFillCirclePaint.setColor(Color.parseColor(viewItem.fill));
				mFillCirclePaint.setStyle(Paint.Style.FILL);
			}
		}
		// A zero width falls back to 1.5, which is not scaled by rate; a width of 2 at rate 1.5
		// gives 3.
		if(viewItem.stroke_width==0)
		{
			mFillCirclePaint.setStrokeWidth(1.5f);
		}else
		{
			mFillCirclePaint.setStrokeWidth((float) (viewItem.stroke_width * rate));		
		}
		mFillCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		mFillCirclePaint.setStrokeJoin(Paint.Join.ROUND);
		mFillCirclePaint.setAntiAlias(true);// 抗锯齿
		mFillCirclePaint.setDither(true);// 防抖动

		// 透明度，0-1
		if (viewItem.fill_opacity > 0) {
			mFillCirclePaint.setAlpha((int) (viewItem.fill_opacity * 255));
		}

		// 路径
		mPath = new Path();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ViewItem items : arrayItem.result_data) {
			init(items);
			mPath.reset();
			// 设置路径填充方式
			mPath.setFillType(Path.FillType.WINDING);
			// 移动到起始点
			float startx=Float.parseFloat(items.startx);
			
			float starty =Float.parseFloat(items.starty);
			// Each point maps as (p + bodyDistance) * rate + distance; for example, startx "10"
			// with a body offset of 5, rate 2 and distance 3 lands at 33.
			mPath.moveTo((startx +bodyDistance.xdis)*rate + distance.xdis, (starty +bodyDistance.ydis)*rate + distance.ydis);
			for (PointItem item : items.items) {
				mPath.cubicTo((Float.parseFloat(item.x1)+bodyDistance.xdis)*rate + distance.xdis,
						(Float.parseFloat(item.y1)+bodyDistance.ydis)*rate + distance.ydis,
						(Float.parseFloat(item.x2)+bodyDistance.xdis)*rate + distance.xdis,
						(Float.parseFloat(item.y2)+bodyDistance.ydis)*rate + distance.ydis,
						(Float.parseFloat(item.endx)+bodyDistance.xdis)*rate + distance.xdis,
						(Float.parseFloat(item.endy)+bodyDistance.ydis) * rate + distance.ydis);
			}
			// An isclose of 1 joins the end back to the start, and the same flag made init pick
			// fill rather than stroke.
			if (items.isclose == 1) {
				mPath.close();
			}
			canvas.drawPath(mPath, mFillCirclePaint);
		}
	}

	public void setRate(float rate) {
		if (rate == DEFAULTRATE) {
			rate = DEFAULTRATE;
		}
		this.rate = rate;
	}
	
	public void setDistance(Disdance distance){
		this.distance=distance;
	}
	
	public void setBodyDistance(Disdance distance){
		this.bodyDistance=distance;
	}

}
