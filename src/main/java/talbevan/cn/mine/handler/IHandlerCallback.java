/*
 * Receiver that BaseHandler forwards each handled message to.
 */
package talbevan.cn.mine.handler;

import android.os.Message;

public interface IHandlerCallback {

    void handleMessage(Message msg);

}
