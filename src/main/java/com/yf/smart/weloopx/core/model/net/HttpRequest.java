/*
 * Every request is built through create: it routes the URL, sets UTF-8, applies the cache rules,
 * adds the user's token when there is one, and adds a header holding the app version and numeric
 * user id. route only rewrites absolute URLs. It moves a foreign host into the path under the base
 * server and collapses repeated slashes. The constructor is private, so a request can only be made
 * through create.
 */
package com.yf.smart.weloopx.core.model.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.lib.log.Logger;
import com.yf.lib.util.AppInfoUtils;
import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.net.http.HttpCache;
import com.yf.smart.weloopx.core.model.net.http.ServerUrls;
import com.yf.smart.weloopx.core.model.net.param.HttpHeaderParams;

import org.xutils.http.RequestParams;

/**
 * The one place the app's requests are built: common headers, the cache, and every host other than
 * the configured server's reached through that server as /&lt;host&gt;/&lt;path&gt;.
 */
public class HttpRequest extends RequestParams {

    private static final String TAG = "HttpRequest";
    public static final String HEADER_ACCESS_TOKEN = "accessToken";
    public static final String HEADER_COMMON_PARAMS = "commonParams";

    /**
     * Private so that no request skips create and, with it, the routing and the common headers.
     */
    private HttpRequest(String url) {
        super(url);
    }

    public static HttpRequest create(Uri.Builder builder) {
        return create(builder.build().toString());
    }

    public static HttpRequest create(String url) {
        String target = route(url);
        Logger.logNetwork(TAG, "request " + target);
        HttpRequest request = new HttpRequest(target);
        request.setCharset("UTF-8");
        HttpCache.apply(request);
        String token = UserManager.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            // The token header is added only when a user is signed in; otherwise no accessToken
            // header is sent.
            request.addHeader(HEADER_ACCESS_TOKEN, token);
        }
        // The version and user id go in a single header as the text form of HttpHeaderParams,
        // rebuilt for each request.
        request.addHeader(HEADER_COMMON_PARAMS, commonParams().toString());
        return request;
    }

    /**
     * The address a request for url goes to: repeated slashes in the path collapsed (ServerUrls'
     * builders give "//x.do"), and a host other than the base URL's reached at base/host/path.
     */
    public static String route(String url) {
        Uri target = Uri.parse(url);
        // A relative or host-less URL is returned as it came, so repeated slashes in it are not
        // collapsed either.
        if (TextUtils.isEmpty(target.getScheme()) || TextUtils.isEmpty(target.getHost())) {
            return url;
        }
        String path = target.getEncodedPath() == null ? "" : target.getEncodedPath();
        Uri base = ServerUrls.getBaseBuilder().build();
        Uri.Builder builder = target.buildUpon();
        // Hosts count as the same only when both the name, ignoring case, and the port match.
        // getPort gives -1 when no port is written, so "h:80" and "h" count as different hosts.
        // With no base host, nothing is rerouted.
        if (!TextUtils.isEmpty(base.getHost())
                && !(base.getHost().equalsIgnoreCase(target.getHost()) && base.getPort() == target.getPort())) {
            String basePath = base.getEncodedPath() == null ? "" : base.getEncodedPath();
            path = basePath + "/" + target.getHost() + "/" + path;
            builder.scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority());
        }
        // Collapses any run of two or more slashes into one, so the base path, the host and the
        // original path always join with single slashes.
        return builder.encodedPath(path.replaceAll("/{2,}", "/")).build().toString();
    }

    private static HttpHeaderParams commonParams() {
        HttpHeaderParams params = new HttpHeaderParams();
        Context context = WeLoopApplication.getAppContext();
        // Without an application context the version is left unset rather than failing the
        // request.
        if (context != null) {
            params.setAppVersion(AppInfoUtils.getVersionCode(context));
        }
        String userId = UserManager.getInstance().getUserId();
        // isDigitsOnly lets only numeric ids through. A long run of digits can still overflow an
        // int, and parseInt then throws; the catch logs the id and leaves userId unset.
        if (!TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            try {
                params.setUserId(Integer.parseInt(userId));
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "user id " + userId);
            }
        }
        return params;
    }
}
