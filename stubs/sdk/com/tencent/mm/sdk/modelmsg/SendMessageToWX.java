// Stand-in for Tencent's old WeChat SDK (com.tencent.mm.sdk): SendMessageToWX, the share answer.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for WeChat's SendMessageToWX (command type 2); only the answer is used. */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 2;
        }
    }
}
