package com.lordavia.core.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.lordavia.core.R;
import com.lordavia.core.channel.ChannelManager;

import java.lang.ref.WeakReference;

/**
 * Asks the user to rate the app (rate / later) until they have rated it once.
 */
public class RateDialogFragment extends DialogFragment {
    /**
     * This is also the fragment tag, so the duplicate check in show finds a rate dialog that is
     * already open.
     */
    private static final String TAG = "RateDialogFragment";
    private static final String PREFS = "rate_this_app";
    private static final String KEY_RATED = "rated";

    /**
     * Shows the dialog on a live activity whose state is not saved, while the app is not rated
     * and no rate dialog is already showing there.
     */
    public static void show(WeakReference<Context> contextRef) {
        // The reference may already be cleared; a null fails the instanceof check and returns
        // quietly.
        Context context = contextRef.get();
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        // Showing after the state is saved would throw, so that case is skipped. A rated app is
        // never asked again. The tag lookup keeps repeated calls from stacking dialogs.
        if (activity.isFinishing() || manager.isStateSaved() || isRateEnabled(activity)
                || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        new RateDialogFragment().show(manager, TAG);
    }

    /**
     * True once the user has rated the app.
     */
    public static boolean isRateEnabled(FragmentActivity activity) {
        return prefs(activity).getBoolean(KEY_RATED, false);
    }

    /**
     * Records that the user rated and opens the app's page in the channel's store.
     */
    public static void rateThisApp(FragmentActivity activity) {
        // apply updates the in-memory prefs at once, so a show call right after this already sees
        // the flag. The flag is set even if the store page then fails to open.
        prefs(activity).edit().putBoolean(KEY_RATED, true).apply();
        ChannelManager.getInstance().openDetail(activity, activity.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Later has no listener, so it only dismisses. The flag stays false and the next show call
        // asks again.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.rate_prompt)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateThisApp(getActivity());
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .create();
    }
}
