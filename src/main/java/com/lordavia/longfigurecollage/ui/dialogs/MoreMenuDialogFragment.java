/*
 * Bottom-sheet menu with two rows. The rate row marks the app as rated and opens its store page.
 * The other row searches the store for the publisher name. onStart restyles the dialog window into
 * a full-width white strip at the bottom of the screen, and either click closes the menu.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.rate.RateDialogFragment;
import com.lordavia.longfigurecollage.R;

/**
 * Bottom sheet of the editors' more button: rate this app, or the maker's other apps in the store.
 */
public class MoreMenuDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title bar would sit above the sheet's own layout, so it is turned off.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_more_menu, container, false);
        view.findViewById(R.id.rate).setOnClickListener(this);
        view.findViewById(R.id.more_apps).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the dialog and its window already exist by then. It pins
        // the sheet to the bottom, gives it a white background and sets it to full width with
        // wrap-content height.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawableResource(android.R.color.white);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the rate and more-apps views carry this listener, so any click that is not rate is
        // the more-apps row.
        if (v.getId() == R.id.rate) {
            RateDialogFragment.rateThisApp(getActivity());
        } else {
            ChannelManager.getInstance().openSearch(getActivity(), getString(R.string.more_apps_publisher));
        }
        // Either action closes the sheet, including after the store has been opened.
        dismiss();
    }
}
