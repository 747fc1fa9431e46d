package com.lordavia.core.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.lordavia.core.rate.RateDialogFragment;
import com.lordavia.core.ui.dialog.ExitDialogFragment;

import java.lang.ref.WeakReference;

/**
 * Entry points for the library's dialogs on the home screen.
 */
public class DialogHelper {

    /**
     * Nothing to prepare: both dialogs read the rate record and the ad settings when they show.
     */
    public static void init(FragmentActivity activity) {
    }

    /**
     * All checks live in RateDialogFragment.show: a cleared reference, a saved state, a rated app
     * and an open dialog.
     */
    public static void showRateDialog(WeakReference<Context> contextRef) {
        RateDialogFragment.show(contextRef);
    }

    /**
     * Shows the exit sheet; an empty adId shows it without an ad.
     */
    public static void showExitDialog(FragmentActivity activity, String adId) {
        // This commits a fragment transaction with no state check, so calling it after the
        // activity saved its state throws.
        ExitDialogFragment.newInstance(adId).show(activity.getSupportFragmentManager(), "ExitDialogFragment");
    }
}
