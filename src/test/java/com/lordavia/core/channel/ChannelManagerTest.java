/*
 * Checks ChannelManager under Robolectric in three ways: how a channel string becomes store,
 * region and free flags; how openDetail picks between a web page, the store's own app and a
 * generic market link; and how init's source and channel pick ad providers. The flag table builds
 * a new manager for each row, so flags from one row cannot leak into the next. The other two tests
 * reuse one manager and re-parse or re-init it between steps, so the order of their calls matters.
 */
package com.lordavia.core.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Joins the names of the flags that are set, in a fixed order, each followed by a space except
     * "free". For example, "google_play_free" gives "google oversea free" and a channel with no
     * flags gives "". Expected strings in the table must follow this order.
     */
    private static String describe(ChannelManager m) {
        return (m.isGooglePlay() ? "google " : "") + (m.isXiaomi() ? "xiaomi " : "") + (m.isOppo() ? "oppo " : "")
                + (m.isQq() ? "qq " : "") + (m.isHuawei() ? "huawei " : "") + (m.isHuaweiIntl() ? "huaweiIntl " : "")
                + (m.isHuaweiGtd() ? "huaweiGtd " : "") + (m.isSamsung() ? "samsung " : "")
                + (m.isOversea() ? "oversea " : "") + (m.isFree() ? "free" : "");
    }

    @Test
    public void parseChannelTable() {
        // Each row pairs a channel with its expected description. "huawei_intl_gtd" sets only
        // huaweiIntl and oversea, not huawei or huaweiGtd, and "lenovo_cn" and "website" set no
        // flag at all.
        String[][] rows = {
                {"google_play_free", "google oversea free"},
                {"google_intl", "google oversea "},
                {"xiao_mi_cn", "xiaomi "},
                {"oppo_intl", "oppo oversea "},
                {"qq_free", "qq free"},
                {"huawei", "huawei "},
                {"huawei_intl_gtd", "huaweiIntl oversea "},
                {"huawei_gtd", "huaweiGtd "},
                {"samsung", "samsung oversea "},
                {"lenovo_cn", ""},
                {"website", ""},
        };
        for (String[] row : rows) {
            // A new manager for each row, so every row starts with all flags cleared.
            ChannelManager m = new ChannelManager();
            m.parseChannel(row[0]);
            // The channel is the assertion message, so a failure names the row.
            assertEquals(row[0], row[1], describe(m));
        }
        // an empty channel keeps the parsed type but recomputes the free flag
        ChannelManager m = new ChannelManager();
        m.parseChannel("samsung_free");
        m.parseChannel("");
        // "samsung_free" alone would read "samsung oversea free"; after the empty parse only the
        // free flag is gone.
        assertEquals("samsung oversea ", describe(m));
    }

    @Test
    public void openDetailUsesTheStoreAppOnlyWhenInstalled() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager m = new ChannelManager();
        m.parseChannel("google_play_free");
        // No activity resolves the market link yet, so a google channel falls back to the Play web
        // page with no package set.
        m.openDetail(app, "a.b");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=a.b"), web.getData());
        assertNull(web.getPackage());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a.b"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        // Registering a resolver for this exact market intent makes the store app count as
        // installed, and openDetail then aims the intent at that package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, info);
        m.openDetail(app, "a.b");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=a.b"), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        // A huawei channel still gets the market link, but with no package, even though the Play
        // app is registered.
        m.parseChannel("huawei");
        m.openDetail(app, "a.b");
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=a.b"), fallback.getData());
        assertNull(fallback.getPackage());
    }

    @Test
    public void adProvidersFollowTheSourceElseTheChannel() {
        // This test depends on the app-wide setup having enabled AdMob and Facebook and left GDT
        // and Oppo off.
        ChannelManager m = ChannelManager.getInstance(); // as MyApp set it up
        assertTrue(m.useAdmobAds() && m.useFacebookAds());
        assertFalse(m.useGdtAds() || m.useOppoAds());

        // m reflects each static init call, so init changes state that the shared instance reads.
        // A non-null source ("admob") overrides the qq channel's GDT, while a null source leaves
        // the choice to the channel.
        ChannelManager.init("qq", "admob");
        assertFalse(m.useGdtAds());
        ChannelManager.init("qq", null);
        assertTrue(m.useGdtAds());
        assertFalse(m.useFacebookAds() || m.useAdmobAds());
        ChannelManager.init("samsung", null);
        assertTrue(m.useFacebookAds() && m.useAdmobAds());
    }
}
