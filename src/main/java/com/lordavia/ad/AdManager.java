/*
 * Routes ad creation to provider adapters chosen by name and falls back to no-op default ads, so
 * each create method returns a non-null ad. initAdapters builds the adapter map from a
 * comma-separated key list through a ProviderResolver, which must be set first. Each create method
 * then resolves an adapter, asks it for the ad, substitutes a default ad when none comes back, and
 * stamps the result with the default config's app ID and the analysis logger. Adapters are
 * consulted only while enabled is true. A shared counter and a first-time flag pace how often
 * interstitials are shown.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.lordavia.ad.analysis.AnalysisLogger;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.base.SplashAd;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdManager extends AdProvider {


    public interface AdListener {

    }

    public interface ProviderResolver {

        AdProvider createAdapter(String providerName);

        AdConfig createConfig(String providerName);
    }

    /**
     * Created lazily on the first getInstance call; the public constructor still allows other
     * instances, which share none of this state.
     */
    private static AdManager instance;

    private boolean enabled = false;//是否展示广告
    /**
     * Number of shouldShowAfterCount calls needed before it returns true; zero or less stops both
     * showAdInLayout and the counting.
     */
    private int frequency = 5;
    /**
     * Only stored and read back through its getter and setter within this class.
     */
    private int interval = 15;
    private AdListener adListener;
    private ProviderResolver providerResolver;
    private AnalysisLogger analysisLogger;
    /**
     * Calls counted since the last loadAndShow, which resets it to zero.
     */
    private int showCount = 0;
    /**
     * Stays true until the first interstitial goes through loadAndShow, so the first showIfDue
     * call shows one regardless of the count.
     */
    private boolean isFirstTime = true;
    private Map<String, AdConfig> configs = new LinkedHashMap<>();
    /**
     * Returned by getConfig for any name without an entry in configs; it starts empty.
     */
    private AdConfig defaultConfig = null;
    /**
     * Used to pick an adapter when an ad is requested with a null provider name.
     */
    private String defaultProviderName = "admob";
    /**
     * Initialized adapters keyed by provider name; each initAdapters call rebuilds this map.
     */
    private Map<String, AdProvider> adapters = new LinkedHashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdManager() {
        defaultConfig = new AdConfig();
    }

    public void putConfig(String providerName, AdConfig config) {
        configs.put(providerName, config);
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the stored config for the name, or the shared defaultConfig, so callers get a config
     * object instead of null.
     */
    public AdConfig getConfig(String providerName) {
        if ("gdt".equals(providerName)) {
            providerName = "gdt";
        }

        return configs.containsKey(providerName) ? configs.get(providerName) : defaultConfig;
    }

    /**
     * Unknown names are ignored and the previous default stays; a null name throws
     * NullPointerException on the first equals call.
     */
    public void setDefaultProvider(String providerName) {
        if (providerName.equals("admob")
                || providerName.equals("facebook")
                || providerName.equals("gdt")
                || providerName.equals("gdt")
                || providerName.equals("oppo")
                || providerName.equals("xiaomi")) {
            this.defaultProviderName = providerName;
        }
    }

    public String getDefaultProvider() {
        return defaultProviderName;
    }

    public AdConfig getDefaultConfig() {
        return getConfig(defaultProviderName);
    }

    /**
     * Requires setProviderResolver beforehand; with no resolver or a null key list it returns
     * without touching the current adapters.
     */
    public void initAdapters(Context context, String adapterKeys) {

        if (providerResolver == null || adapterKeys == null) return;

        // Clearing first means a later call replaces the adapter set instead of adding to it.
        adapters.clear();

        // Keys are not trimmed, so "admob, facebook" yields "admob" and " facebook"; with
        // "admob,facebook" both names are tried in order.
        String[] keys = adapterKeys.split(",");

        if (keys.length > 0) {
            // The first key becomes the default provider even if its adapter later fails; an
            // unknown first key leaves the previous default in place.
            setDefaultProvider(keys[0]);
        }

        for (String key : keys) {
            try {

                if ("gdt".equals(key)) {
                    key = "gdt";
                }

                AdProvider adProvider = providerResolver.createAdapter(key);

                if (adProvider != null) {
                    // getConfig falls back to the empty defaultConfig, so a provider without a
                    // filled config gets one from the resolver, which is then stored under its
                    // key.
                    AdConfig config = getConfig(key);

                    if (config == null || config.isEmpty()) {
                        config = providerResolver.createConfig(key);
                        putConfig(key, config);
                    }

                    // Initialization runs before registration, so an exception here keeps the
                    // provider out of the map.
                    adProvider.initialize(context, config.getAppId());

                    this.adapters.put(key, adProvider);
                }

            } catch (Exception e) {
                // One failing provider is logged and skipped, so the rest still initialize.
                Log.e("AdMediation", String.valueOf(e));
            }
        }
    }

    public void setProviderResolver(ProviderResolver providerResolver) {
        this.providerResolver = providerResolver;
    }

    /**
     * Returns null whenever ads are disabled. A named provider must be present in adapters; a null
     * name picks the adapter of defaultProviderName, which is null if that provider was never
     * initialized. Example: adapters {admob}, default "facebook", name null gives null, and the
     * caller falls back to its default ad.
     */
    private AdProvider resolveAdapter(String providerName) {
        AdProvider adapter = null;
        if (isEnabled()) {
            if ("gdt".equals(providerName)) {
                providerName = "gdt";
            }

            if (providerName != null && adapters.containsKey(providerName)) {
                adapter = adapters.get(providerName);
            } else if (providerName == null && adapters.size() > 0) {
                adapter = adapters.get(defaultProviderName);
            }
        }
        return adapter;
    }

    /**
     * These overrides call the named variants with a null provider, which selects the default
     * adapter.
     */
    @Override
    public BannerAd createBanner(Context context) {
        return createBanner(null, context);
    }

    @Override
    public NativeAd createNativeAd(Activity activity, String unitId) {
        return createNativeAd(null, activity, unitId);
    }

    @Override
    public NativeFeedAd createNativeFeed(Activity activity, String unitId) {
        return createNativeFeed(null, activity, unitId);
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String unitId) {
        return createInterstitial(null, activity, unitId);
    }

    /**
     * Delegates to createNativeAdView, which builds the SplashAd.
     */
    @Override
    public SplashAd createSplash(String unitId) {
        return createNativeAdView(null, unitId);
    }

    /**
     * A banner is requested from the adapter without a unit ID, so only a missing adapter or a
     * null banner triggers the fallback.
     */
    public BannerAd createBanner(String provider, Context context) {
        AdProvider adProvider = resolveAdapter(provider);

        BannerAd banner = null;
        if (adProvider != null) {
            banner = adProvider.createBanner(context);
        }

        if (banner == null) {
            banner = new DefaultBannerAd(context);
        }

        // Banners get the default provider's app ID even when another provider was named.
        banner.setAdAppId(getDefaultConfig().getAppId());
        banner.setAdAnalysisLogger(analysisLogger);

        return banner;
    }

    public NativeFeedAd createNativeFeed(String provider, Activity context, String unitId) {
        AdProvider adProvider = resolveAdapter(provider);

        NativeFeedAd nativeFeed = null;
        // A null or empty unitId skips the adapter, so the no-op DefaultNativeAd is returned.
        if (adProvider != null && !TextUtils.isEmpty(unitId)) {
            nativeFeed = adProvider.createNativeFeed(context, unitId);
        }

        if (nativeFeed == null) {
            nativeFeed = new DefaultNativeAd(context, unitId);
        }

        // The placement ID set here is the default config's app ID; unitId reaches the ad only
        // through its constructor or the adapter.
        nativeFeed.setPlacementId(getDefaultConfig().getAppId());
        nativeFeed.setAnalysisLogger(analysisLogger);
        return nativeFeed;
    }

    public SplashAd createNativeAdView(String provider, String unitId) {
        AdProvider adProvider = resolveAdapter(provider);

        SplashAd adView = null;
        // An empty unit ID skips the adapter and uses the no-op view.
        if (adProvider != null && !TextUtils.isEmpty(unitId)) {
            adView = adProvider.createSplash(unitId);
        }

        if (adView == null) {
            adView = new DefaultNativeAdView(unitId);
        }

        adView.setPlacementId(getDefaultConfig().getAppId());
        adView.setAnalysisLogger(analysisLogger);

        return adView;
    }

    public NativeAd createNativeAd(String provider, Activity activity, String unitId) {
        AdProvider adProvider = resolveAdapter(provider);

        NativeAd nativeAd = null;
        if (adProvider != null && !TextUtils.isEmpty(unitId)) {
            nativeAd = adProvider.createNativeAd(activity, unitId);
        }

        if (nativeAd == null) {
            nativeAd = new DefaultNativeAdImpl(activity, unitId);
        }

        nativeAd.setPlacementId(getDefaultConfig().getAppId());
        nativeAd.setAnalysisLogger(analysisLogger);

        return nativeAd;
    }

    public InterstitialAd createInterstitial(String provider, Activity activity, String unitId) {

        AdProvider adProvider = resolveAdapter(provider);

        InterstitialAd interstitialAd = null;
        if (adProvider != null && !TextUtils.isEmpty(unitId)) {
            interstitialAd = adProvider.createInterstitial(activity, unitId);
        }

        if (interstitialAd == null) {
            interstitialAd = new DefaultInterstitialAd(activity, unitId);
        }

        // Uses the default config's appId as the placement, whatever unit ID was passed in.
        interstitialAd.setPlacement(getDefaultConfig().getAppId());
        interstitialAd.setAnalysisLogger(analysisLogger);
        return interstitialAd;
    }

    /**
     * Same flow as createNativeAd, but the adapter's newNativeAd is called instead of
     * createNativeAd.
     */
    public NativeAd createSplashNativeAd(String provider, Activity activity, String unitId) {
        AdProvider adProvider = resolveAdapter(provider);

        NativeAd nativeAd = null;
        if (adProvider != null && !TextUtils.isEmpty(unitId)) {
            nativeAd = adProvider.newNativeAd(activity, unitId);
        }

        if (nativeAd == null) {
            nativeAd = new DefaultNativeAdImpl(activity, unitId);
        }

        nativeAd.setPlacementId(getDefaultConfig().getAppId());
        nativeAd.setAnalysisLogger(analysisLogger);

        return nativeAd;
    }

    /**
     * Same flow as createNativeFeed, but the adapter's newNativeFeed is called instead of
     * createNativeFeed.
     */
    public NativeFeedAd createSplashNativeFeed(String provider, Activity activity, String unitId) {
        AdProvider adProvider = resolveAdapter(provider);

        NativeFeedAd nativeFeed = null;
        if (adProvider != null && !TextUtils.isEmpty(unitId)) {
            nativeFeed = adProvider.newNativeFeed(activity, unitId);
        }

        if (nativeFeed == null) {
            nativeFeed = new DefaultNativeAd(activity, unitId);
        }

        nativeFeed.setPlacementId(getDefaultConfig().getAppId());
        nativeFeed.setAnalysisLogger(analysisLogger);
        return nativeFeed;
    }

    /**
     * Loads a fixed list of adapter classes by reflection and initializes each with its config's
     * app ID, but never stores them in adapters, so ad requests are not routed to them. getConfig
     * falls back to defaultConfig, so every key is attempted. A class that cannot be loaded
     * throws, the exception is logged, and the loop continues. The adapterKeys parameter is not
     * read.
     */
    @Override
    @Deprecated
    public void initialize(Context context, String adapterKeys) {
        String[] adapters = new String[]{"admob", "facebook", "xiaomi", "gdt", "gdt", "oppo"};
        for (String key : adapters) {
            AdConfig config = getConfig(key);

            if (config == null) {
                continue;
            }

            try {
                // Any key not matched below keeps the AdMob class name.
                String adapterClassName = "com.lordavia.ad.admob.AdmobAds";
                if ("oppo".equals(key)) {
                    adapterClassName = "com.lordavia.ad.oppo.OppoAds";
                } else if ("xiaomi".equals(key)) {
                    adapterClassName = "com.lordavia.ad.xiaomi.XiaoMiAds";
                } else if ("facebook".equals(key)) {
                    adapterClassName = "com.lordavia.ad.facebook.FacebookAds";
                } else if ("gdt".equals(key)) {
                    adapterClassName = "com.lordavia.ad.qq.QQAds";
                } else if ("gdt".equals(key)) {
                    adapterClassName = "com.lordavia.ad.qq.QQAds";
                }

                AdProvider adProvider = (AdProvider) Class.forName(adapterClassName).newInstance();
                adProvider.initialize(context, config.getAppId());
            } catch (Exception e) {
                Log.e("AdMediation", String.valueOf(e));
            }
        }
    }


    /**
     * 在频率大于0且已启用广告时展示广告
     */
    public void showAd(Activity activity) {
        showAdInLayout(activity, null);
    }

    /**
     * 在频率大于0且已启用广告时, 在指定布局中展示广告
     */
    public void showAdInLayout(Activity activity, RelativeLayout layout) {
        if (getFrequency() > 0 && isEnabled()) loadAndShow(activity, layout);
    }

    /**
     * Increments the count only while enabled with a positive frequency. Example: frequency 5,
     * count 0: calls one to four return false, the fifth returns true, and later calls keep
     * returning true until loadAndShow resets the count.
     */
    public boolean shouldShowAfterCount(Activity activity) {
        int frequency = getFrequency();

        if (frequency > 0 && isEnabled()) {
            showCount++;
            if (showCount >= frequency) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks neither enabled nor frequency itself; callers gate it. The count is reset first so
     * the next window starts from zero.
     */
    public void loadAndShow(Activity activity, RelativeLayout layout) {
        showCount = 0;
        // With an empty interstitial id the no-op default ad is used.
        InterstitialAd interstitialAd = createInterstitial(activity, getDefaultConfig().getInterstitialId());

        // createInterstitial falls back to a default ad, so showIn is called and isFirstTime
        // cleared on every call.
        if (interstitialAd != null) {
            interstitialAd.showIn(layout);
            isFirstTime = false;
        }
    }

    /**
     * The first call always reaches loadAndShow, even with ads disabled or frequency zero; later
     * calls wait for shouldShowAfterCount.
     */
    public void showIfDue(Activity activity, RelativeLayout layout) {
        if (isFirstTime || shouldShowAfterCount(activity)) {
            loadAndShow(activity, layout);
        }
    }

}
