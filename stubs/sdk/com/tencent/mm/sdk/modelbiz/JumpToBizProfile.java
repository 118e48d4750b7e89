// Stand-in for Tencent's old WeChat SDK (com.tencent.mm.sdk): JumpToBizProfile, open an official account.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for WeChat's JumpToBizProfile (command type 7). */
public final class JumpToBizProfile {

    private JumpToBizProfile() {
    }

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;

        @Override
        public int getType() {
            return 7;
        }
    }
}
