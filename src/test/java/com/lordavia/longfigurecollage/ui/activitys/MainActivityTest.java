/*
 * Checks the home screen: the launcher entry and the ad setup the application installs, each menu
 * entry and the screen it starts, the video link's choice between app and web page, the exit sheet
 * with its rating prompt and ad, and when the rating dialog appears. Each test builds MainActivity
 * through Robolectric and acts on views or lifecycle calls. It then reads back the intents the
 * activity started, from its shadow, and the fragments it added, by tag. pickThenEdit and back
 * bundle the picker round trip and the back key for reuse across tests.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.admob.AdMobBanner;
import com.lordavia.ad.facebook.FacebookNativeAd;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.rate.RateDialogFragment;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /** The start: MyApp, then the LAUNCHER activity; writes target/home.png. */
    @Test
    public void start() throws Exception {
        // The launcher activity is resolved from the package manager rather than named, so the
        // test follows whatever the manifest declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName component = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).getComponentInfo().getComponentName();
        Activity home = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
                launch.setComponent(component)).setup().get();
        // MyApp's channel: Google Play, free, ads on, AdMob by default, the AdMob and Facebook adapters
        ChannelManager channel = ChannelManager.getInstance();
        assertTrue(channel.isGooglePlay() && channel.isFree());
        AdManager ads = AdManager.getInstance();
        assertTrue(ads.isEnabled());
        assertEquals("admob", ads.getDefaultProvider());
        // Creating one banner and one native ad by provider name shows that both adapters are
        // registered with AdManager.
        assertTrue(ads.createBanner("admob", home) instanceof AdMobBanner);
        assertTrue(ads.createNativeAd("facebook", home, "p") instanceof FacebookNativeAd);
        // Every home entry, settings and video included, must be visible at start.
        for (int id : new int[]{R.id.tv_nine_cut, R.id.tv_cut_nine, R.id.tv_original_grid, R.id.tv_my_pics,
                R.id.iv_setting, R.id.iv_video}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        TestDevice.screenshot(home.getWindow().getDecorView(), "home");
    }

    @Test
    public void entriesStartTheirScreens() throws Exception {
        TestDevice.mountStorage();
        // Two photos of opposite orientation give the cut-nine entry a multi-photo pick.
        String a = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        String b = TestDevice.putPhoto("b", 60, 90, 0xff00ff00, 0xffffff00);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nine cut allows one photo and starts the editor in operation 0; cut nine allows up to
        // nine and starts operation 1.
        pickThenEdit(home, R.id.tv_nine_cut, 1, 0, a);
        pickThenEdit(home, R.id.tv_cut_nine, 9, 1, a, b);
        int[] entries = {R.id.tv_original_grid, R.id.tv_my_pics, R.id.iv_setting};
        Class<?>[] screens = {OriginalGridActivity.class, GridListActivity.class, SettingActivity.class};
        // entries and screens are parallel arrays: index i pairs a tap with the activity it must
        // start.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Taps entry, answers the picker it opens for up to max photos, and checks the editor it starts. */
    private static void pickThenEdit(MainActivity home, int entry, int max, int operation, String... paths) {
        home.findViewById(entry).performClick();
        // Unlike get, peek leaves the request in the shadow's queue for the pick that follows.
        ShadowActivity.IntentForResult picker = shadowOf(home).peekNextStartedActivityForResult();
        // The picker must be started with request code 103 and a maximum count of max.
        assertEquals(103, picker.requestCode);
        assertEquals(max, picker.intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 0));
        TestDevice.pick(home, paths);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(GridMakeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(operation, editor.getIntExtra("intent_operation", -1));
        assertEquals(Arrays.asList(paths), editor.getStringArrayListExtra("image_list"));
        // The first picked path is also passed on its own as intent_img_path.
        assertEquals(paths[0], editor.getStringExtra("intent_img_path"));
    }

    @Test
    public void videoOpensTheYouTubeAppElseTheWebPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With activity checks on, starting an intent that no registered activity resolves fails,
        // so each click needs a handler added first.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=yYZ6sV_V9Gk"));
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:yYZ6sV_V9Gk"));
        // Resolve infos accumulate across passes: the first pass registers only the web intent,
        // the second adds the app intent, and the click must then prefer the app.
        for (Intent handled : new Intent[]{web, app}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.google.android.youtube";
            info.activityInfo.name = "Player";
            shadowOf(home.getPackageManager()).addResolveInfoForIntent(handled, info);
            home.findViewById(R.id.iv_video).performClick();
            assertEquals(handled.getData(), shadowOf(home).getNextStartedActivity().getData());
        }
    }

    @Test
    public void backOpensTheExitSheetThatOffersRatingFirstThenConfirmsTheExitWithItsAd() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first sheet offers rating; its sure button marks rating enabled, opens the app's
        // store page and keeps the app open.
        View sheet = back(home);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_sure).performClick();
        TestDevice.idle();
        assertTrue(RateDialogFragment.isRateEnabled(home));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()),
                shadowOf(home).getNextStartedActivity().getData());
        assertFalse(home.isFinishing());

        // Ad content is queued before the second back so the sheet's ad container can be filled.
        NativeAd.fillNext("Title", "Sponsored", "Liked by friends", "Body", "Install");
        sheet = back(home);
        // Once rating has been offered, the prompt is hidden, the ad container holds one view, and
        // sure finishes the activity.
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals(1, ((ViewGroup) sheet.findViewById(R.id.ad_container)).getChildCount());
        sheet.findViewById(R.id.btn_sure).performClick();
        assertTrue(home.isFinishing());
    }

    private static View back(MainActivity home) {
        // Only the key-down event is sent; idling lets the sheet's fragment transaction commit
        // before the sheet is looked up by tag.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestDevice.idle();
        return home.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment").getView();
    }

    @Test
    public void rateAsksOnAReturnFromTheBackgroundButNotWhenAResultComesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // A trip to the background and back is what schedules the rating dialog.
        controller.pause().stop().restart().resume();
        // Nothing shows at 1499 ms after resume; the extra millisecond reaches 1500 ms, by which
        // point the dialog must have been added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Its negative button answers the dialog, so the second half starts with none showing.
        DialogFragment rate = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RateDialogFragment");
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the picker covers the home screen and is cancelled; its result comes before the start
        home.findViewById(R.id.tv_nine_cut).performClick();
        // Stopping after the picker starts stands for the picker covering the home screen.
        controller.pause().stop();
        // The cancelled result is delivered while the activity is stopped, so it arrives before
        // restart.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        // Three seconds is well past the 1500 ms delay, so finding no dialog shows that the
        // returning result held the prompt back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }
}
