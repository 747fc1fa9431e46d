/*
 * Settings screen with a back button and two store actions. The rate row goes straight to
 * RateDialogFragment.rateThisApp, and the more-apps row searches the channel's store for the
 * publisher name kept in resources.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.os.Bundle;
import android.view.View;

import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.rate.RateDialogFragment;
import com.lordavia.longfigurecollage.R;

/**
 * Settings screen: rate this app, or the maker's other apps in the store.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.more_apps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.rate:
                // This skips the prompt and marks the app as rated, so RateDialogFragment.show
                // returns early from then on.
                RateDialogFragment.rateThisApp(this);
                break;
            case R.id.more_apps:
                ChannelManager.getInstance().openSearch(this, getString(R.string.more_apps_publisher));
                break;
        }
    }
}
