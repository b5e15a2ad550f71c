/*
 * Passes each message this handler receives on to an IHandlerCallback. The callback is held only
 * through a weak reference, so a queued message does not keep the callback reachable. Once the
 * callback is collected, messages are dropped.
 */
package talbevan.cn.mine.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseHandler extends Handler {

    private WeakReference<IHandlerCallback> callback;

    public BaseHandler(IHandlerCallback callback){
        super();
        this.callback=new WeakReference<IHandlerCallback>(callback);
    }
    public BaseHandler(Looper looper, IHandlerCallback callback){
        super(looper);
        this.callback=new WeakReference<IHandlerCallback>(callback);
    }
    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
            IHandlerCallback callback = this.callback.get();
            if (callback != null) {
                callback.handleMessage(msg);
            }
        } catch (Exception e) {
        }
    }
}
