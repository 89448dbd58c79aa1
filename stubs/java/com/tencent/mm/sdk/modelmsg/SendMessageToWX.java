/*
 * Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg): the share request (a message and
 * the scene: a chat or the friend circle) and its response.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /**
         * The real Req also defines WXSceneFavorite; this stub has only chat and friend circle.
         */
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_msg_scene", scene);
            bundle.putString("wx_msg_title", message.title);
            bundle.putString("wx_msg_description", message.description);
            bundle.putByteArray("wx_msg_thumb", message.thumbData);
            if (message.mediaObject != null) {
                bundle.putString("wx_msg_webpage_url", message.mediaObject.webpageUrl);
            }
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
