/*
 * Stand-in for the WeChat Open SDK's API handle (com.tencent.mm.opensdk is not served here; WeChat
 * is an outside service): only the member the project calls.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
