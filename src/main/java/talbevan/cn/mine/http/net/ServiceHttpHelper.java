/*
 * Builds one POST request per server call and turns the JSON reply into a message on the caller's
 * Handler. Each method fills an HttpUnit with call arguments, a timestamp and, except login, the
 * access token stored in SPF. It then posts to a UrlManager URL through requestPost with cache
 * time 0. The anonymous response handler checks result_code against "0", maps the body with
 * JSONBean or JsonUtils, and sends a HandlerParamsConfig code through HandlerUtils. Transport
 * failures always send the failure code with no payload, and callers learn results only through
 * the Handler.
 */
package talbevan.cn.mine.http.net;

import android.os.Handler;

import talbevan.cn.mine.http.utils.JsonObjectResponseHandler;
import talbevan.cn.mine.http.zk.HttpUnit;
import talbevan.cn.mine.http.zk.UrlManager;
import talbevan.cn.mine.models.ArrayMaterial;
import talbevan.cn.mine.models.FriendList;
import talbevan.cn.mine.models.NickNameItem;
import talbevan.cn.mine.models.PicsList;
import talbevan.cn.mine.models.UserItem;
import talbevan.cn.mine.utils.DateUtils;
import talbevan.cn.mine.utils.HandlerUtils;
import talbevan.cn.mine.utils.JSONBean;
import talbevan.cn.mine.utils.JsonUtils;
import talbevan.cn.mine.utils.SPF;

import org.json.JSONObject;

public class ServiceHttpHelper extends BaseHttpHelper {

