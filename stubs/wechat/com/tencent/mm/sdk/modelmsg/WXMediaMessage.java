// Stand-in for the WeChat SDK: the message a share sends.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public final WXImageObject mediaObject;

    public WXMediaMessage(WXImageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
