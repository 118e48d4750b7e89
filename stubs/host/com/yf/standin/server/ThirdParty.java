// Stand-in for the WeChat and QQ servers (part of StandInServer): code exchange, WeChat Sport binding and QQ Health binding and steps, from its own state.
package com.yf.standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in server helper for the third parties' side: WeChat's sign-in (codes it issues, the code
 * to token exchange), the WeChat Sport host (bind, bind state, step upload) and the QQ Health host
 * (binding a QQ token, step upload), each from its own state. Guarded by the StandInServer's lock.
 */
final class ThirdParty {

    static final String SIGN_SECRET = "#*YOUR_SIGN_SECRET*#";
    static final String WECHAT_APP_ID = "wx_local_app";
    static final String WECHAT_APP_SECRET = "wx_local_secret";

    private final Random random = new Random();
    private final Predicate<String> userExists;
    private final Map<String, String> weChatCodes = new HashMap<>();
    private final Map<String, String> weChatTokens = new HashMap<>();
    private final Map<String, String> sportTickets = new HashMap<>();
    private final Map<String, Boolean> sportBound = new HashMap<>();
    private final Map<String, Integer> sportSteps = new HashMap<>();
    private final Map<String, String> qqHealthOpenIds = new HashMap<>();
    private final Map<String, String> qqHealthTokens = new HashMap<>();
    private final Map<String, Long> qqHealthExpiries = new HashMap<>();
    private final Map<String, Integer> qqHealthSteps = new HashMap<>();

    ThirdParty(Predicate<String> userExists) {
        this.userExists = userExists;
    }

    /** A sign-in code as WeChat gives the app after openId's user agrees. */
    String issueWeChatCode(String openId) {
        String code = String.format("%032x", random.nextLong() & Long.MAX_VALUE);
        weChatCodes.put(code, openId);
        return code;
    }

    /** WeChat's user opened the bind message (the ticket the app sent) in the official account. */
    boolean completeSportBind(String ticket) {
        String uid = sportTickets.remove(ticket);
        if (uid == null) {
            return false;
        }
        sportBound.put(uid, true);
        return true;
    }

    Integer getSportSteps(String uid, LocalDate day) {
        return sportSteps.get(uid + "/" + day);
    }

    String getQqHealthOpenId(String uid) {
        return qqHealthOpenIds.get(uid);
    }

    Integer getQqHealthSteps(String uid, LocalDate day) {
        return qqHealthSteps.get(uid + "/" + day);
    }

    boolean isWeChatTokenOf(String token, String openId) {
        // Tokens here never lapse, although the exchange reports expires_in 7200. WeChat access
        // tokens stop working once that many seconds have passed.
        return !token.isEmpty() && openId.equals(weChatTokens.get(token));
    }

