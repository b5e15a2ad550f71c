/*
 * A RelativeLayout whose children can each be dragged freely by a ViewDragHelper, with a full-size
 * background layer beneath them that hides the activity's buttons when touched. Views enter
 * through addChildView, which wraps each one in a ChildView record. The drag callback writes the
 * dragged view's new left and top into that record, and onLayout places each dragged view again at
 * its recorded spot, so a later layout pass keeps it where the user left it. The touch methods
 * hand events to the helper, which performs the dragging.
 */
package talbevan.cn.mine.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import talbevan.cn.mine.activities.MakeComicActivity;
import talbevan.cn.mine.utils.F;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VDHLayout extends RelativeLayout {

    /**
     * Added first in the constructor, so it sits beneath every view added later and catches
     * touches that miss them; its listener casts the context, so this layout must live in a
     * MakeComicActivity.
     */
    private final RelativeLayout rl = new RelativeLayout(getContext());

    private class ChildView {

        /**
         * Marks a view that has never been dragged; onLayout leaves such views where
         * RelativeLayout placed them.
         */
        final static int NONE = -1000000;

        ChangeableView changeableView;
        int left = NONE;
        int top = NONE;
    }

    List<ChildView> mList = new ArrayList<ChildView>();
    private ViewDragHelper mDragger = ViewDragHelper.create(this,
            1.0f, new ViewDragHelper.Callback() {

                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Any child under the finger may be captured, and neither axis is clamped, so
                    // views can be moved partly off screen.
                    return true;
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return left;
                }

                @Override
                public int clampViewPositionVertical(View child, int top, int dy) {
                    return top;
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel, float yvel) {
                    invalidate();
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    super.onViewDragStateChanged(state);

                    switch (state) {
                        case ViewDragHelper.STATE_DRAGGING:
                            break;

                    }
                }

                @Override
                public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                    super.onViewPositionChanged(changedView, left, top, dx, dy);
                    // Every tracked view gets setImgVisGone first, and only the view being dragged
                    // gets setImgVisVisible back, so just that one keeps it.
                    for (ChildView i : mList) {
                        i.changeableView.setImgVisGone();
                        if (i.changeableView.getRoot() == changedView) {
                            
                            i.left = left;
                            i.top = top;
                            i.changeableView.setImgVisVisible();
                        }
                    }

                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    //返回拖动的View水平滚动的范围
                    return F.SCREENWIDTH - child.getMeasuredWidth();//右边界
                }

                @Override
                public int getViewVerticalDragRange(View child) {
                    return F.SCREENHEIGHT - child.getMeasuredHeight();//下边界
                }


            });


    public VDHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(layoutParams);
        rl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MakeComicActivity) getContext()).hideBtns();
                return true;
            }
        });
        addView(rl);
    }
    public void init() {
        onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
  final int action = MotionEventCompat.getActionMasked(ev);
        // Ending the gesture here resets the helper, so the next touch starts a fresh capture.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragger.cancel();
            return false;
        }
        return mDragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returning true keeps the later events of the gesture coming here, so the helper can
        // follow the whole drag.
        return true;
    }

    @Override
    public void computeScroll() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mList.size() == 0) {
            return;
        }
        for (ChildView i : mList) {
            if (i.left != ChildView.NONE) {
                // Reapplies the saved position at the view's current size, since super.onLayout
                // would otherwise put the view back at its RelativeLayout place.
                i.changeableView.getRoot().layout(i.left, i.top, i.left + i.changeableView.getRoot().getWidth(), i.top + i.changeableView.getRoot().getHeight());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The new view stays where RelativeLayout places it until its first drag.
     */
    public void addChildView(ChangeableView changeableView) {
        addView(changeableView.getRoot());
        ChildView childView = new ChildView();
        childView.changeableView = changeableView;
        mList.add(childView);
    }

    public void removeChildView(ChangeableView changeableView) {
        removeView(changeableView.getRoot());
        Iterator<ChildView> iterator = mList.iterator();
        while (iterator.hasNext()) {
            // Compares by identity and removes every matching record, not just the first.
            if (iterator.next().changeableView == changeableView) {
                iterator.remove();
            }
        }
    }

}
