// Stand-in for the outside WeChat SDK: an answer of the sharing service (errCode 0 is success).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
	public String transaction;
}
