// Stand-in for the outside WeChat SDK: a shared message and its content object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public IMediaObject mediaObject;
	public String description;

	public interface IMediaObject {
	}
}
