package talbevan.cn.mine.utils;

import android.os.Handler;

/**
 * Sends a Message with the given what, and arg1 and/or obj, to the handler.
 */
public class HandlerUtils {
    public static void sendMessage(Handler handler, int what) {
        handler.obtainMessage(what).sendToTarget();
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    public static void sendMessage(Handler handler, int what, int arg1) {
        handler.obtainMessage(what, arg1, 0).sendToTarget();
    }

    public static void sendMessage(Handler handler, int what, int arg1, Object obj) {
        handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
    }
}
