// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage): a message to share,
// with its content object (web page or text).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** Content of a message: WXWebpageObject or WXTextObject. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
