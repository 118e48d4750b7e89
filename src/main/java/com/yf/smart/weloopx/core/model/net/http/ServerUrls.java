/*
 * Builds the addresses the app's HTTP requests go to, and holds the process-wide token-invalid
 * listener. Relative endpoints start from a base URL stored in one lazily created singleton and
 * append an action path. The others parse a fixed absolute address and ignore the base. Each
 * getter except getFirmwareVersionUrl returns a fresh Uri.Builder, so callers can add query
 * parameters without affecting each other. setBaseUrl must run before the relative getters give
 * full addresses, and it also passes the same base to SportServer.
 */
package com.yf.smart.weloopx.core.model.net.http;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.yf.lib.sport.net.SportServer;

/**
 * 服务器地址
 */
@SuppressWarnings("unused")
public class ServerUrls {


    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created lazily
     * and JVM class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        static final ServerUrls instance =
                new ServerUrls();
    }

    /**
     * Until setBaseUrl runs the base is empty, so a relative getter yields an address with no
     * scheme or host.
     */
    private ServerUrls() {
        baseUrl = "";
        tokenInvalidListener = null;
    }

    public static ServerUrls getInstance() {
        return SingletonHolder.instance;
    }

    private String baseUrl;

    @NonNull
    public static Uri.Builder getBaseBuilder() {
        // The base is re-parsed on every call, so a later setBaseUrl affects all builders made
        // afterwards but none made before.
        return parseUrl(getInstance().baseUrl);
    }

    @NonNull
    public static Uri.Builder parseUrl(String url) {
        // Uri.parse does not validate its input, so a malformed string still yields a builder
        // rather than an exception.
        Uri uri = Uri.parse(url);
        return uri.buildUpon();
    }


    public static Uri.Builder getFirmwareGjUrl() {
        // appendEncodedPath adds the text as already encoded, so characters such as ! and * reach
        // the URL unescaped.
        return getBaseBuilder().appendEncodedPath("/firmware!getGJ.do");
    }

    public static Uri.Builder getUploadSourceDataUrl() {
        // The * after ! in the synchrolabel paths is kept literally for the same reason.
        return getBaseBuilder().appendEncodedPath("/synchrolabel!*uploadSourceData.do");
    }

    public static String getFirmwareVersionUrl() {
        // Unlike the others this returns a String. Concatenation turns the builder into its URI
        // text and the path is added as plain text, so no builder is left for adding query
        // parameters.
        return getBaseBuilder() + "/firmware!queryVersion.do";
    }

    public static Uri.Builder getMyHomePageUrl() {
        return getBaseBuilder().appendEncodedPath("/userAction!myHomePage.do");
    }

    public static Uri.Builder getAccountInfoUrl() {
        return getBaseBuilder().appendEncodedPath("/userAction!accountInfo.do");
    }


    public static Uri.Builder getHelpIndexUrl() {
        // The fixed address already carries systype and option query parameters, so
        // appendQueryParameter on the returned builder adds to them.
        return parseUrl("https://static.wearable.example/app/app.html?systype=android&option=help/index");
    }

    public static Uri.Builder getTokenValidUrl() {
        return getBaseBuilder().appendEncodedPath("/userAction!tokenIsValid.do");
    }


    public static Uri.Builder getDownloadSourceDataUrl() {
        return getBaseBuilder().appendEncodedPath("/synchrolabel!*downloadSourceData.do");
    }

    public static Uri.Builder getUploadLabelDetailsUrl() {
        return getBaseBuilder().appendEncodedPath("/synchrolabel!*uploadLabelDetails.do");
    }

    public static Uri.Builder getUserCareerDateUrl() {
        return getBaseBuilder().appendEncodedPath("/count!getUserCareerDate.do");
    }

    public static Uri.Builder getLabelsByModeUrl() {
        return getBaseBuilder().appendEncodedPath("/count!getLabelsByMode.do");
    }

    public static Uri.Builder getWatchfaceListUrl() {
        return getBaseBuilder().appendEncodedPath("/watchfaceAction!getWatchfaceList.do");
    }

    public static Uri.Builder getWatchfaceInfoUrl() {
        return getBaseBuilder().appendEncodedPath("/watchfaceAction!getWatchfaceInfo.do");
    }


    public static Uri.Builder getWatchfaceDownloadSuccessUrl() {
        return getBaseBuilder().appendEncodedPath("/watchfaceAction!downLoadWatchfaceSuccess.do");
    }

    public static Uri.Builder getMessageUrl() {
        return getBaseBuilder().appendEncodedPath("/messageAction!getMessage.do");
    }

    public static Uri.Builder getHasFriendRequestUrl() {
        return getBaseBuilder().appendEncodedPath("/friendAction!isHaveFriendRequest.do");
    }


    public static Uri.Builder getClearFriendRequestUrl() {
        return getBaseBuilder().appendEncodedPath("/friendAction!clearFriendRequest.do");
    }


    public static Uri.Builder getUserLoginUrl() {
        // Login, registration and account actions share the loginAction prefix on the base URL.
        return getBaseBuilder().appendEncodedPath("/loginAction!userLogin.do");
    }

    public static Uri.Builder getThirdLoginUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!thirdLogin.do");
    }

    public static Uri.Builder getLogoutUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!logout.do");
    }

    public static Uri.Builder getResetPwdUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!resetPwd.do");
    }

    public static Uri.Builder getUserRegisterUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!userRegister.do");
    }

    public static Uri.Builder getRandomCodeUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!getRandomCode.do");
    }

    public static Uri.Builder getVerifyCodeUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!getVerifyCode2.do");
    }

    public static Uri.Builder getActivateWristbandUrl() {
        return getBaseBuilder().appendEncodedPath("/userAction!activateWristband.do");
    }

    public static Uri.Builder getAppHelpUrl(boolean isCn) {
        if (isCn) {
            return parseUrl("https://static.wearable.example/apphelp/apphelp.html");
        }
        return parseUrl("https://static.wearable.example/apphelp/apphelp.html");
    }

    public static Uri.Builder getMsgPushTipsUrl() {
        return parseUrl("https://static.wearable.example/app/app.html?systype=android&option=help/guide/msgpushtips");
    }

    public static Uri.Builder getWeather24Url() {
        // Weather data comes from the base server, while the number lookup further down uses an
        // outside host.
        return getBaseBuilder().appendEncodedPath("/weather!getWeather24.do");
    }

    public static Uri.Builder getReachStandardPointUrl() {
        return getBaseBuilder().appendEncodedPath("/synchrolabel!*reachStandardPoint.do");

    }

    public static Uri.Builder getWeatherCityCollectionUrl() {
        return getBaseBuilder().appendEncodedPath("/weather!*weatherCityCollection.do");

    }

    public static Uri.Builder getHaomaQueryUrl() {
        // An outside lookup service addressed directly, so it works even before a base URL is set.
        return parseUrl("https://data.haoma.sogou.com/open_query.php");
    }

    public static Uri.Builder getErrorCodeUrl() {
        return parseUrl("https://sys.wearable.example/Index/errcode");
    }

    public static Uri.Builder getUploadCallHarassUrl() {
        return getBaseBuilder().appendEncodedPath("/rateAndCall!*uploadCallHarass.do");
    }

    public static Uri.Builder getCallHarassRecordUrl() {
        return getBaseBuilder().appendEncodedPath("/rateAndCall!*getCallHarassRecord.do");
    }

    public static Uri.Builder getCpUrlBuilder() {
        // Here the appended path is a page rather than a .do action, still resolved against the
        // base URL.
        return getBaseBuilder().appendEncodedPath("/cp.html");
    }

    public static Uri.Builder getRecognitionHelpUrl() {
        return parseUrl("https://cn.wearable.example/apphelp/recognition.html");
    }

    public static Uri.Builder getBannerUrl() {
        return parseUrl("https://sys.wearable.example/Index/banner");
    }

    public static Uri.Builder getDownloadVersionUrl() {
        return parseUrl("https://sys.wearable.example/Index/httpdownloadversion");
    }

    public static Uri.Builder getWeixinStep01Url(boolean isTest) {
        // isTest picks the test-numbered path over the step-numbered one; the host is the same
        // either way.
        return parseUrl(isTest ? "https://wx.wearable.example/index.php/home/weixin/test01" : "https://wx.wearable.example/index.php/home/weixin/step01");
    }
    public static Uri.Builder getWeixinStep02Url(boolean isTest) {
        return parseUrl(isTest ? "https://wx.wearable.example/index.php/home/weixin/test02" : "https://wx.wearable.example/index.php/home/weixin/step02");
    }
    public static Uri.Builder getWeixinStep03Url(boolean isTest) {
        return parseUrl(isTest ? "https://wx.wearable.example/index.php/home/weixin/test03" : "https://wx.wearable.example/index.php/home/weixin/step03");
    }
    public static Uri.Builder getQqStep01Url() {
        // Builds the builder inline with Uri.parse and buildUpon, which is what parseUrl does.
        return Uri.parse("https://wx.wearable.example/index.php/home/weixin/qq_step01").buildUpon();
    }
    public static Uri.Builder getQqStep02Url() {
        return Uri.parse("https://wx.wearable.example/index.php/home/weixin/qq_step02").buildUpon();
    }

    public static Uri.Builder getAccountBindOpenIdUrl() {
        return  getBaseBuilder().appendEncodedPath("/loginAction!accountBindOpenId.do");
    }



    public static Uri.Builder getAccountBindMobileUrl() {
        return  getBaseBuilder().appendEncodedPath("/loginAction!accountBindMobile.do");
    }


    public static Uri.Builder getChangePhoneNumberUrl() {
        return  getBaseBuilder().appendEncodedPath("/loginAction!changePhoneNumber.do");
    }

    public static Uri.Builder getMotionStatisticsUrl() {
        return  getBaseBuilder().appendEncodedPath("/count!motionStatistics.do");
    }


    public static Uri.Builder getRegDateByTokenUrl() {
        return getBaseBuilder().appendEncodedPath("/loginAction!getRegDateByToken.do");
    }

    public static Uri.Builder getSleepScoreDetailUrl() {
        return getBaseBuilder().appendEncodedPath("/count!sleepScoreDetail.do");
    }

    public static Uri.Builder getSportsTargetsUrl() {
        return getBaseBuilder().appendEncodedPath("/count!getSportsTargets.do");
    }


    public static Uri.Builder getWearGuideUrl() {
        return parseUrl("https://wearable.example/help/t3guide/now2_wear.html");
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
        // Forwarding keeps the sport server module on the same base as these builders; the value
        // is stored as given.
        SportServer.setBaseUrl(url);
    }

    public interface TokenInvalidListener {
        /**
         * Called by JsonRequestCallback when the server answers with token error 1019 or 1032.
         */
        void onTokenInvalid();
    }

    /**
     * Null by default; while null, those token errors go to each request's own error callback
     * instead.
     */
    private TokenInvalidListener tokenInvalidListener;

    public TokenInvalidListener getTokenInvalidListener() {
        return tokenInvalidListener;
    }

    public void setTokenInvalidListener(TokenInvalidListener tokenInvalidListener) {
        // Passing null restores the default routing. The field is shared by all requests since the
        // instance is a singleton.
        this.tokenInvalidListener = tokenInvalidListener;
    }

    public static Uri.Builder getCheckUpdateUrl() {
        // The epoAction endpoints also hang off the base URL, unlike the device list and help
        // pages below, which use fixed hosts.
        return getBaseBuilder().appendEncodedPath("/epoAction!checkUpdate.do");
    }

    public static Uri.Builder getLeapSecondUrl() {
        return getBaseBuilder().appendEncodedPath("/epoAction!leapSecond.do");
    }

    public static Uri.Builder getDeviceListUrl() {
        return parseUrl("https://devices.wearable.example/Index/brandEquipList");
    }

    public static Uri.Builder getHelpPageUrl(){
        return parseUrl("https://www.wearable.example/help/634.html");
    }

    public static Uri.Builder getAppIndexUrl(){
        return parseUrl("https://www.wearable.example/app/index.html");
    }

    public static Uri.Builder getPrivacyPolicyUrl() {
        return parseUrl("https://wearable.example/privacypolicy.html");
    }

    public static Uri.Builder getSecondHelpPageUrl() {
        return parseUrl("https://www.wearable.example/help/2968.html");
    }

    public static Uri.Builder getAndroidUpdateUrl() {
        return parseUrl("https://sys.wearable.example/index/appandroidupdate.html");
    }

}
