/*
 * Sends GET and POST requests through AsyncHttpClient and answers each call from the network, from
 * an encrypted disk cache, or from both, as the mode argument selects. Cache-first modes read the
 * cache on a new GetRunnable thread, which posts messages to handler; handleMessage then starts
 * the network request or delivers a stale cached body after a delay. Network successes are passed
 * to the caller and written back to the cache by a PutRunnable thread under RequestItem.getKey.
 * One RequestItem carries url, params, caller handler and mode through this whole path, and its
 * ignoreNetRespondData flag links the delayed cache delivery to the later network callback.
 */
package talbevan.cn.mine.http.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import talbevan.cn.mine.handler.BaseHandler;
import talbevan.cn.mine.handler.IHandlerCallback;
import talbevan.cn.mine.security.MD5;
import talbevan.cn.mine.utils.F;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description:内含DiskLruCache的AsyncHttpClient
 *             该池采用了AsyncHttpClient作为底层框架，所以Api和http参数是完全一致。
 *             除此之外，该池定义了多种缓存方式，方便对于不同界面和数据要求不同的客户调用.
 *             其中已开通了，GET和POST，故如果使用者的POST中带有大量文件或者直接坐的是post上传（BODY中全是数据）请看清楚再考虑是否使用Cache
 *             网络访问成功后，将最新的网络数据缓存下来，
 **/
public class CacheableAsyncHttpClient extends AsyncHttpClient implements IHandlerCallback {
    /*
     * 仅从网络取数据
     */
    public static final int MODE_NET_ONLY      = 0;
    /*
     * 仅从本地取数据
     */
    public static final int MODE_CACHE_ONLY    = 1;
    /*
     * 如果有网络访问网络，无网络访问本地
     */
    public static final int MODE_NET_OR_CACHE  = 2;

    /*
     * 如果有本地数据且有效，访问本地；
     * 如果有本地数据且无效，则访问网络且在网络获取数据失败时，读取本地的数据
     * 如果无本地数据，则访问网络
     */
    public static final int MODE_CACHE_OR_NET  = 3;

    /*
     * 无论本地之后与否都一定会访问网络并且在访问网络前会先读取本地
     */
    public static final int MODE_CACHE_AND_NET = 4;

    /**
     * MessageForNetRequest asks handleMessage to start the network request; MessageForDelayCache
     * carries a stale cached body to hand to the caller after 1500 ms.
     */
    private static final int MessageForNetRequest   = 0x000;
    private static final int MessageForDelayCache   = 0x001;

    /**
     * Built with this client as callback, so messages posted by GetRunnable threads arrive in
     * handleMessage.
     */
    private BaseHandler handler = new BaseHandler(this);

    static class RequestItem{
        public static final String GET = "GET";
        public static final String POST = "POST";

        public String url;
        public RequestParams params;
        public AsyncHttpResponseHandler responseHandler;
        public int mode;
        public String method = GET;
        /**
         * Set once a stale cached body has been delivered, so a later network success is not
         * passed to the caller again but is still written to the cache.
         */
        private boolean ignoreNetRespondData = false;
        /**
         * Joins url, params and a trailing "&", replaces each trackid and sig pair with a
         * placeholder so requests differing only in those values share one entry, then hashes with
         * MD5; params must not be null. Example: "api/list" with "page=2&trackid=77&sig=f0"
         * becomes "api/listpage=2&#TRACK_ID##SIG#"; the added "&" lets the last pair match.
         */
        public String getKey(){
            String track_id_and_sig ="trackid=[^&]*&";
            String sig_k_v ="sig=[^&]*&";

            String api =url;
            String api_p = api+ params.toString()+"&";
            api_p=api_p.replaceAll(track_id_and_sig,"#TRACK_ID#");
            api_p=api_p.replaceAll(sig_k_v,"#SIG#");
            return MD5.getMD5ofStr(api_p);
        }
    }

