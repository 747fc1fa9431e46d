/*
 * Shows a full-screen, swipeable preview of a list of image paths, starting at a given index, with
 * a page counter, a back button and a share button. newInstance puts the list and index into the
 * fragment arguments, and onCreate copies them into fields. onCreateView trims a trailing blank
 * entry before initViews builds the pager and updateCounter wires the counter, so both see the
 * trimmed list. onClick turns the current page's file into a URI, then either dismisses or sends a
 * share intent through a chooser.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.ui.adapter.PreviewPagerAdapter;
import com.lordavia.longfigurecollage.ui.view.DepthPageTransformer;
import com.lordavia.ad.util.DisplayUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PicPreviewDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PicPreviewDialog extends DialogFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    /**
     * Own copy of the argument list. onCreateView may remove its last entry, and both the pager
     * adapter and the counter read this same list.
     */
    private ArrayList<String> paths;
    /**
     * Index of the page shown first. It is read only when initViews sets the pager's current item.
     */
    private int position;
    private TextView nameView;

    public PicPreviewDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param paths    the image paths to preview
     * @param position the index of the first image shown
     * @return A new instance of fragment PicPreviewDialog.
     */
    public static PicPreviewDialog newInstance(ArrayList<String> paths, int position) {
        // Storing the list and index as arguments lets a fragment that the system recreates read
        // them again in onCreate under the same keys.
        PicPreviewDialog fragment = new PicPreviewDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_DATAS, paths);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateCounter() {
        // The counter is 1-based. Current item 0 with three paths shows 1/3.
        nameView.setText((viewPager.getCurrentItem() + 1) + "/" + paths.size());

        // This listener keeps the counter in step with swipes. Only onPageSelected acts, and it
        // reads the pager's current item rather than its position parameter.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nameView.setText((viewPager.getCurrentItem() + 1) + "/" + paths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private static final String ARG_DATAS = "arg_datas";
    private static final String ARG_POSITION = "arg_position";

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // The adapter gets the paths list after onCreateView has already dropped any trailing
        // blank entry.
        adapter = new PreviewPagerAdapter(getContext(), paths);
        adapter.setScreenWidth(DisplayUtils.getScreenWidth(getActivity()));
        viewPager.setAdapter(adapter);
        // The current item is set after the adapter so that the index refers to existing pages.
        // The true flag asks the pager to draw pages in reverse order while the transformer runs.
        viewPager.setCurrentItem(position);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        final ViewGroup rootLayout = (ViewGroup) view.findViewById(R.id.activity_photo_preview);
        final ViewGroup topLayout = (ViewGroup) view.findViewById(R.id.top_layout);
        // The top bar stays hidden until the background fade finishes.
        topLayout.setVisibility(View.INVISIBLE);

        // Animates the alpha of the root background drawable from 1 to 0 over 200 ms with
        // deceleration. When it ends, the background becomes solid black and the top bar appears.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(rootLayout.getBackground(), "alpha", 1, 0);
        bgAnim.setInterpolator(new DecelerateInterpolator());
        bgAnim.setDuration(200L);
        bgAnim.start();
        bgAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rootLayout.setBackgroundColor(Color.BLACK);
                topLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    @Override
    public int getTheme() {
        // Theme resource applied to this dialog's window.
        return R.style.FullHeightDialog;
    }

    @Override
    public void onClick(View v) {
        // The URI is built for the current page before the switch, so it is computed even when the
        // back button was pressed.
        File imgFile = new File(paths.get(viewPager.getCurrentItem()));
        Uri imgUri;
        // From API 24 a content URI comes from FileProvider with the fixed authority. Older
        // versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(getContext(), "com.lordavia.ninecutgridsmaker.provider", imgFile);
        } else {
            imgUri = Uri.fromFile(imgFile);
        }

        switch (v.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                // Lets the receiving app read the content URI that the intent carries.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Copied into a new ArrayList, so removing an entry later does not change the list
            // held in the arguments bundle.
            paths = new ArrayList<>(getArguments().getStringArrayList(ARG_DATAS));
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pic_preview, container, false);

        nameView = (TextView) view.findViewById(R.id.img_name);

        // Drop a trailing empty placeholder entry
        if (paths.get(paths.size() - 1) == null || paths.get(paths.size() - 1).equals("")) {
            // For example, [a, b, ""] becomes [a, b], and the counter then reads 1/2 on the first
            // page.
            paths.remove(paths.size() - 1);
        }

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);

        // initViews and updateCounter run after the trim and after nameView is found, because both
        // use them.
        initViews(view);

        updateCounter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Back press cancels the dialog but touches outside do not. The window is stretched to
            // fill the screen and centered.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
