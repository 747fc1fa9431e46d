/*
 * Bottom-anchored dialog whose buttons depend on RateDialogFragment.isRateEnabled. When that
 * returns false, the confirm button opens the rating flow and the cancel button closes the dialog
 * and finishes the host activity. When it returns true, the confirm button finishes the activity,
 * cancel only dismisses, the rate prompt is hidden, and a native ad is loaded into the container
 * for the unit id given to newInstance. The ad loader is released in onDestroy.
 */
package com.lordavia.core.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.core.R;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.rate.RateDialogFragment;

public class ExitDialogFragment extends DialogFragment {
    protected ViewGroup adContainer;
    /**
     * Created only in the ad branch of onViewCreated, and only with a non-empty unit id; otherwise
     * it stays null.
     */
    private NativeAd adLoader;

    /**
     * The unit id travels in the arguments bundle and is read back in onViewCreated; a null or
     * empty id means no ad.
     */
    public static DialogFragment newInstance(String adUnitId) {
        DialogFragment df = new ExitDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("adUnitId", adUnitId);
        df.setArguments(bundle);
        return df;
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Requested on the new dialog's window before any content is set, which requestFeature
            // requires.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        if (adLoader != null) {
            adLoader.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Size and gravity are applied after super.onStart, when the dialog and its window exist:
        // full width, content height, pinned to the bottom.
        Dialog dialog = getDialog();

        // safety check
        if (dialog != null) {
            Window window = dialog.getWindow();

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(window != null) {
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                window.setLayout(width, height);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);

        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        final Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        adContainer = (ViewGroup) view.findViewById(R.id.ad_container);
        // In this branch the layout's own labels are kept and the rate prompt stays visible.
        if(!RateDialogFragment.isRateEnabled(getActivity())) {
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RateDialogFragment.rateThisApp(getActivity());
                    dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
        } else {
            btnSure.setText(R.string.sure_exit_app);
            btnCancel.setText(android.R.string.cancel);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);

            String adUnitId = getArguments().getString("adUnitId");
            if (!TextUtils.isEmpty(adUnitId)) {
                // Provider priority is facebook, then xiaomi, then gdt, else the manager's
                // default. Example: with no source string and type HUAWEI_INTL, the result is
                // "facebook". Type XIAOMI_CN is outside the facebook fallback set, so it gives
                // "xiaomi".
                String adProvider = AdManager.getInstance().getDefaultProvider();

                if (ChannelManager.getInstance().useFacebookAds()) {
                    adProvider = "facebook";
                } else if (ChannelManager.getInstance().isXiaomi()){
                    adProvider = "xiaomi";
                } else if (ChannelManager.getInstance().useGdtAds()) {
                    adProvider = "gdt";
                }

                // Any exception from creating or configuring the loader is printed and the dialog
                // shows without an ad. If creation itself threw, adLoader is still null and
                // onDestroy skips release.
                try {
                    adLoader = AdManager.getInstance().createNativeAd(adProvider, getActivity(), adUnitId);
                    adLoader.setPosition("exit_menu");
                    adLoader.setContainer(adContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
