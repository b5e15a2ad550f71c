// Stand-in for the WeChat SDK: base of the answers WeChat sends back.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    // 0 ok, -2 cancelled by the user, -4 refused by the user
    public int errCode;

    // 1 login, 2 share
    public abstract int getType();
}
