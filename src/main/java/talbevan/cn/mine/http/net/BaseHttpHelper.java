/*
 * Holds one shared CacheableAsyncHttpClient, created when the class loads with a ten-second
 * timeout and redirects turned off, and sends GET or POST requests through it. Each request first
 * calls handle on the response handler with the URL, the parameters and a POST flag. It then hands
 * the parameters and a cache time to the client.
 */
package talbevan.cn.mine.http.net;

import talbevan.cn.mine.http.utils.CacheableAsyncHttpClient;
import talbevan.cn.mine.http.utils.IcartoonJsonHttpResponseHandler;
import talbevan.cn.mine.http.zk.HttpUnit;

public class BaseHttpHelper {

    /**
     * In milliseconds: 10 * 1000 = 10000.
     */
    public static final int TIMEOUT = 10 * 1000;

    private static CacheableAsyncHttpClient client = null;

    static {
        init();
    }

    /**
     * Overloads without a cacheTime argument pass 0.
     */
    public static void requestGet(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler responseHandler) {
        requestGet(url, httpUnit, responseHandler, 0);
    }

    public static void requestGet(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler responseHandler,
            int cacheTime) {
        responseHandler.handle(url, httpUnit, false);
        client.get(url, httpUnit.toRequestParams(), responseHandler, cacheTime);
    }

  public static void requestPost(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler responseHandler) {
        requestPost(url, httpUnit, responseHandler, 0);
    }

    public static void requestPost(String url, HttpUnit httpUnit, IcartoonJsonHttpResponseHandler responseHandler,
            int cacheTime) {
        responseHandler.handle(url, httpUnit, true);
        client.post(url, httpUnit.toRequestParams(), responseHandler, cacheTime);
    }

    private static void init() {
        if (client == null) {
            client = new CacheableAsyncHttpClient();
            client.setTimeout(TIMEOUT);
            client.setEnableRedirects(false);
        }
    }
}