    Map<String, Object> route(Request r) {
        String path = r.path;
        if (path.equals("/api.weixin.qq.com/sns/oauth2/access_token")) {
            return weChatToken(r);
        }
        if (path.startsWith("/wx.wearable.example/index.php/home/weixin/")) {
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "step01":
                case "test01":
                    return sportBind(r);
                case "step02":
                case "test02":
                    return sportState(r);
                case "step03":
                case "test03":
                    return sportSteps(r);
                case "qq_step01":
                    return qqHealthBind(r);
                case "qq_step02":
                    return qqHealthSteps(r);
                default:
                    return null;
            }
        }
        return null;
    }

    private Map<String, Object> weChatToken(Request r) {
        if (!WECHAT_APP_ID.equals(r.get("appid")) || !WECHAT_APP_SECRET.equals(r.get("secret"))) {
            return Json.obj("errcode", 40125, "errmsg", "invalid appsecret");
        }
        // A code works once but never lapses here; a WeChat sign-in code also expires about five
        // minutes after it is issued, and WeChat requires grant_type, which this stub ignores.
        String openId = weChatCodes.remove(r.get("code"));
        if (openId == null) {
            return Json.obj("errcode", 40029, "errmsg", "invalid code");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        weChatTokens.put(token, openId);
        // The refresh token is not stored and route has no refresh path, so it cannot be redeemed
        // here. The unionid is the openid with a u prefix rather than an id of its own.
        return Json.obj("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString(),
                "openid", openId, "scope", "snsapi_userinfo", "unionid", "u" + openId);
    }

    private Map<String, Object> sportBind(Request r) {
        String uid = r.get("uids");
        Map<String, Object> refused = checkSigned(uid, "uids=" + uid + "&" + SIGN_SECRET, r.get("sign"));
        if (refused != null) {
            return refused;
        }
        String ticket = "weloop-bind-" + uid + "-" + Integer.toHexString(random.nextInt());
        sportTickets.put(ticket, uid);
        return status(1, "ok", ticket);
    }

    private Map<String, Object> sportState(Request r) {
        String uid = r.get("uids");
        Map<String, Object> refused = checkSigned(uid, "uids=" + uid + "&" + SIGN_SECRET, r.get("sign"));
        if (refused != null) {
            return refused;
        }
        boolean bound = sportBound.getOrDefault(uid, false);
        return status(bound ? 1 : 0, bound ? "bound" : "not bound", null);
    }

    private Map<String, Object> sportSteps(Request r) {
        String uid = r.get("uids");
        String step = r.get("step");
        Map<String, Object> refused = checkSigned(uid, "step=" + step + "&uids=" + uid + "&" + SIGN_SECRET, r.get("sign"));
        if (refused != null) {
            return refused;
        }
        if (!sportBound.getOrDefault(uid, false)) {
            return status(0, "not bound", null);
        }
        try {
            LocalDate day = Instant.ofEpochSecond(Long.parseLong(r.get("time"))).atZone(ZoneId.systemDefault()).toLocalDate();
            sportSteps.put(uid + "/" + day, Integer.parseInt(step));
        } catch (NumberFormatException e) {
            return status(0, "bad step or time", null);
        }
        return status(1, "ok", null);
    }

    private Map<String, Object> qqHealthBind(Request r) {
        String uid = r.get("uids");
        Map<String, Object> refused = checkSigned(uid, "uids=" + uid + "&" + SIGN_SECRET, r.get("sign"));
        if (refused != null) {
            return refused;
        }
        if (r.get("openid").isEmpty() || r.get("access_token").isEmpty()) {
            return status(0, "no token", null);
        }
        qqHealthOpenIds.put(uid, r.get("openid"));
        qqHealthTokens.put(uid, r.get("access_token"));
        try {
            qqHealthExpiries.put(uid, Long.parseLong(r.get("expires")));
        } catch (NumberFormatException e) {
            qqHealthExpiries.remove(uid);
        }
        return status(1, "ok", null);
    }

    private Map<String, Object> qqHealthSteps(Request r) {
        String uid = r.get("uids");
        String step = r.get("step");
        Map<String, Object> refused = checkSigned(uid, "step=" + step + "&uids=" + uid + "&" + SIGN_SECRET, r.get("sign"));
        if (refused != null) {
            return refused;
        }
        if (!r.get("openid").equals(qqHealthOpenIds.get(uid)) || !r.get("access_token").equals(qqHealthTokens.get(uid))) {
            return status(0, "not bound", null);
        }
        Long expiry = qqHealthExpiries.get(uid);
        if (expiry != null && expiry < Instant.now().getEpochSecond()) {
            return status(0, "token expired", null);
        }
        try {
            LocalDate day = Instant.ofEpochSecond(Long.parseLong(r.get("time"))).atZone(ZoneId.systemDefault()).toLocalDate();
            qqHealthSteps.put(uid + "/" + day, Integer.parseInt(step));
        } catch (NumberFormatException e) {
            return status(0, "bad step or time", null);
        }
        return status(1, "ok", null);
    }

    private Map<String, Object> checkSigned(String uid, String source, String sign) {
        if (!md5(source).equalsIgnoreCase(sign)) {
            return status(0, "bad sign", null);
        }
        if (!userExists.test(uid)) {
            return status(0, "no such user", null);
        }
        return null;
    }

    private static Map<String, Object> status(int status, String info, String data) {
        return Json.obj("status", status, "info", info, "data", data);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
