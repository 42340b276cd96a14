// Stands in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi): WeChat's answer to a request. There is no WeChat client here.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
