/*
 * Shows a swipeable preview of image paths, with a position counter and a share action. onCreate
 * takes the image_list extra, or a single intent_img_path when the list is absent, drops a
 * trailing blank entry and opens the pager at flag_position. The counter shows the current page
 * plus one over the list size and is updated on every page change. Sharing sends the current
 * page's file through a chooser.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.ui.adapter.PreviewPagerAdapter;
import com.lordavia.longfigurecollage.ui.view.CustomDialog;
import com.lordavia.longfigurecollage.ui.view.DepthPageTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicPreviewActivity extends BaseActivity {

    private TextView nameView;
    private ViewPager viewPager;
    /**
     * Starting page from flag_position, defaulting to 0; ViewPager clamps it to the adapter's
     * range.
     */
    private int currentPosition;
    private List<String> imagePaths;
    private PreviewPagerAdapter pagerAdapter;

    private int pictureId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);

        nameView = (TextView) findViewById(R.id.img_name);

        Intent intent = getIntent();
        String imgPath = intent.getStringExtra("intent_img_path");
        pictureId = intent.getIntExtra(BaseColumns._ID, -1);
        currentPosition = intent.getIntExtra("flag_position", 0);
        imagePaths = getIntent().getStringArrayListExtra("image_list");

        if (imagePaths == null) {
			imagePaths = new ArrayList<>();
            // imgPath may be null here, in which case the trailing-entry check below empties the
            // list.
            imagePaths.add(imgPath);
        }

        // Drops one trailing null or empty path.
        if (!imagePaths.isEmpty() && (imagePaths.get(imagePaths.size() - 1) == null || imagePaths.get(imagePaths.size() - 1).equals("")))
            imagePaths.remove(imagePaths.size() - 1);

        setupViewPager();
        // For example, the third of five images reads 3/5.
        nameView.setText(viewPager.getCurrentItem()+1 +"/" + imagePaths.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageSelected(int position) {
                nameView.setText(viewPager.getCurrentItem()+1 +"/" + imagePaths.size());
            }
            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    private void setupViewPager(){
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PreviewPagerAdapter(PicPreviewActivity.this, imagePaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // true draws pages from last to first instead of first to last.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    private void showDeleteDialog(){
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(getString(R.string.delete));

        dialog.setMessage(getString(R.string.dialog_text_delete));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Handles the share, delete and back buttons by view id.
     */
    public void click(View v){
        switch (v.getId()) {
            case R.id.share:
                // An empty list has no picture to share.
                if (imagePaths.isEmpty()) {
                    break;
                }
                File file = new File(imagePaths.get(viewPager.getCurrentItem()));
                Uri uri;
                // From Android N on, a FileProvider content URI is shared, because passing a file
                // URI to another app throws there; the authority must match a provider declared in
                // the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, "com.lordavia.ninecutgridsmaker.provider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
