/*
 * Turns a distribution channel string into a type code, a market and region record, and a
 * free-version flag, then uses them to pick which store to open and which ad networks apply. One
 * shared instance, created on first use, holds this state. init and setChannel parse the channel.
 * init also stores a second string, and when that string is set, the use...Ads methods match it by
 * substring instead of using the parsed type. The open methods build ACTION_VIEW intents, try the
 * channel's own store app by package name, and fall back to a web page or to any app that handles
 * market: links.
 */
package com.lordavia.core.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 包装各种本系列程序是投放市场的通道，如google站、魅族站、OPPO站等
 *
 *
 */
public class ChannelManager {
    /**
     * Codes held in channelType. openDetail and openSearch switch on them, and OTHER_CN is shared
     * by the "lenovo" and "cn" matches.
     */
    public static final int GOOGLE_PLAY = 1;
    public static final int XIAOMI_CN = 2;
    public static final int OPPO = 3;
    public static final int QQ = 4;
    public static final int VIVO = 5;
    public static final int OTHER = 6;
    public static final int HUAWEI_INTL = 7;
    public static final int GOOGLE_PLAY_INTL = 8;
    public static final int SAMSUNG = 9;
    public static final int HUAWEI = 10;
    public static final int HUAWEI_GTD = 11;
    public static final int UC = 12;
    public static final int Q360 = 13;
    public static final int SOGOU = 14;

    public static final int FLYME = 15;

    public static final int OTHER_CN = 99;

    private static ChannelManager instance;
    /**
     * Stays GOOGLE_PLAY until parseChannel matches a non-empty string.
     */
    private int channelType = GOOGLE_PLAY;
    private boolean freeVersion = false;
    /**
     * Source string from init. When it is non-null, each use...Ads method returns only whether it
     * contains that method's keyword, ignoring channelType.
     */
    private String channel;
    private com.lordavia.core.model.ChannelInfo channelInfo = new com.lordavia.core.model.ChannelInfo();

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    @Deprecated
    public static void setChannel(String channel){
        if (instance == null) {
            instance = new ChannelManager();
        }

        instance.parseChannel(channel);
    }

    /**
     * Parses first, then stores the source. Example: init("huawei_gtd", "gdt_admob") gives
     * HUAWEI_GTD, while useGdtAds and useAdmobAds both return true from the source string alone.
     */
    public static void init(String channel, String defaultChannelName) {
        setChannel(channel);
        ChannelManager.getInstance().setSource(defaultChannelName);
    }

    /**
     * With a package name, the intent is launched only if that package has an activity that
     * resolves it, and the intent is pinned to that package; otherwise the method returns false
     * without trying. Without a package name, any handler may take the intent. Exceptions from
     * startActivity, such as having no handler, are caught and also give false.
     */
    private boolean tryStartActivity(Context context, String uri, String packageName) {
        boolean started = false;

        Intent intent = buildViewIntent(uri);
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            boolean packageFound = false;
            for (ResolveInfo info : infos) {
                if (info.activityInfo.packageName.equals(packageName)) {
                    packageFound = true;
                    break;
                }
            }

            if (packageFound) {
                intent.setPackage(packageName);
            } else {
                return started;
            }
        }

        try {
            context.startActivity(intent);
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return started;
    }

    private void setSource(String source) {
        this.channel = source;
    }

    private Intent buildViewIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private boolean openUrl(Context context, String url) {
        return tryStartActivity(context, url, null);
    }

    public void openDetail(Context context, String appId) {
        // GOOGLE_PLAY_INTL, OPPO, VIVO, Q360, SOGOU, FLYME, OTHER and OTHER_CN have no case of
        // their own and open the generic market link.
        switch (channelType) {
            case GOOGLE_PLAY:
                openGooglePlay(context, appId);
                break;
            case XIAOMI_CN:
                openXiaomiStore(context, appId);
                break;
            case QQ:
                openTencentStore(context, appId);
                break;
            case HUAWEI:
            case HUAWEI_INTL:
            case HUAWEI_GTD:
                openHuaweiStore(context, appId);
                break;
            case SAMSUNG:
                openSamsungStore(context, appId);
                break;
            case UC:
                openWandoujiaStore(context, appId);
                break;
            default:
                openDefaultMarket(context, appId);
                break;
        }
    }

