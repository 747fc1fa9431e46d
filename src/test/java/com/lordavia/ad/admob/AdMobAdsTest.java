/*
 * Robolectric tests of the AdMob banner and interstitial. Each test drives them against units that
 * first have no fill and then are filled through MobileAds.fillNext. The recorder lists every load
 * result with the ad type from AdParams, so each test can assert the order of failures and
 * successes. The last test checks that the provider does not return the same interstitial for a
 * different unit.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.AdParams;
import com.lordavia.ad.base.AdEventListener;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdsTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each event keeps the ad type from AdParams, so a list such as "failed banner" shows both the
     * outcome and the kind of ad.
     */
    private final AdEventListener recorder = new AdEventListener() {
        @Override
        public void onAdLoaded(AdParams params) {
            events.add("loaded " + params.getType());
        }

        @Override
        public void onAdFailed(AdParams params) {
            events.add("failed " + params.getType());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerReportsNoFillThenADeliveredAd() {
        // The shared AdManager with no provider name gives the banner, whose first load of the
        // unfilled unit fails.
        BannerAd banner = AdManager.getInstance().createBanner(activity);
        banner.addListener(recorder);
        banner.load("banner-unit");
        // Load results are posted to the main looper, so idling it delivers them before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        MobileAds.fillNext("banner-unit");
        banner.load("banner-unit");
        shadowOf(Looper.getMainLooper()).idle();
        // After one failed load and one successful load, the banner holds exactly one child view.
        assertEquals(Arrays.asList("failed banner", "loaded banner"), events);
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void interstitialLoadsOnShowAndReportsEachAnswer() {
        AdMobInterstitial interstitial = new AdMobInterstitial(activity, "inter-unit") {
            {
                // The interstitial is built directly, without AdManager, so an instance
                // initializer fills its inherited listeners field before the first show.
                listeners = new ArrayList<>(Arrays.asList(recorder));
            }
        };
        // show loads the unit; without a fill, this first attempt reports a failure.
        interstitial.show();
        shadowOf(Looper.getMainLooper()).idle();
        MobileAds.fillNext("inter-unit");
        interstitial.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed interstitial", "loaded interstitial"), events);
    }

    @Test
    public void providerMakesANewInterstitialForAnotherUnit() {
        AdMobProvider provider = new AdMobProvider();
        InterstitialAd first = provider.createInterstitial(activity, "first-unit");
        // A different unit id gives a separate instance.
        assertNotSame(first, provider.createInterstitial(activity, "second-unit"));
    }
}
