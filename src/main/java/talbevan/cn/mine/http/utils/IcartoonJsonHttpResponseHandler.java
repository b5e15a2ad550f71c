/*
 * Base for JSON response handlers holding the url, HttpUnit and POST flag set through handle(),
 * used by subclasses for logging.
 */
package talbevan.cn.mine.http.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

import talbevan.cn.mine.http.zk.HttpUnit;

public abstract class IcartoonJsonHttpResponseHandler extends JsonHttpResponseHandler {
    protected String url;
    protected boolean isPost = false;
    protected HttpUnit httpUnit;
    public void handle(String url, HttpUnit httpUnit, boolean isPost) {
        this.url = url;
        this.httpUnit = httpUnit;
        this.isPost = isPost;
    }

    private static long lastShowWarningTime = 0;
    /**
     * Updates the shared static timestamp only when more than 15000 ms have passed since the last
     * recorded call.
     */
    protected void showWaring(){
        long now = System.currentTimeMillis();
        int minTime = 15*1000;
        if(now-lastShowWarningTime>minTime){
            lastShowWarningTime=now;
        }
    }
}
