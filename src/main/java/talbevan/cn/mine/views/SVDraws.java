/*
 * Draws a camera framing overlay: a white dashed crosshair, a dashed rectangle in the favor colour
 * covering the middle half of the screen width and of cameraH, and the mask colour filled over
 * everything outside that rectangle. Every coordinate comes from the static F.SCREENWIDTH and
 * F.SCREENHEIGHT rather than from the view's own measured size. The doDraw, drawLine and clearDraw
 * methods draw through the SurfaceHolder in sh instead of onDraw's canvas, so sh must be assigned
 * before they are called.
 */
package talbevan.cn.mine.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import talbevan.cn.mine.R;
import talbevan.cn.mine.utils.F;

public class SVDraws extends View {

	protected SurfaceHolder sh;
	private Bitmap bmp;
	private String imgPath = "";
	private int width;
	private int height;
	/**
	 * Field initialisers read F when the view is constructed, so F's screen sizes must already be
	 * set before the layout inflates.
	 */
	private int cameraW = F.SCREENWIDTH;
	/**
	 * Screen height minus 90 and 220; for a 1920 px screen this gives 1610.
	 */
	private int cameraH = F.SCREENHEIGHT - 90 - 220;
	Paint bpaint;
	Paint paint;
	Paint rpaint;

	public SVDraws(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
        // New paints and paths are allocated on every draw pass.
        paint = new Paint();
		/*画笔设置成白色*/
		paint.setColor(Color.WHITE);
		/*设置画笔风格为空心*/
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) 3);

		Path path = new Path();
		// Horizontal guide at half of cameraH using integer division, e.g. 1610 / 2 = 805.
		path.moveTo(F.SCREENWIDTH, cameraH / 2);
		path.lineTo(0, cameraH / 2);
		// Dashes of 5 px on and 5 px off, starting one pixel into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
		
		Path path2 = new Path();
		// The vertical guide runs the full screen height at the horizontal centre.
		path2.moveTo(F.SCREENWIDTH/2, F.SCREENHEIGHT);
		path2.lineTo(F.SCREENWIDTH/2, 0);
		PathEffect effects2 = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		paint.setPathEffect(effects2);
		canvas.drawPath(path2, paint);
		
		bpaint = new Paint();
        bpaint.setColor(getResources().getColor(R.color.favor));
        bpaint.setStyle(Paint.Style.STROKE);
		bpaint.setStrokeWidth((float) 8);
		
        Path path3 = new Path();
		// The frame spans x from a quarter to three quarters of the width and y likewise of
		// cameraH; for 1080 x 1610 that is 270 to 810 by 402.5 to 1207.5.
		path3.moveTo(F.SCREENWIDTH*0.75f, cameraH / 4f);
		path3.lineTo(F.SCREENWIDTH/4f, cameraH/4f);
		PathEffect effects3 = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		bpaint.setPathEffect(effects3);
		canvas.drawPath(path3, bpaint);
		
		Path path5 = new Path();
		path5.moveTo(F.SCREENWIDTH*0.75f, cameraH * 0.75f);
		path5.lineTo(F.SCREENWIDTH/4f, cameraH*0.75f);
		PathEffect effects5 = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		bpaint.setPathEffect(effects5);
		canvas.drawPath(path5, bpaint);
		
		Path path4 = new Path();
		path4.moveTo(F.SCREENWIDTH/4f, cameraH * 0.75f);
		path4.lineTo(F.SCREENWIDTH/4f, cameraH/4f);
		PathEffect effects4 = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		bpaint.setPathEffect(effects4);
		canvas.drawPath(path4, bpaint);
		
		Path path6 = new Path();
		path6.moveTo(F.SCREENWIDTH*0.75f, cameraH * 0.75f);
		path6.lineTo(F.SCREENWIDTH*0.75f, cameraH/4f);
		PathEffect effects6 = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		bpaint.setPathEffect(effects6);
		canvas.drawPath(path6, bpaint);
		
		rpaint = new Paint();
		rpaint.setStyle(Paint.Style.FILL);
		rpaint.setColor(getResources().getColor(R.color.mask));
		
		// The four mask rectangles tile everything outside the frame: a full-width top band down
		// to cameraH/4, left and right strips down to the screen bottom, and a bottom piece
		// between those strips; int truncation puts the top band's edge at 402 in the example
		// above.
		Rect rt = new Rect(0, 0, F.SCREENWIDTH,(int)(cameraH/4f));
		canvas.drawRect(rt, rpaint);
		
		Rect rl = new Rect(0, (int)(cameraH/4f), (int)(F.SCREENWIDTH/4f), F.SCREENHEIGHT);
		canvas.drawRect(rl, rpaint);
		
		Rect rr = new Rect((int)(F.SCREENWIDTH*0.75f), (int)(cameraH/4f), F.SCREENWIDTH, F.SCREENHEIGHT);
		canvas.drawRect(rr, rpaint);
		
		Rect rb = new Rect((int)(F.SCREENWIDTH/4f), (int)(cameraH*0.75f), (int)(F.SCREENWIDTH*0.75f), F.SCREENHEIGHT);
		canvas.drawRect(rb, rpaint);
	}
	
	void clearDraw(){
		Canvas canvas = sh.lockCanvas();
		canvas.drawColor(0xff0000ff);
		sh.unlockCanvasAndPost(canvas);
	}
	
	public void doDraw() {
		Canvas canvas = sh.lockCanvas();
		// CLEAR mode wipes the surface to transparent so that earlier drawings do not build up.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.RED);

		p.setStyle(Paint.Style.STROKE);

		canvas.drawLine(width / 2 - 100, 0, width / 2 - 100, height, p);
		canvas.drawLine(width / 2 + 100, 0, width / 2 + 100, height, p);

		Rect rec = canvas.getClipBounds();
		// Pulling the right and bottom edges in by one keeps those outline edges on the last pixel
		// column and row of the clip instead of just past it.
		rec.bottom--;
		rec.right--;
		p.setColor(Color.GRAY);
		p.setStrokeWidth(5);
		canvas.drawRect(rec, p);
		// Every lockCanvas is paired with unlockCanvasAndPost; lockCanvas can return null when the
		// surface is not ready, so these methods should run only while it exists.
		sh.unlockCanvasAndPost(canvas);
	}
	
	/**
	 * The same two guide lines as doDraw, without the grey outline.
	 */
	public void drawLine() {
		Canvas canvas = sh.lockCanvas();
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.RED);

		p.setStyle(Paint.Style.STROKE);

		canvas.drawLine(width / 2 - 100, 0, width / 2 - 100, height, p);
		canvas.drawLine(width / 2 + 100, 0, width / 2 + 100, height, p);

		sh.unlockCanvasAndPost(canvas);
	}

}
