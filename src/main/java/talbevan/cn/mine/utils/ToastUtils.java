/*
 * Shows HTML-formatted toast messages through a single shared Toast and remembers the last text
 * shown. When the context is an Activity, the toast's view is added straight into the activity's
 * content container and then removed by a delayed task after 2 s or 3.5 s; for any other context
 * the platform Toast.show is used instead. Repeating the text of the current toast cancels it
 * before the new one is built.
 */
package talbevan.cn.mine.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import talbevan.cn.mine.application.BaseApplication;

/**
 * Toast 工具类
 * 
 */
public class ToastUtils {
    /**
     * The most recent toast, shared across calls so that a repeated text can cancel it.
     */
    private static Toast toast;
    public static boolean show(String text) {
        // Gravity 0 skips setGravity; the -1 offsets still reach showToast as margins if the
        // context is an Activity.
        return show(BaseApplication.getInstance(), text, null, 0, -1, -1, Toast.LENGTH_SHORT);
    }

    public static boolean show(String text, int length) {
        return show(BaseApplication.getInstance(), text, null, 0, -1, -1, length);
    }

    private static String lastText;
    
    private static boolean show(final Context context, final String text, final View.OnClickListener listener, int gravity, int xOffset, int yOffset,
                                final int showTime) {
        // 相同文本的 toast 正在显示时，先取消再显示新的
        if (toast != null && text.equals(lastText)) {
            toast.cancel();
        }
        // The text is parsed as HTML, so tags are rendered and a literal "<" has to be escaped.
        toast = Toast.makeText(context, Html.fromHtml(text), showTime);
        
        if (gravity != 0) {
        	toast.setGravity(gravity, xOffset, yOffset);
		}
        toast.setDuration(showTime);
        lastText = text;

        if(context instanceof Activity){
        	toast.getView().setOnClickListener(listener);
        	showToast((Activity)context,toast, xOffset,yOffset,showTime);
        }
        else{
        	toast.show();
        }
        // lastText was set to text a few steps earlier, so this yields true for any text that gets
        // this far.
        return text.equals(lastText);
    }
    
    
    
    private static void showToast(final Activity act, final Toast toast, int xOffset, int yOffset, int time) {
    	
    	// The toast view is placed into the activity's own content layout rather than shown
    	// through the system toast window.
    	ViewGroup layContent = ((ViewGroup) act.findViewById(android.R.id.content));
    	if (layContent instanceof FrameLayout) {
    		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
    				FrameLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    		layoutParams.leftMargin = xOffset;
    		layoutParams.topMargin = yOffset;
			((FrameLayout) layContent).addView(toast.getView(), layoutParams);
		}else {
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = xOffset;
			layoutParams.topMargin = yOffset;
			layContent.addView(toast.getView(), layoutParams);
		}
    	
    	// Stores the container on the view so cancel can later find which parent to remove it
    	// from.
    	toast.getView().setTag(layContent);
    	
    	// Converts the Toast length constants to milliseconds; any other value, such as a raw
    	// duration, keeps 2000.
    	int showTime = 2000;
    	switch(time){
    	case Toast.LENGTH_SHORT:
    		showTime = 2000;
    		break;
    	case Toast.LENGTH_LONG:
    		showTime = 3500;
    		break;
    	}
    	
        layContent.postDelayed(new Runnable() {
            public void run() {
                try {
                	// Removal is skipped once the activity is finishing.
                	if (!act.isFinishing()){
                		cancel(toast);
                	}
                }catch (Exception e) {
                    F.out(e);
                }
            }
        }, showTime);
    }

    private static void cancel(Toast ta){
    	try {
    		// The tag is null unless showToast added this view, in which case nothing is removed.
    		ViewGroup layContent = (ViewGroup) ta.getView().getTag();
			if (layContent != null)
				layContent.removeView(ta.getView());
		} catch (Exception e) {
			F.out(e);
		}
    }
}
