/*
 * Starts WeChat authorization from the login button and finishes it when the screen resumes, by
 * exchanging a pending code read from SPF at the OAuth access_token endpoint. onClick only sends
 * the request to WeChat; the rest of the flow depends on onResume finding the stored code. A reply
 * without an openid ends in the same toast as a network failure.
 */
package talbevan.cn.mine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import talbevan.cn.mine.R;
import talbevan.cn.mine.application.BaseActivity;
import talbevan.cn.mine.http.net.BaseHttpHelper;
import talbevan.cn.mine.http.utils.JsonObjectResponseHandler;
import talbevan.cn.mine.http.zk.HttpUnit;
import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.utils.ToastUtils;
import talbevan.cn.mine.wxapi.Constants;

/**
 * WeChat login. WXEntryActivity stores the code WeChat answers with; back here it is exchanged
 * for the openid, and a first run goes on to GenderActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access, not just silent identification.
        req.scope = "snsapi_userinfo";
        Constants.api.sendReq(req);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null means no authorization is pending, so a plain resume does nothing.
        String code = SPF.getWeChatCode();
        if (code != null) {
            // a code is good for one exchange only
            SPF.setWeChatCode(null);
            requestOpenId(code);
        }
    }

    private void requestOpenId(String code) {
        HttpUnit httpUnit = new HttpUnit();
        // These four fields are the GET parameters of the code-for-token exchange.
        httpUnit.put("appid", Constants.APP_ID);
        httpUnit.put("secret", Constants.APP_SECRET);
        httpUnit.put("code", code);
        httpUnit.put("grant_type", "authorization_code");
        BaseHttpHelper.requestGet(Constants.OAUTH_URL + "/sns/oauth2/access_token", httpUnit, new JsonObjectResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // a refused code comes back with errcode/errmsg and no openid
                String openId = response.optString("openid", null);
                if (openId == null) {
                    // Routing a refusal into onFailure gives both error paths the same single
                    // toast.
                    onFailure(new Exception(response.optString("errmsg")));
                    return;
                }
                SPF.setOpenId(openId);
                Intent intent = new Intent(LoginActivity.this, GenderActivity.class);
                // The extra names this class as the screen that started GenderActivity.
                intent.putExtra("from", LoginActivity.this.getClass().getName());
                startActivity(intent);
                // Finishing removes login from the back stack once an openid is stored.
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                ToastUtils.show("微信登录失败");
            }
        });
    }
}
