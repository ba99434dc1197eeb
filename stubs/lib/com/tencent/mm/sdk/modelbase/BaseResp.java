// Plain stand-in for the WeChat SDK's BaseResp (not the real SDK): the answer IWXAPI.handleIntent
// hands to onResp. errCode 0 is paid, -1 an error, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	/** 5 for a pay answer. */
	public abstract int getType();
}
