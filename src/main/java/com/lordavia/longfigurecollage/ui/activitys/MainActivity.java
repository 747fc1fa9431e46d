/*
 * Shows the home menu and sends the user through a photo picker into GridMakeActivity. A menu tap
 * stores the mode in operation and starts the picker with request code 103, for one photo in
 * nine-cut or up to nine in cut-nine. onActivityResult forwards the selection and that mode in the
 * intent. A native ad is set up for the banner container in onCreate, refreshed in onResume and
 * released in onDestroy, and back is intercepted to show an exit dialog carrying a native ad id
 * for the active ad channel.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.AdManager;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.util.DialogHelper;
import com.lordavia.longfigurecollage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private int operation;
    private ViewGroup bannerContainer;
    private NativeAd adBanner;
    private ImageView videoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);

        // Initialized before any dialog is shown, including the exit dialog from onKeyDown.
        DialogHelper.init(this);

        findViewById(R.id.tv_cut_nine).setOnClickListener(this);
        findViewById(R.id.tv_nine_cut).setOnClickListener(this);
        findViewById(R.id.tv_my_pics).setOnClickListener(this);
        findViewById(R.id.tv_original_grid).setOnClickListener(this);
        findViewById(R.id.iv_ad).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        videoButton = (ImageView) findViewById(R.id.iv_video);
        findViewById(R.id.iv_video).setOnClickListener(this);
        // The video button is shown only on the oversea channel.
        if (ChannelManager.getInstance().isOversea())
            videoButton.setVisibility(View.VISIBLE);
        else videoButton.setVisibility(View.GONE);
        bannerContainer = (ViewGroup) findViewById(R.id.layout_bannerView);

            // 开启广告
        String channel = "";
        // Takes the first matching channel in this order, or the empty name if none match; any
        // exception while setting up the ad below is caught and logged, and the screen carries on
        // without a banner.
        if (ChannelManager.getInstance().useXiaomiAdsLegacy())
            channel = "xiaomi";
        else if (ChannelManager.getInstance().useFacebookAds())
            channel = "facebook";
        else if (ChannelManager.getInstance().useGdtAds())
            channel = "gdt";
            if (bannerContainer != null) {
            try {
                String id = AdManager.getInstance().getConfig(channel).getExtra("native_main");
                adBanner = AdManager.getInstance().createNativeAd(channel, this, id);
                adBanner.setContainer(bannerContainer);
                adBanner.setAutoShow(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_ad:
                AdManager.getInstance().showAd(this);
                break;
            case R.id.iv_video:
                openVideo();
                break;
            case R.id.tv_nine_cut:
                operation = 0;
                // Nine-cut takes a single photo; GridMakeActivity reads operation 0 as this mode.
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true).start(this, 103);
                break;
            case R.id.tv_cut_nine:
                operation = 1;
                // Cut-nine allows up to nine photos.
                PhotoPicker.builder().setPhotoCount(9).setShowCamera(true).setShowGif(true).start(this, 103);
                break;
            case R.id.tv_original_grid:
                startActivity(new Intent(this, OriginalGridActivity.class));
                break;
            case R.id.tv_my_pics:
                startActivity(new Intent(this, GridListActivity.class));
                break;
        }
    }

    /**
     * Opens the video in the YouTube app by its vnd.youtube URI, and falls back to the web address
     * when no installed app handles that scheme.
     */
    private void openVideo() {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:yYZ6sV_V9Gk"));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=yYZ6sV_V9Gk"));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    @Override
    protected void showRateDialog(){
        DialogHelper.showRateDialog(new WeakReference<Context>(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result with a non-null photo list starts the editor; the first
        // path is also sent as intent_img_path.
        if (103 == requestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> imgList = data.getStringArrayListExtra("SELECTED_PHOTOS");
            final Intent intent = new Intent(this, GridMakeActivity.class);
            if (imgList != null){
                intent.putExtra("intent_operation", operation);
                intent.putStringArrayListExtra("image_list", imgList);
                intent.putExtra("intent_img_path", imgList.get(0));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity's own teardown.
        if (null != adBanner)
            adBanner.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String channel = "";
            // The order differs from onCreate: Facebook is tried before Xiaomi, and AdMob and Oppo
            // are also considered; with ads disabled or no match, the empty channel name is looked
            // up.
            if (AdManager.getInstance().isEnabled()) {
                if (ChannelManager.getInstance().useFacebookAds())
                    channel = "facebook";
                else if (ChannelManager.getInstance().useXiaomiAdsLegacy())
                    channel = "xiaomi";
                else if (ChannelManager.getInstance().useGdtAds())
                    channel = "gdt";
                else if (ChannelManager.getInstance().useAdmobAds())
                    channel = "admob";
                else if (ChannelManager.getInstance().useOppoAds()) {
                    channel = "oppo";
                }
            }
            String adId = AdManager.getInstance().getConfig(channel).getExtra("native_exit");
            DialogHelper.showExitDialog(this, adId);
            // Consuming the key keeps the activity open, so leaving is up to the exit dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when no ad was created in onCreate.
        if (adBanner != null) {
            adBanner.onReady();
        }
    }
}
