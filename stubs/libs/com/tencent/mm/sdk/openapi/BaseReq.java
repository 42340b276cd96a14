// Stands in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi): a request from WeChat. There is no WeChat client here.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
