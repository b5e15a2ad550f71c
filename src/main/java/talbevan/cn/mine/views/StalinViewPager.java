/*
 * A vertical pager that leaves touches alone when paging is turned off, and on platforms below Ice
 * Cream Sandwich also leaves them to any horizontally scrolling child under the finger. On those
 * platforms onInterceptTouchEvent asks touchScrollLayout, which walks the whole child tree through
 * childLoop to collect the on-screen rectangles of horizontal scrollers, then tests the raw touch
 * point against them. Exceptions from the pager's own touch handling are caught, so a bad event
 * does not propagate.
 */
package talbevan.cn.mine.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import talbevan.cn.mine.utils.F;

import java.util.ArrayList;

/**
 * Description: 纵向--阻止滑动事件穿透ViewPager
 */
public class StalinViewPager extends VerticalViewPager{

	public StalinViewPager(Context context) {
		super(context);
	}

	public StalinViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Rebuilt on every check in touchScrollLayout; childLoop's recursive calls fill this same
	 * list.
	 */
	private ArrayList<Rect> rect = null;
	private boolean scrollAble = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Stays false if paging is off or the parent throws, so the event passes on to the
		// children.
		boolean intercepted = false;
		try {
			if (scrollAble) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (!touchScrollLayout(ev)) {
						intercepted = super.onInterceptTouchEvent(ev);
					}
				} else {
					intercepted = super.onInterceptTouchEvent(ev);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intercepted;
	}

	public void setScrollAble(boolean scrollAble) {
		this.scrollAble = scrollAble;
	}

	private boolean touchScrollLayout(MotionEvent ev) {
		rect = new ArrayList<Rect>();
		childLoop(this, rect);
		boolean isInIntercept = false;
		for (Rect rect : rect) {
			// Raw coordinates are screen-based, matching the global visible rectangles, so
			// scrollers nested at any depth compare correctly.
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				isInIntercept = true;
				return isInIntercept;
			}
		}
		return isInIntercept;
	}

	/**
	 * Lets custom views claim horizontal scrolling; such a view is only excluded while canScroll
	 * returns true.
	 */
	public interface HorizontalScrollable {
		boolean canScroll();
	}

	private void childLoop(ViewGroup v, ArrayList<Rect> rect) {
		int count = v.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = v.getChildAt(i);
			if (child instanceof HorizontalScrollView) {
				Rect r = new Rect();
				child.getGlobalVisibleRect(r);
				rect.add(r);
			} else if (child instanceof ViewPager) {
				Rect r = new Rect();
				child.getGlobalVisibleRect(r);
				rect.add(r);
			} else if (child instanceof HorizontalScrollable) {
				HorizontalScrollable scrollable = (HorizontalScrollable) child;
				if (scrollable.canScroll()) {
					Rect r = new Rect();
					child.getGlobalVisibleRect(r);
					rect.add(r);
				}
			}
			// Recursion also runs for matched scrollers, so a scroller nested inside another adds
			// its own rectangle.
			if (child instanceof ViewGroup) {
				childLoop((ViewGroup) child, StalinViewPager.this.rect);
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ok;
		try {
			ok= super.onTouchEvent(ev);
		} catch (Exception e) {
			F.out(e);
			// Reports the event as consumed so the rest of the gesture keeps arriving here.
			ok=true;
		}
		return ok;
	}
}
