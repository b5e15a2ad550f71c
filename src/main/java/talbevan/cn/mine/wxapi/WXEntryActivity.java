/*
 * Receives WeChat SDK callbacks: on creation the shared Constants.api parses the launching intent
 * and reports the result to onResp. A successful login stores the returned authorisation code
 * through SPF, and cancels and denials show a toast.
 */
package talbevan.cn.mine.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import talbevan.cn.mine.utils.SPF;
import talbevan.cn.mine.utils.ToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private static final int RETURN_MSG_TYPE_LOGIN = 1;// 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2;// 分享
	
	private void handleIntent(Intent intent) {
		Constants.api.handleIntent(intent, this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		// Zero means success; -4 and -2 share the toast path, and any other code finishes quietly.
		switch (resp.errCode) {
		case 0:// 成功
			
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				String code = ((SendAuth.Resp) resp).code;
				SPF.setWeChatCode(code);
				finish();
				break;
			case RETURN_MSG_TYPE_SHARE:
				finish();
				break;
			} 
			
			break;
		case -4: //用户拒绝授权
		case -2: //用户取消
			ToastUtils.show("微信失败");
			finish();
			break;
		default:
			finish();
			break;
		}
	}
}
