/*
 * Robolectric tests of AdManager's provider set-up, factory fallbacks and interstitial pacing.
 * initAdapters takes a comma-separated list of provider names, and the first one becomes the
 * default. Each create method gives the provider's ad only when ads are enabled, the provider is
 * known and supports that kind of ad, and the unit id is not empty; otherwise it gives a no-op
 * Default ad. Other tests pin the counts of showIfDue and shouldShowAfterCount, the reuse of a
 * loaded interstitial across activities, and which unit an interstitial uses.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.lordavia.ad.admob.AdMobBanner;
import com.lordavia.ad.admob.AdMobInterstitial;
import com.lordavia.ad.admob.AdMobNativeAd;
import com.lordavia.ad.admob.AdMobProvider;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.facebook.FacebookNativeAd;
import com.lordavia.ad.facebook.FacebookNativeAdList;
import com.lordavia.ad.facebook.FacebookNativeAdSingleList;
import com.lordavia.ad.facebook.FacebookNativeAdsContainer;
import com.lordavia.ad.facebook.FacebookSplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    private AdManager manager;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it is live when ads are
        // made with it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AdManager();
        manager.setProviderResolver(new DefaultProviderResolver());
        manager.setEnabled(true);
    }

    @Test
    public void initAdaptersResolvesProvidersAndFallsBackToDefaults() {
        AdConfig stored = new AdConfig();
        stored.putExtra("native_list", "mine");
        manager.putConfig("facebook", stored);
        // Facebook comes first and becomes the default provider; xiaomi has no adapter, so every
        // create for it falls back.
        manager.initAdapters(activity, "facebook,admob,xiaomi");

        assertEquals("facebook", manager.getDefaultProvider());
        // a stored config that is not empty wins over the resolver's
        assertEquals("mine", manager.getConfig("facebook").getExtra("native_list"));
        // The stored config replaces the resolver's config as a whole, so an extra it lacks reads
        // as null rather than being filled in.
        assertEquals(null, manager.getConfig("facebook").getExtra("native_exit"));

        // A null provider name means the default provider, here facebook.
        assertTrue(manager.createNativeAd(null, activity, "p") instanceof FacebookNativeAd);
        assertTrue(manager.createNativeAd("admob", activity, "p") instanceof AdMobNativeAd);
        assertTrue(manager.createNativeAd("xiaomi", activity, "p") instanceof DefaultNativeAdImpl);
        // An empty placement gives the no-op ad even for a provider that supports native ads.
        assertTrue(manager.createNativeAd("facebook", activity, "") instanceof DefaultNativeAdImpl);
        assertTrue(manager.createNativeFeed("facebook", activity, "p") instanceof FacebookNativeAdList);
        assertTrue(manager.createNativeFeed("facebook", activity, "") instanceof DefaultNativeAd);
        assertTrue(manager.createSplashNativeAd("facebook", activity, "p") instanceof FacebookNativeAdsContainer);
        assertTrue(manager.createSplashNativeFeed("facebook", activity, "p") instanceof FacebookNativeAdSingleList);
        assertTrue(manager.createSplash("p") instanceof FacebookSplashAd);
        // AdMob makes no native ad view, so the default view comes back.
        assertTrue(manager.createNativeAdView("admob", "p") instanceof DefaultNativeAdView);
        assertTrue(manager.createBanner("admob", activity) instanceof AdMobBanner);
        // With no name, the banner comes from facebook, the default, and facebook makes no banner
        // here.
        assertTrue(manager.createBanner(activity) instanceof DefaultBannerAd);
        assertTrue(manager.createInterstitial("admob", activity, "unit") instanceof AdMobInterstitial);
        assertTrue(manager.createInterstitial("admob", activity, "") instanceof DefaultInterstitialAd);
        // Facebook makes no interstitial, even with a unit id.
        assertTrue(manager.createInterstitial("facebook", activity, "unit") instanceof DefaultInterstitialAd);
    }

    @Test
    public void disabledAdsAndUntrimmedKeysGiveDefaults() {
        // The space after the comma is kept, so " facebook" matches no provider and falls back,
        // while admob still works.
        manager.initAdapters(activity, "admob, facebook");
        assertTrue(manager.createBanner("admob", activity) instanceof AdMobBanner);
        assertTrue(manager.createNativeAd("facebook", activity, "p") instanceof DefaultNativeAdImpl);

        // Turning ads off after initAdapters switches every create method to its default,
        // including providers that were set up.
        manager.setEnabled(false);
        assertTrue(manager.createBanner("admob", activity) instanceof DefaultBannerAd);
        assertTrue(manager.createNativeFeed("admob", activity, "p") instanceof DefaultNativeAd);
        assertTrue(manager.createSplash("p") instanceof DefaultNativeAdView);
    }

    @Test
    public void setDefaultProviderKeepsOnlyKnownNames() {
        // "oppo" is accepted; "unity" is not a known name, so the earlier choice stays.
        manager.setDefaultProvider("oppo");
        manager.setDefaultProvider("unity");
        assertEquals("oppo", manager.getDefaultProvider());
    }

    @Test
    public void showIfDueShowsFirstThenEveryFrequencyCalls() {
        // With a frequency of 3, the counter starts from zero after a show. The first two checks
        // are false and the third is true, and it stays true until showIfDue shows again.
        manager.setFrequency(3);
        manager.showIfDue(activity, null); // first call shows and resets the count
        assertFalse(manager.shouldShowAfterCount(activity));
        assertFalse(manager.shouldShowAfterCount(activity));
        assertTrue(manager.shouldShowAfterCount(activity));
        assertTrue(manager.shouldShowAfterCount(activity)); // stays due until shown
        manager.showIfDue(activity, null);
        assertFalse(manager.shouldShowAfterCount(activity));

        // A frequency of 0 never makes an interstitial due.
        manager.setFrequency(0);
        for (int i = 0; i < 5; i++) {
            assertFalse(manager.shouldShowAfterCount(activity));
        }
    }

    @Test
    public void anInterstitialLoadedOnOneScreenIsShownOnTheNextDueCallFromAnother() throws Exception {
        AdConfig config = new AdConfig();
        config.setInterstitialId("drive/show/inter");
        manager.putConfig("admob", config);
        manager.initAdapters(activity, "admob");
        manager.setFrequency(3);
        // This makes the next load of that unit succeed, so the first due call loads a real
        // interstitial.
        MobileAds.fillNext("drive/show/inter");
        manager.showIfDue(activity, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The reflection reads the SDK interstitial inside the AdMobInterstitial returned for the
        // same unit. The isLoaded check shows it is the instance the first call loaded.
        Field field = AdMobInterstitial.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        com.google.android.gms.ads.InterstitialAd loaded = (com.google.android.gms.ads.InterstitialAd)
                field.get(manager.createInterstitial(activity, "drive/show/inter"));
        assertTrue(loaded.isLoaded());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Three calls at a frequency of 3 reach the due count on another activity; showing the ad
        // loaded earlier consumes it, so isLoaded turns false.
        for (int i = 0; i < 3; i++) {
            manager.showIfDue(other, null);
        }
        assertFalse(loaded.isLoaded());
    }

    @Test
    public void interstitialsUseTheirUnitAndAFeedTheAdapterLacksFallsBack() {
        final List<String> units = new ArrayList<>();
        // This resolver gives an AdMob provider that records each interstitial unit it is asked
        // for and supports no native feed.
        manager.setProviderResolver(new DefaultProviderResolver() {
            @Override
            public AdProvider createAdapter(String type) {
                return new AdMobProvider() {
                    @Override
                    public InterstitialAd createInterstitial(Activity activity, String unitId) {
                        units.add(unitId);
                        return super.createInterstitial(activity, unitId);
                    }

                    @Override
                    public NativeFeedAd createNativeFeed(Activity activity, String unitId) {
                        return null;
                    }
                };
            }
        });
        AdConfig config = new AdConfig();
        config.setBannerId("banner-unit");
        config.setInterstitialId("inter-unit");
        manager.putConfig("admob", config);
        manager.initAdapters(activity, "admob");
        // At a frequency of 1, both the paced call and the direct showAd ask for the configured
        // interstitial unit, never the banner unit.
        manager.setFrequency(1);
        manager.showIfDue(activity, null);
        manager.showAd(activity);
        assertEquals(Arrays.asList("inter-unit", "inter-unit"), units);
        // A null feed from the adapter is replaced by the default feed.
        assertTrue(manager.createNativeFeed("admob", activity, "p") instanceof DefaultNativeAd);
    }
}