    /**
     * Cache-first modes start a GetRunnable; net-first modes call request directly; any other mode
     * value sends nothing. The result is always null, so callers get no RequestHandle.
     */
    public RequestHandle get(String url, RequestParams params, final AsyncHttpResponseHandler responseHandler, int mode) {
        RequestItem item = new RequestItem();
        item.url = url;
        item.params = params;
        item.responseHandler = responseHandler;
        item.mode = mode;
        item.method = RequestItem.GET;
        switch (mode){
            case MODE_CACHE_ONLY:
            case MODE_CACHE_AND_NET:
            case MODE_CACHE_OR_NET:
                new GetRunnable(item,handler).start();
                break;
            case MODE_NET_ONLY:
            case MODE_NET_OR_CACHE:
                request(item);
                break;
        }
        return null;
    }

    /**
     * Same routing as get; POST params also go into the cache key through getKey.
     */
    public RequestHandle post(String url, RequestParams params, final AsyncHttpResponseHandler responseHandler, int mode) {
        RequestItem item = new RequestItem();
        item.url = url;
        item.params = params;
        item.responseHandler = responseHandler;
        item.mode = mode;
        item.method = RequestItem.POST;
        switch (mode){
            case MODE_CACHE_ONLY:
            case MODE_CACHE_AND_NET:
            case MODE_CACHE_OR_NET:
                new GetRunnable(item,handler).start();
                break;
            case MODE_NET_ONLY:
            case MODE_NET_OR_CACHE:
                request(item);
                break;
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages whose obj is not a RequestItem are ignored.
        if(msg.obj instanceof RequestItem){
            RequestItem item = (RequestItem)msg.obj;
            switch (msg.what){
                case MessageForNetRequest:
                    request(item);
                    break;
                case MessageForDelayCache:
                    String cacheData = msg.getData().getString("CacheData");
                    if(cacheData!=null) {
                        // The flag is set before delivery so a network success arriving afterwards
                        // is not reported twice.
                        item.ignoreNetRespondData = true;
                        item.responseHandler.sendSuccessMessage(HttpStatus.SC_OK, null, cacheData.getBytes());
                    } break;
            }
        }
    }

    /**
     * Wraps the caller's handler: a success is forwarded unless already answered from cache,
     * cancels the pending delayed-cache message and is cached; a failure in MODE_NET_OR_CACHE
     * falls back to a cache read, otherwise it is forwarded. The delayed-cache message is not
     * removed on failure, so in MODE_CACHE_OR_NET the stale copy still reaches the caller when it
     * fires.
     */
    private RequestHandle request(final RequestItem item){
        F.out("run request:"+item.url);
        RequestHandle handle = null;
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("HttpClient","run request onSuccess:"+item.url);
                if(!item.ignoreNetRespondData)
                    item.responseHandler.onSuccess(statusCode,headers,responseBody);
                // Drops this request's pending delayed-cache message, so a network result within
                // 1500 ms replaces the stale copy.
                handler.removeMessages(MessageForDelayCache, item);
                new PutRunnable(item,new String(responseBody)).start();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("HttpClient","run request onFailure:"+item.url);
                if(item.mode==MODE_NET_OR_CACHE){
                    new GetRunnable(item,handler).start();
                }else {
                    item.responseHandler.onFailure(statusCode, headers, responseBody, error);
                }
            }
        };
        // Method is compared case-insensitively; only GET and POST are sent.
        if(item.method.equalsIgnoreCase(RequestItem.GET)){
            super.get(item.url,item.params,responseHandler);
        }else if(item.method.equalsIgnoreCase(RequestItem.POST)){
            super.post(item.url,item.params,responseHandler);
        }
        return handle;
    }

    static class GetRunnable implements Runnable{
        private Handler handler;
        private RequestItem item;
        public GetRunnable(RequestItem item,Handler handler){this.item = item;this.handler=handler;}
        @Override
        public void run() {
            // A missing entry or a cache error yields null and is treated as a miss.
            String dataStr = UrlDiskLruCache.getInstance().get(item.getKey());
            JSONObject data = null;
            Log.d("HttpClient","run cache request:"+item.url);
            // Only bodies that look like a whole object or array are parsed, and "." does not
            // match line breaks, so multi-line bodies count as misses; a top-level array fails the
            // JSONObject parse and also leaves data null.
            if(dataStr!=null && (dataStr.matches("\\{.*\\}") || dataStr.matches("\\[.*\\]"))) {
                try {
                    data = new JSONObject(dataStr);
                } catch (JSONException e) {
                    F.out(e);
                }
            }
            if(data!=null){
                // Lifetime in seconds comes from the cached JSON itself, defaulting to 3600.
                // Example: expire_time 60 and an entry written 90 s ago gives 90000 > 60000, so it
                // is stale.
                int expire_time = data.optInt("expire_time",3600);
                if(item.mode==MODE_CACHE_OR_NET) {
                    // lastModified returns 0 for a missing entry, which makes the age exceed any
                    // lifetime.
                    if (System.currentTimeMillis() - UrlDiskLruCache.getInstance().lastModified(item.getKey()) > expire_time*1000L) {
                        Log.d("HttpClient", "cache data is out.");
                        // Stale data: the network request starts at once, and the old body is
                        // queued for 1500 ms; a network success before then removes that message
                        // in request.
                        Message message = Message.obtain();
                        message.obj = item;
                        message.what = MessageForNetRequest;
                        handler.sendMessage(message);

                        Message message1 = Message.obtain();
                        message1.obj = item;
                        message1.what = MessageForDelayCache;
                        Bundle data1 = new Bundle();
                        data1.putString("CacheData",dataStr);
                        message1.setData(data1);
                        handler.sendMessageDelayed(message1,1500);
                    } else {
                        Log.d("HttpClient", "cache data is valid.");
                        item.responseHandler.sendSuccessMessage(HttpStatus.SC_OK, null, dataStr.getBytes());
                    }
                }else{
                    // MODE_CACHE_ONLY, MODE_NET_OR_CACHE and MODE_CACHE_AND_NET deliver a cached
                    // body at once whatever its age.
                    Log.d("HttpClient","cache data:"+item.url);
                    item.responseHandler.sendSuccessMessage(HttpStatus.SC_OK, null, dataStr.getBytes());
                }
                // ignoreNetRespondData stays false here, so in MODE_CACHE_AND_NET the caller
                // receives both the cached and the network success.
                if(item.mode==MODE_CACHE_AND_NET) {
                    Message message = Message.obtain();
                    message.obj = item;
                    message.what = MessageForNetRequest;
                    handler.sendMessage(message);
                }
            }
            else{
                // On a miss, MODE_CACHE_ONLY and MODE_NET_OR_CACHE (whose network call already
                // failed) report failure with status 0 and null fields; the other modes go to the
                // network.
                if(item.mode == MODE_NET_OR_CACHE || item.mode == MODE_CACHE_ONLY) {
                    Log.d("HttpClient", "cache data is null");
                    item.responseHandler.sendFailureMessage(0,null,null,null);
                }else{
                    Message message = Message.obtain();
                    message.obj = item;
                    message.what = MessageForNetRequest;
                    handler.sendMessage(message);
                }
            }
        }
        public void start(){
            // Each call starts a new thread.
            new Thread(this).start();
        }
    }

    static class PutRunnable implements Runnable{
        private RequestItem item;
        private String value;
        public PutRunnable(RequestItem item,String value){this.item = item;this.value=value;}
        @Override
        public void run() {
            try{
                // Stores only bodies that begin with { or [ and end with } or ], and that do not
                // contain "res_message"; any exception is logged and the value dropped.
                if(value!=null && value.matches("[\\{\\[].*[\\}\\]]") && !value.contains("res_message")){
                    UrlDiskLruCache.getInstance().put(item.getKey(),value);
                }
            }
            catch (Exception e){F.out(e);}
        }
        public void start(){
            new Thread(this).start();
        }
    }
}
