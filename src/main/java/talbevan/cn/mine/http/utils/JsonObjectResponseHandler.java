/*
 * Funnels every callback of JsonHttpResponseHandler into two abstract methods:
 * onSuccess(JSONObject) for an object body and onFailure(Throwable) for everything else. Array
 * bodies, plain-string bodies, transport failures and any exception thrown by the subclass's
 * onSuccess all end in onFailure. Responses whose res_code marks the access token expired or
 * invalid are sent to onFailure the first time per instance. Log lines include the url and, when
 * handle() supplied one, the HttpUnit query string.
 */
package talbevan.cn.mine.http.utils;

import android.annotation.SuppressLint;

import cz.msebera.android.httpclient.Header;

import talbevan.cn.mine.http.net.ResCode;
import talbevan.cn.mine.utils.F;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectResponseHandler extends IcartoonJsonHttpResponseHandler {
    /**
     * Per-instance and never reset, so a reused handler passes token errors to onSuccess after the
     * first one.
     */
    private boolean hasGetAccesstoken=false;
    public abstract void onSuccess(JSONObject response);

    @Override
    @SuppressLint("HandlerLeak")
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The accessToken field in the log line is always empty.
        if(httpUnit!=null)
            F.out("success_url="+url+" param="+httpUnit.getGetStr()+" accessToken="+" response="+response);
        else
            F.out("success_url="+url+" accessToken="+" response="+response);
        // A missing res_code reads as DEFAULT and takes the normal path.
        int resCode = response.optInt("res_code",ResCode.DEFAULT);
        // The first ACCESS_TOKEN_INVALID or ACCESS_TOKEN_ECPIRED response seen by this handler goes
        // to onFailure; a later one goes to onSuccess.
        if(resCode==ResCode.ACCESS_TOKEN_ECPIRED||resCode==ResCode.ACCESS_TOKEN_INVALID){
            if(!hasGetAccesstoken){//保证只运行一层
                hasGetAccesstoken=true;
                onFailure(new Exception(url+":"+(httpUnit!=null?httpUnit.getGetStr():null)));
            }else {
                try {
                    onSuccess(response);
                } catch (Exception e) {
                    F.out(e);
                    onFailure(new Exception(url+":"+(httpUnit!=null?httpUnit.getGetStr():null)));
                }
            }
        }else{
            try {
                onSuccess(response);
            } catch (Exception e) {
                F.out(e);
                onFailure(new Exception(url+":"+(httpUnit!=null?httpUnit.getGetStr():null)));
            }
        }
    }

    public abstract void onFailure(Throwable e);
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // An array body counts as a failure; onFailure runs before the log line.
        onFailure(new JSONException("response is a JSONArray"+response.toString()));
        if(httpUnit!=null)
            F.out("error_data_url="+url+" param="+httpUnit.getGetStr()+" response="+response);
        else
            F.out("error_data_url="+url+" response="+response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Status code and error body are logged but only the throwable reaches the subclass.
        onFailure(throwable);
        if(httpUnit!=null)
            F.out("error_data_url="+url+" param="+httpUnit.getGetStr()+" response="+errorResponse+" statusCode="+statusCode);
        else
            F.out("error_data_urll="+url+" response="+errorResponse+" statusCode="+statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        // Same as the JSONObject overload, for an array error body.
        onFailure(throwable);
        if(httpUnit!=null)
            F.out("error_data_url="+url+" param="+httpUnit.getGetStr()+" response="+errorResponse+" statusCode="+statusCode);
        else
            F.out("error_data_url="+url+" response="+errorResponse+" statusCode="+statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Also reached from the String onSuccess below with a synthetic JSONException.
        onFailure(throwable);
        if(httpUnit!=null)
            F.out("error_data_url="+url+" param="+httpUnit.getGetStr()+" response="+responseString+" statusCode="+statusCode);
        else
            F.out("error_data_url="+url+" response="+responseString+" statusCode="+statusCode);
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A plain-string body is turned into a failure with a JSONException, then logged through
        // the String onFailure overload.
        onFailure(statusCode, headers, responseString, new JSONException("Response is a String"));
    }

}
