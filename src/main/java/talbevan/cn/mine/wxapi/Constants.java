package talbevan.cn.mine.wxapi;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import talbevan.cn.mine.application.BaseApplication;

/**
 * WeChat settings. api is made and registered when the class loads, so WXEntryActivity and
 * sharing can use it before any login screen has run.
 */
public class Constants {

    public static final String APP_ID = "wx8d3a6f21c07b4e95";

    public static final String APP_SECRET = "5c1e9b07a4d2f8e36b90c7a1d4e2f853";

    // base of WeChat's OAuth api
    public static final String OAUTH_URL = System.getProperty("talbevan.wechatUrl", "https://api.weixin.qq.com");

    public static final IWXAPI api = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), APP_ID);

    static {
        api.registerApp(APP_ID);
    }
}