    public void openSearch(Context context, String keyword) {
        // Only GOOGLE_PLAY searches by publisher with a web fallback. XIAOMI_CN and QQ pass the
        // keyword to the detail openers as the app id, and every other type uses the generic
        // market search.
        switch (channelType) {
            case GOOGLE_PLAY:
                openGoogleSearch(context, keyword);
                break;
            case XIAOMI_CN:
                openXiaomiStore(context, keyword);
                break;
            case QQ:
                openTencentStore(context, keyword);
                break;
            default:
                openMarketSearch(context, keyword);
                break;
        }
    }

    /**
     * Substring tests run in the order below and the first match wins, so "google_oppo" becomes a
     * GOOGLE_PLAY channel. An empty or null string leaves type, market and region untouched, but
     * freeVersion is still recomputed. Example: "huawei_intl_free" gives HUAWEI_INTL, market
     * "huawei", region "oversea" and free true.
     */
    public void parseChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            // Default region for every non-empty channel. Only the google, samsung and intl
            // branches switch it to "oversea", and only the final else switches it to "other".
            channelInfo.setRegion("china");

            if (channel.contains("google")) {
                if (channel.contains("intl")) {
                    this.channelType = ChannelManager.GOOGLE_PLAY_INTL;
                } else {
                    this.channelType = ChannelManager.GOOGLE_PLAY;
                }
                channelInfo.setMarket("googleplay");
                channelInfo.setRegion("oversea");
            } else if (channel.contains("xiao_mi")) {
                this.channelType = ChannelManager.XIAOMI_CN;
                channelInfo.setMarket("mi");
            } else if (channel.contains("oppo")) {
                this.channelType = ChannelManager.OPPO;
                if (channel.contains("intl")) {
                    channelInfo.setRegion("oversea");
                }
                channelInfo.setMarket("oppo");
            } else if (channel.contains("qq")) {
                this.channelType = ChannelManager.QQ;
                channelInfo.setMarket("tencent");
            } else if (channel.contains("huawei")) {
                this.channelType = ChannelManager.HUAWEI;
                // "intl" is tested before "gtd", so "huawei_gtd_intl" becomes HUAWEI_INTL.
                if (channel.contains("intl")) {
                    this.channelType = ChannelManager.HUAWEI_INTL;
                    channelInfo.setRegion("oversea");
                } else if (channel.contains("gtd")){
                    this.channelType = ChannelManager.HUAWEI_GTD;
                }
                channelInfo.setMarket("huawei");
            } else if (channel.contains("vivo")) {
                this.channelType = ChannelManager.VIVO;
                channelInfo.setMarket("vivo");
            } else if (channel.contains("samsung")) {
                this.channelType = ChannelManager.SAMSUNG;
                channelInfo.setMarket("samsung");
                channelInfo.setRegion("oversea");
            } else if (channel.contains("alia")){
                this.channelType = ChannelManager.UC;
                channelInfo.setMarket("uc");
            } else if (channel.contains("m360") || channel.contains("qihoo360")){
                this.channelType = ChannelManager.Q360;
                channelInfo.setMarket("qihoo360");
            } else if (channel.contains("sogou")){
                this.channelType = ChannelManager.SOGOU;
                channelInfo.setMarket("sogou");
            } else if (channel.contains("lenovo")){
                this.channelType = ChannelManager.OTHER_CN;
                channelInfo.setMarket("lenovo");
            } else if (channel.contains("flyme")){
                this.channelType = ChannelManager.FLYME;
                channelInfo.setMarket("flyme");
            } else if (channel.contains("cn")) {
                this.channelType = ChannelManager.OTHER_CN;
                channelInfo.setMarket("other");
            } else {
                // Unmatched strings get region "other", so isOversea returns false for them.
                this.channelType = ChannelManager.OTHER;
                channelInfo.setRegion("other");
                channelInfo.setMarket("other");
            }
        }
        // Suffix test on the raw string: "oppo_free" is free, "free_oppo" is not, and null is not.
        freeVersion = channel != null && channel.endsWith("free");
    }

    public boolean isGooglePlay() {
        return channelType == GOOGLE_PLAY || channelType == GOOGLE_PLAY_INTL;
    }

    public void openSamsungStore(Context context, String appId) {
        // If no app takes the samsungapps link, the web page is started directly with
        // FLAG_ACTIVITY_NEW_TASK, outside tryStartActivity, so an exception from it reaches the
        // caller.
        if (!openUrl(context, "samsungapps://ProductDetail/" + appId)) {
            Intent intent = buildViewIntent("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isQq() {
        return channelType == QQ;
    }

    public void openHuaweiStore(Context context, String appId) {
        // Falls back to the generic market link when the named store package cannot take the
        // intent.
        if (!tryStartActivity(context, "market://details?id=" + appId, "com.huawei.appmarket")) {
            openDefaultMarket(context, appId);
        }
    }

    @Deprecated
    public boolean useGdtAdsLegacy() {
        // Without a source string, only QQ and HUAWEI_GTD count here; useGdtAds also accepts
        // HUAWEI, UC and OTHER_CN.
        return channel != null ? channel.contains("gdt") : isQq() || isHuaweiGtd();
    }

    public void openWandoujiaStore(Context context, String appId) {
        if (!tryStartActivity(context, "market://details?id=" + appId, "com.wandoujia.phoenix2")) {
            openDefaultMarket(context, appId);
        }
    }

    public boolean useGdtAds() {
        return channel != null ? channel.contains("gdt") : isQq() || isHuawei() || isHuaweiGtd() || channelType == UC || channelType == OTHER_CN;
    }

    public void openGooglePlay(Context context, String appId) {
        // Store app first, then the https page through any app that handles it; the result of that
        // second try is ignored.
        if (!tryStartActivity(context, "market://details?id=" + appId, "com.android.vending")) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + appId);
        }
    }

    public boolean useOppoAds() {
        return channel != null ? channel.contains("oppo") : isOppo();
    }

    public void openXiaomiStore(Context context, String appId) {
        if (!tryStartActivity(context, "market://details?id=" + appId, "com.xiaomi.market")) {
            openUrl(context, "http://app.mi.com/details?id=" + appId);
        }
    }

    public boolean isHuawei() {
        return channelType == HUAWEI;
    }

    public void openTencentStore(Context context, String appId) {
        if (!tryStartActivity(context, "market://details?id=" + appId, "com.tencent.android.qqdownloader")) {
            openUrl(context, "http://sj.qq.com/myapp/detail.htm?apkName=" + appId);
        }
    }

    public boolean isHuaweiGtd() {
        return channelType == HUAWEI_GTD;
    }

    /**
     * The result is ignored, so if no app handles market: links, nothing opens and no error
     * reaches the caller.
     */
    public void openDefaultMarket(Context context, final String appId) {
        openUrl(context, "market://details?id=" + appId);
    }
    public boolean isHuaweiIntl() {
        return channelType == HUAWEI_INTL;
    }
    public void openGoogleSearch(Context context, String keyword) {
        if (!tryStartActivity(context, "market://search?q=pub:" + keyword, "com.android.vending")) {
            openUrl(context, "http://play.google.com/store/search?q=pub:" + keyword);
        }
    }

    public boolean isSamsung() {
        return channelType == SAMSUNG;
    }

    public void openMarketSearch(Context context, String keyword){
        openUrl(context, "market://search?q=pub:" + keyword);
    }

    public boolean useFacebookAds() {
        // Same fallback set as useAdmobAds: GOOGLE_PLAY, GOOGLE_PLAY_INTL, HUAWEI_INTL and
        // SAMSUNG.
        return channel != null ? channel.contains("facebook") :isGooglePlay() || isHuaweiIntl() || isSamsung();
    }

    public boolean isOversea() {
        // channelInfo is assigned at construction and never reassigned here, so the region
        // comparison is what decides.
        return channelInfo != null ? "oversea".equals(channelInfo.getRegion()) : useFacebookAds();
    }

    public boolean isOppo() {
        return channelType == OPPO;
    }

    public boolean isFree() {
        return freeVersion;
    }

    public boolean isXiaomi() {
        return channelType == XIAOMI_CN;
    }

    @Deprecated
    public boolean useXiaomiAdsLegacy() {
        return channel != null ? channel.contains("xiaomi") : isXiaomi();
    }

    public boolean useAdmobAds() {
        return channel != null ? channel.contains("admob") : isGooglePlay() || isSamsung() || isHuaweiIntl();
    }

}
