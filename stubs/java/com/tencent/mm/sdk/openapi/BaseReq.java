// Stand-in for the outside WeChat SDK: a request to the sharing service.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
