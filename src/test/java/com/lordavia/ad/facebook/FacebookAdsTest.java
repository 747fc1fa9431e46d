/*
 * Robolectric tests of the Facebook ads made through the shared AdManager: the native ad, the
 * splash view, the feed list, the single-item list and the container ad. fill queues one ad with
 * fixed texts, idle advances the main looper clock, and setNetwork switches the connectivity
 * shadow between Wi-Fi and offline. The Recorder implements both callback interfaces and writes
 * every call into one events list, so each test asserts the exact order of loads, failures, taps
 * and closes, and reads the bound texts back from the views.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.NativeAdCallbacks;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.base.SplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {
    private Activity activity;
    private AdManager manager;
    private FrameLayout container;
    /**
     * This list is shared by every Recorder in a test and cleared by hand between the steps of a
     * test.
     */
    private final List<String> events = new ArrayList<>();

    /** Records the native-ad callbacks and the splash listener's calls. */
    private class Recorder implements NativeAdCallbacks.Callback, SplashAd.SplashListener {
        public void onAdLoaded() { events.add("loaded"); }
        /**
         * Both failure callbacks write the same text, so a test sees the reason but not which
         * interface reported it.
         */
        public void onAdFailed(int errorCode, String reason) { events.add("failed " + reason); }
        public void onAdClosed(String reason) { events.add("closed " + reason); }
        public void onAdShown() { events.add("shown"); }
        public void onAdFailed(String reason) { events.add("failed " + reason); }
        public void onAdTapped() { events.add("tapped"); }
        public void onAdClosed() { events.add("closed"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        manager = AdManager.getInstance();
    }

    private static void fill() {
        // The asserts read these as title, sponsored label, an unchecked third text, body and call
        // to action.
        NativeAd.fillNext("Title", "Sponsored", "Liked by friends", "Body", "Install");
    }

    private static void idle(long seconds) {
        // idleFor advances the looper clock and runs every task due by then; zero seconds runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; the other case is a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void nativeAdShowsADeliveredAdInItsContainer() throws Exception {
        // The placement comes from the facebook config's native_main extra.
        String id = manager.getConfig("facebook").getExtra("native_main");
        com.lordavia.ad.base.NativeAd ad = manager.createNativeAd("facebook", activity, id);
        ad.setListener(new Recorder());
        fill();
        ad.setContainer(container);
        // The ad is queued before the container is set; auto-show then puts it into the container
        // once it has loaded.
        ad.setAutoShow(true);
        idle(0);
        assertEquals(Arrays.asList("loaded"), events);
        ViewGroup view = (ViewGroup) container.getChildAt(0);
        assertEquals("Title", ((TextView) view.getChildAt(0)).getText().toString());
        // The third child closes the ad, and the close is reported with the reason "click".
        view.getChildAt(2).performClick();
        assertEquals(Arrays.asList("loaded", "closed click"), events);
    }

    @Test
    public void nativeAdReportsNoFillAndRetriesOfflineOnlyWhenAutoShowing() throws Exception {
        com.lordavia.ad.base.NativeAd ad = manager.createNativeAd("facebook", activity, "p");
        ad.setListener(new Recorder());
        ad.setContainer(container);
        // Nothing was queued, so the load reports the reason "No fill".
        idle(0);
        assertEquals(Arrays.asList("failed No fill"), events);

        events.clear();
        setNetwork(false);
        ad = manager.createNativeAd("facebook", activity, "p");
        ad.setListener(new Recorder());
        ad.setContainer(container);
        setNetwork(true);
        fill();
        // The ad was made while offline. With the network back, onReady without auto-show reports
        // nothing; once auto-show is on, it loads and shows the queued ad.
        ad.onReady();
        idle(0);
        assertTrue(events.isEmpty());
        ad.setAutoShow(true);
        ad.onReady();
        idle(0);
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void splashBindsTheAdAndClosesOnSkipAndTimeout() {
        SplashAd splash = manager.createNativeAdView("facebook", "p");
        splash.setListener(new Recorder());
        fill();
        // Showing binds the title, body, call to action and the AdChoices view, and starts a
        // counter at "15s".
        splash.show(activity, container);
        idle(0);
        assertTrue(splash.isReady());
        assertEquals("Title", text(container, R.id.native_ad_title));
        assertEquals("Body", text(container, R.id.native_ad_body));
        assertEquals("Install", text(container, R.id.native_ad_call_to_action));
        assertEquals(1, ((ViewGroup) container.findViewById(R.id.ad_choices_container)).getChildCount());
        assertEquals("15s", text(container, R.id.view_counter));
        // Skip reports one close, and after the 15 seconds run out the timeout reports another, so
        // the listener sees two.
        container.findViewById(R.id.view_skip).performClick();
        idle(15);
        assertEquals(Arrays.asList("shown", "closed", "closed"), events);
    }

    @Test
    public void splashStopsItsCountdownWhenMediaPlaysAndPassesFailuresOn() {
        SplashAd splash = manager.createNativeAdView("facebook", "p");
        splash.setListener(new Recorder());
        fill();
        splash.show(activity, container);
        idle(0);
        // A click on the media view reports a tap and hides the counter; after 20 seconds no close
        // has been reported.
        container.findViewById(R.id.native_ad_media).performClick();
        idle(20);
        assertEquals(View.GONE, container.findViewById(R.id.view_counter).getVisibility());
        assertEquals(Arrays.asList("shown", "tapped"), events);

        events.clear();
        splash = manager.createNativeAdView("facebook", "p");
        splash.setListener(new Recorder());
        // With nothing queued this reports "No fill". A null container then fails at once, with no
        // looper step needed.
        splash.show(activity, new FrameLayout(activity));
        idle(0);
        splash.show(activity, null);
        assertEquals(Arrays.asList("failed No fill", "failed mNativeAdContainer is null, you need setNativeAdContainer"), events);
    }

    @Test
    public void feedFillsEachEmptySlotOnceLoaded() {
        NativeFeedAd feed = manager.createNativeFeed("facebook", activity, "p");
        fill();
        // The listener is set after markLoaded and still gets "loaded", because the result arrives
        // only when the looper runs.
        feed.markLoaded(container, 3);
        feed.setListener(new Recorder());
        idle(0);
        assertEquals(Arrays.asList("loaded"), events);
        FrameLayout slot = new FrameLayout(activity);
        feed.renderInto(slot, 0);
        // The slot already has a view, so the second render adds nothing.
        feed.renderInto(slot, 1);
        assertEquals(1, slot.getChildCount());
        assertEquals("Title", ((TextView) ((ViewGroup) slot.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void singleListBindsItsLayoutOnlyAfterLoadingAndSkipsLoadingOffline() {
        NativeFeedAd feed = manager.createSplashNativeFeed("facebook", activity, "p");
        feed.setListener(new Recorder());
        fill();
        feed.markLoaded(container, 3);
        // Before the looper runs, the ad has not loaded, so rendering binds nothing.
        feed.renderInto(container, 0);
        assertEquals(0, container.getChildCount());
        idle(0);
        feed.renderInto(container, 0);
        assertEquals("Title", text(container, R.id.native_ad_title));
        assertEquals(Arrays.asList("loaded"), events);

        events.clear();
        setNetwork(false);
        feed = manager.createSplashNativeFeed("facebook", activity, "p");
        feed.setListener(new Recorder());
        // Offline, markLoaded reports "loaded" at once, without a looper step.
        feed.markLoaded(container, 1);
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void containerAdBindsIntoAnEmptyContainerOnly() throws Exception {
        com.lordavia.ad.base.NativeAd ad = manager.createSplashNativeAd("facebook", activity, "p");
        ad.setListener(new Recorder());
        fill();
        ad.setContainer(container);
        idle(0);
        assertEquals("Sponsored", text(container, R.id.sponsored_label));

        fill();
        // The container already holds the ad, so setting it again adds no view and reports
        // nothing. The new empty container that follows loads again and gets no fill.
        ad.setContainer(container);
        idle(0);
        assertEquals(1, container.getChildCount());
        ad.setContainer(new FrameLayout(activity));
        idle(0);
        assertEquals(Arrays.asList("loaded", "failed No fill"), events);
    }
}
