/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). The IWXAPI it makes finds WeChat as
 * the installed package com.tencent.mm, sends a request to it as an Intent whose extras are the request's
 * Bundle, and reads a response (a BaseResp Bundle) from the Intent WeChat sends back to the app's entry activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String mAppId = appId;

            // Only stores the id and returns true; the real call registers the app with WeChat.
            @Override
            public boolean registerApp(String appId) {
                mAppId = appId;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString("wx_app_id", mAppId);
                bundle.putString("wx_app_package", context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).putExtras(bundle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle bundle = intent == null ? null : intent.getExtras();
                if (bundle == null) {
                    return false;
                }
                BaseResp resp;
                switch (bundle.getInt("wx_type")) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp();
                    break;
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
                }
                resp.fromBundle(bundle);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
