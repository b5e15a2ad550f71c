// Stand-in for the WeChat SDK: the login request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        // authorization code, to be exchanged for the openid
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
