/*
 * Stand-in for the WeChat OpenSDK's media object type: what a WXMediaMessage carries.
 */
package com.tencent.mm.opensdk.modelmsg;

public interface IMediaObject {
}
