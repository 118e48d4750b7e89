// Stand-in for Tencent's old WeChat SDK (com.tencent.mm.sdk): WXAPIFactory and the API it returns.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WeChat's WXAPIFactory. There is no WeChat app: a run says whether it is installed
 * (setWXAppInstalled, default false) and what it answers (setNextResp). sendReq records the request
 * (getSentReqs) and, when an answer of the same command type is set, starts
 * {@code <package>.wxapi.WXEntryActivity} with that answer in the extras, as WeChat does;
 * handleIntent reads such an Intent and calls the handler's onResp.
 */
public class WXAPIFactory {

    private static volatile boolean installed;
    private static final List<BaseResp> pendingResps = new ArrayList<>();
    private static final List<BaseReq> sentReqs = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * Both appId and checkSignature are ignored in this stub, unlike the real factory, where the
     * API is bound to that app id and checkSignature makes it verify the WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    public static void setWXAppInstalled(boolean value) {
        installed = value;
    }

    public static synchronized void setNextResp(BaseResp resp) {
        pendingResps.add(resp);
    }

    public static synchronized List<BaseReq> getSentReqs() {
        return new ArrayList<>(sentReqs);
    }

    private static synchronized BaseResp record(BaseReq req) {
        sentReqs.add(req);
        for (int i = 0; i < pendingResps.size(); i++) {
            if (pendingResps.get(i).getType() == req.getType()) {
                return pendingResps.remove(i);
            }
        }
        return null;
    }

    private static final class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only reports the installed flag; the real call registers the app id with WeChat, and
            // this stub keeps no id.
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || req == null) {
                return false;
            }
            BaseResp resp = record(req);
            if (resp == null) {
                return true;
            }
            if (resp.transaction == null) {
                resp.transaction = req.transaction;
            }
            if (resp instanceof SendAuth.Resp && req instanceof SendAuth.Req && ((SendAuth.Resp) resp).state == null) {
                ((SendAuth.Resp) resp).state = ((SendAuth.Req) req).state;
            }
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type")) {
                return false;
            }
            int type = extras.getInt("_wxapi_command_type");
            BaseResp resp = type == 1 ? new SendAuth.Resp(extras)
                    : type == 2 ? new SendMessageToWX.Resp(extras) : null;
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
