/*
 * Fetches colors, color state lists and drawables through BaseApplication.getInstance(). On API
 * levels that provide the Context method it uses that; otherwise it falls back to the older
 * Resources method. It also sets an ImageView's alpha by the same version switch.
 */
package talbevan.cn.mine.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import talbevan.cn.mine.application.BaseApplication;

public class ApiUtils {

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(@ColorRes int id) {
        // Context.getColor exists only from API 23 (M); below that, the Resources overload with no
        // theme argument is used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? BaseApplication.getInstance().getColor(id) : BaseApplication
                .getInstance().getResources().getColor(id);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static ColorStateList getColorStateList(@ColorRes int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? BaseApplication.getInstance().getColorStateList(id)
                : BaseApplication.getInstance().getResources().getColorStateList(id);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(@DrawableRes int id) {
        // Context.getDrawable exists from API 21 (Lollipop); older versions go through
        // Resources.getDrawable.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? BaseApplication.getInstance().getDrawable(id) : BaseApplication
                .getInstance().getResources().getDrawable(id);
    }

    @SuppressLint("NewApi")
    public static void setAlpha(ImageView iv, int alpha) {
        // From API 16, setImageAlpha takes 0 to 255; older versions pass the same int to setAlpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iv.setImageAlpha(alpha);
        } else {
            iv.setAlpha(alpha);
        }
    }
}
