/*
 * Shows a dialog that lists images in a grid and sends them to another app, with behavior chosen
 * by an integer tutorial type of 0, 1 or 2. newInstance stores the paths, type, a row count and a
 * span count in the arguments. onCreateView reads them back, sets the grid columns, tutorial text
 * and adapter state, and wires the buttons. The share button sends the whole list through
 * shareImages using media store URIs. In mode 2, tapping a grid item sends that one image through
 * shareImage using a FileProvider URI. getMediaUri is a static helper that finds or creates the
 * media store entry for a file.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.ui.adapter.GridImageAdapter;
import com.lordavia.longfigurecollage.ui.view.GridSpacingDecoration;
import com.lordavia.longfigurecollage.util.DimenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShareDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShareDialog extends DialogFragment {

    /**
     * Looks up the media store content URI of an image file by its path,
     * inserting a new media store entry when none exists yet.
     */
    public static Uri getMediaUri(Context context, File file) {
        // Stays null, and is returned as null, when the file has no media store row and does not
        // exist on disk.
        Uri fileUri = null;
        String filePath = file.getAbsolutePath();

        // Matches the row whose DATA column exactly equals the absolute path, and fetches only its
        // _ID column.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {

            // For example, an _ID of 42 yields the external images content URI with /42 appended.
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            fileUri = Uri
                    .withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
                            + id);
        } else {

            // With no matching row, an existing file gets a new row holding only its path. The
            // insert returns the URI of that new row.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                fileUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }
            // The cursor is closed on both branches. In the found branch it was already closed
            // before the URI was built.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileUri;
    }

    public ShareDialog() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShareDialog.
     */
    public static ShareDialog newInstance(List<String> imagePaths, int tutorialType, int rowCount, int spanCount) {
        Bundle args = new Bundle();
        ShareDialog fragment = new ShareDialog();
        // The values go into the arguments, so a fragment the system recreates has them too.
        args.putInt("tutorial_type", tutorialType);
        // Copied into an ArrayList because the bundle stores string lists only as ArrayList.
        args.putStringArrayList("image_paths", new ArrayList<>(imagePaths));
        // rowCount is stored under the extra_count key and read back under that same key.
        args.putInt("extra_count", rowCount);
        args.putInt("span_count", spanCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    private int tutorialType;
    private List<String> imagePaths;
    private int rowCount;
    /**
     * Number of grid columns. The argument value survives only when tutorialType is neither 0 nor
     * 1.
     */
    private int spanCount = 0;
    private GridImageAdapter platformAdapter;
    private RecyclerView recyclerView;
    /**
     * Index of the chosen image. Item taps and the share button both set it.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read here with no null check, so the fragment must be created through
        // newInstance.
        tutorialType = getArguments().getInt("tutorial_type");
        imagePaths = getArguments().getStringArrayList("image_paths");
        rowCount = getArguments().getInt("extra_count");
        spanCount = getArguments().getInt("span_count");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial_dialog, container, false);

        TextView sharePlatformDes = (TextView) view.findViewById(R.id.share_platform);
        TextView shareTutorial = (TextView) view.findViewById(R.id.share_tutorial);
        TextView shareBtn = (TextView) view.findViewById(R.id.share);
        ImageView tutorialImg = (ImageView) view.findViewById(R.id.tutorial_img);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        platformAdapter = new GridImageAdapter(getContext());

        // Types 0 and 1 force 4 and 3 columns. Type 2 keeps the span count passed in the
        // arguments.
        if (tutorialType == 0) {
            spanCount = 4;
        } else if (tutorialType == 1) {
            spanCount = 3;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount, 2, false);
        recyclerView.addItemDecoration(decoration);

        // Each cell gets an equal share of 240 dp converted to pixels. With 3 columns that is 80
        // dp per image.
        int width = DimenUtil.dpToPx(getContext(), 240.0F) / spanCount;

        platformAdapter.setImageSize(width);
        recyclerView.setAdapter(platformAdapter);

        platformAdapter.setItemListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only mode 2 reacts to taps, and the adapter's mode is set to tutorialType below,
                // so tapping shares only for type 2. The selection moves to the tapped item and
                // the grid is redrawn before sharing.
                if (platformAdapter.getMode() == 2) {
                    selectedIndex = position;
                    platformAdapter.setSelectedPosition(position);
                    platformAdapter.notifyDataSetChanged();
                    // Inside this branch the mode is 2, so the middle package name is the one
                    // chosen.
                    String packageName = platformAdapter.getMode() == 1
                            ? "com.sina.weibo"
                            : platformAdapter.getMode() == 2
                            ? "com.instagram.android"
                            : "com.tencent.mm";
                    shareImage(imagePaths.get(selectedIndex), packageName);
                }
            }
        });

        // Types 0 and 1 show the same tutorial text. Type 2 shows its own text and hides the share
        // button, which leaves item taps as the way to share.
        if (tutorialType == 0) {
            shareTutorial.setText(getString(R.string.cn_tutorial));
        } else if (tutorialType == 1) {
            shareTutorial.setText(getString(R.string.cn_tutorial));
        } else if (tutorialType == 2) {
            shareTutorial.setText(getString(R.string.instragram_tutorial));
            shareBtn.setVisibility(View.GONE);
        }

        platformAdapter.setShowIndex(true);
        platformAdapter.setMode(tutorialType);
        // Type 2 starts with the last image selected and shows a selection mark. The other types
        // start at index 0 with no mark.
        platformAdapter.setSelectedPosition(tutorialType == 2 ? imagePaths.size() - 1 : 0);
        platformAdapter.setShowSelectMark(tutorialType == 2);
        // Paths are set after the other adapter settings, and a single notify then redraws the
        // grid with all of them.
        platformAdapter.setPaths(imagePaths);
        platformAdapter.notifyDataSetChanged();

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default target component, kept when tutorialType is outside 0 to 2.
                String className = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                String packageName = "com.tencent.mm";
                if (tutorialType == 0) {
                    selectedIndex = 0;
                    packageName = "com.tencent.mm";
                    className = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                } else if (tutorialType == 1) {
                    selectedIndex = 0;
                    packageName = "com.sina.weibo";
                    className = "com.sina.weibo.composerinde.ComposerDispatchActivity";
                } else if (tutorialType == 2) {
                    selectedIndex = imagePaths.size() - 1;
                    packageName = "com.instagram.android";
                    // An empty class name makes shareImages address the whole package rather than
                    // a single activity.
                    className = "";
                }

                // shareImages receives the whole list, so every image goes out in one intent.
                shareImages(imagePaths, packageName, className);
            }
        });

        return view;
    }

    private void shareImages(List<String> paths, String packageName, String className) {
        String filePath;

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (int i = 0; i < paths.size(); i++) {
            filePath = paths.get(i);
            File imgFile = new File(filePath);
            Uri imgUri;
            // From API 19 each file is resolved through getMediaUri, which may add a media store
            // row. Older versions use a file URI. A null result is added to the list as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imgUri = getMediaUri(getContext(), imgFile);
            } else {
                imgUri = Uri.fromFile(imgFile);
            }
            imageUris.add(imgUri);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // With a class name the intent targets that exact activity. With an empty one, only the
        // package limits which activity can handle it.
        if (className.equals("")) {
            shareIntent.setPackage(packageName);
        } else {
            shareIntent.setComponent(new ComponentName(packageName, className));
        }
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If the target app or activity is missing, the error is logged and a toast is shown
        // instead of the exception escaping.
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("TutorialDialogFragment", "找不到该软件");
            Toast.makeText(getContext(), R.string.msg_not_fount_application, Toast.LENGTH_SHORT).show();
        }

    }

    private void shareImage(String filePath, String packageName) {
        File imgFile = new File(filePath);
        Uri imgUri;
        // This single-image path uses FileProvider from API 24, whereas shareImages uses media
        // store URIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(getContext(), "com.lordavia.ninecutgridsmaker.provider", imgFile);
        } else {
            imgUri = Uri.fromFile(imgFile);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage(packageName);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser offers only activities in the given package, started with request code
            // 120. A missing app is only logged here, with no toast.
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share)), 120);
        } catch (ActivityNotFoundException ex) {
            Log.e("TutorialDialogFragment", "找不到该软件");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Back cancels the dialog but touches outside do not. The window wraps its content and
            // is centered.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
