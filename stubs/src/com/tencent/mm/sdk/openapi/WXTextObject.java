// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXTextObject): shared plain text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
