// Stand-in for the outside WeChat SDK: receives requests from and answers of the sharing service.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
