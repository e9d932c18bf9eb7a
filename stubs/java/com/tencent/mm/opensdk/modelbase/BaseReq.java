/*
 * Stand-in for the WeChat Open SDK's request base (com.tencent.mm.opensdk is not served here; WeChat
 * is an outside service). The project's handlers only receive it.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