    /**
     * Logs in with an openid and, unlike the other calls here, needs no stored access token.
     */
    public static void requestLogin(final Handler handler, String openid) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.getLoginUrl();
        httpUnit.put("openid", openid);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString yields "" when result_code is absent, so a missing code counts as a
                // failure.
                String res_code = response.optString("result_code");
                UserItem item = null;
                if (res_code.equals("0")) {
                    item = JSONBean.getJSONBean(response.optJSONObject("data"), UserItem.class);
                }
                // The item is null on the fail path, so a receiver should read it only after the
                // success code.
                HandlerUtils.sendMessage(handler, res_code.equals("0") ? HandlerParamsConfig.HANDLER_REQUEST_LOGIN_SUCCESS : HandlerParamsConfig.HANDLER_REQUEST_LOGIN_FAIL, item);
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_REQUEST_LOGIN_FAIL);
            }
        });
    }

    /**
     * Asks whether a nickname is taken; success means the server reports exists as "0".
     */
    public static void requestUserNameVerify(final Handler handler, String nickname) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.getUserNameVerify();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("nickname", nickname);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // There is no result_code check here: the outcome depends only on the exists field
                // inside data.
                NickNameItem item = JSONBean.getJSONBean(response.optJSONObject("data"), NickNameItem.class);
                HandlerUtils.sendMessage(handler, item.exists.equals("0") ? HandlerParamsConfig.HANDLER_USER_NAME_VERIFY_SUCCESS : HandlerParamsConfig.HANDLER_USER_NAME_VERIFY_FAIL);
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_USER_NAME_VERIFY_FAIL);
            }
        });
    }

    /**
     * Sends the nickname and gender currently stored in SPF, so SPF must hold the new values
     * before this call.
     */
    public static void requestUserInfoUpdate(final Handler handler) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.getUserInfoUpdate();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("nickname", SPF.getNickName());
        httpUnit.put("sex", SPF.getGender());
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                String res_code = response.optString("result_code");
                HandlerUtils.sendMessage(handler, res_code.equals("0") ? HandlerParamsConfig.HANDLER_USER_INFO_UPDATE_SUCCESS : HandlerParamsConfig.HANDLER_USER_INFO_UPDATE_FAIL);
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_USER_INFO_UPDATE_FAIL);
            }
        });
    }

    /**
     * Fetches material for the stored gender and the given type, with start and limit sent as
     * paging values.
     */
    public static void requestMaterial(final Handler handler, int start, int limit, String type) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.getMeterial();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("start", start);
        httpUnit.put("limit", limit);
        httpUnit.put("sex", SPF.getGender());
        httpUnit.put("type", type);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optString("result_code").equals("0")) {
                    // fixResponse turns string-encoded JSON into nested objects before JsonUtils
                    // maps the reply to ArrayMaterial.
                    ArrayMaterial item = JsonUtils.jsonToBean(fixResponse(response), ArrayMaterial.class);
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_MATERIAL_SUCCESS, item);

                } else {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_MATERIAL_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_MATERIAL_FAIL);
            }
        });
    }

    /**
     * type must be a non-null decimal string: it is compared with "0" here and parsed with
     * Integer.valueOf in the success callback.
     */
    public static void requestFriend(final Handler handler, int start, int limit, final String type, String searchText) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.getFriend();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("start", start);
        httpUnit.put("limit", limit);
        httpUnit.put("type", type);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        // the search text is only sent for type "0"
        if (type.equals("0")) {
            httpUnit.put("search", searchText);
        }
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optString("result_code").equals("0")) {
                    FriendList item = JsonUtils.jsonToBean(response.toString(), FriendList.class);
                    // The parsed type goes in as the int argument, so the receiver can tell which
                    // request type the list belongs to; for example, type "1" gives 1. This reply
                    // is mapped as-is, without fixResponse.
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_FRIEND_SUCCESS, Integer.valueOf(type).intValue(), item);

                } else {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_FRIEND_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_FRIEND_FAIL);
            }
        });
    }

    /**
     * position is captured by the callback and returned only with the success code, so the
     * receiver can update the entry at that position.
     */
    public static void requestAddFriend(final Handler handler, String friendId, final int position) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.addFriend();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("friend_id", friendId);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any result_code other than "0", including a missing one, sends the fail code
                // without a position.
                if (response.optString("result_code").equals("0")) {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_ADD_FRIEND_SUCCESS, position);
                } else {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_ADD_FRIEND_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_ADD_FRIEND_FAIL);
            }
        });
    }

    /**
     * Same shape as requestAddFriend but against the agree URL; position again comes back only on
     * success.
     */
    public static void requestFriendAgree(final Handler handler, String friendId, final int position) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.addFriendAgree();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("friend_id", friendId);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optString("result_code").equals("0")) {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_FRIEND_AGREE_SUCCESS, position);
                } else {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_FRIEND_AGREE_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_FRIEND_AGREE_FAIL);
            }
        });
    }

    /**
     * Fetches a page of pictures by type; the reply is cleaned with fixResponse before it is
     * mapped to PicsList.
     */
    public static void requestGetPics(final Handler handler, int start, int limit, String type) {
        HttpUnit httpUnit = new HttpUnit();
        String url = UrlManager.getPics();
        httpUnit.put("accesstoken", SPF.getAC());
        httpUnit.put("start", start);
        httpUnit.put("limit", limit);
        httpUnit.put("type", type);
        httpUnit.put(NetParamsConfig.timestamp, DateUtils.getTimeStamp());
        requestPost(url, httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optString("result_code").equals("0")) {
                    PicsList item = JsonUtils.jsonToBean(fixResponse(response), PicsList.class);
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_PICS_SUCCESS, item);

                } else {
                    HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_PICS_FAIL);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                HandlerUtils.sendMessage(handler, HandlerParamsConfig.HANDLER_PICS_FAIL);
            }
        });
    }

    // strips spaces, escaped newlines and backslashes, and unquotes embedded JSON objects
    private static String fixResponse(Object response) {
        // Works on the text form, so the argument can be any object whose toString yields JSON.
        String responseString = response.toString();
        // Regex for a backslash followed by n, an escaped newline inside a JSON string.
        String rString1 = "\\\\n";
        // Regex for one literal backslash.
        String rString2 = "\\\\";
        // Regex for a quote followed by an opening brace, the start of a JSON object held as a
        // string.
        String rString3 = "\\\"\\{";
        // Regex for a closing brace followed by a quote, the end of such a string.
        String rString4 = "\\}\\\"";
        // Order matters: escaped newlines must go before lone backslashes, or a stray n stays
        // behind. Example: {"data":"{\"a\":1}"} loses its backslashes to become
        // {"data":"{"a":1}"}, and then becomes {"data":{"a":1}}. Spaces are removed everywhere,
        // including inside string values, so "a b" becomes "ab".
        return responseString.replaceAll(" ", "").replaceAll(rString1, "").replaceAll(rString2, "").replaceAll(rString3, "{").replaceAll(rString4, "}");
    }
}
