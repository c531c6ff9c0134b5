// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): the base of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/** A request that the app hands to WeChat. */
public abstract class BaseReq {
}
