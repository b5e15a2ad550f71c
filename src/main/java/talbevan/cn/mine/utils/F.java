/*
 * Keeps the screen's pixel size in static fields and forwards log calls to LogOut.
 */
package talbevan.cn.mine.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and short logging calls.
 */
public class F {
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;

    /**
     * Both fields stay 0 until this runs, and reflect the orientation current at the time of the
     * call.
     */
    public static void displaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREENWIDTH = dm.widthPixels;
        SCREENHEIGHT = dm.heightPixels;
    }

    public static void out(String str) {
        LogOut.out(str);
    }

    public static void out(Throwable e) {
        LogOut.out(e);
    }
}
