// Stand-in for the WeChat SDK. Plays the WeChat app too: sendReq answers at once by starting the
// calling app's <package>.wxapi.WXEntryActivity with the response in the extras named below.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Returns an IWXAPI that never reaches WeChat: registerApp only compares the id with the one
 * passed here, where the SDK registers the app with WeChat; sendReq always answers with errCode 0;
 * a login code joins a device id kept in shared preferences to a fresh random id.
 */
public class WXAPIFactory {

    // int: BaseResp.getType() (1 login, 2 share)
    public static final String EXTRA_TYPE = "wx_resp_type";
    // int: BaseResp.errCode
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    // String: SendAuth.Resp.code
    public static final String EXTRA_CODE = "wx_resp_code";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return appId.equals(id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, 0);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(EXTRA_TYPE, 1);
                    intent.putExtra(EXTRA_CODE, account() + "-" + newId());
                } else {
                    intent.putExtra(EXTRA_TYPE, 2);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }

            // this device's WeChat account, made on first use and kept
            private String account() {
                SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
                String account = prefs.getString("account", null);
                if (account == null) {
                    account = newId();
                    prefs.edit().putString("account", account).commit();
                }
                return account;
            }

            private String newId() {
                return UUID.randomUUID().toString().replace("-", "");
            }
        };
    }
}
