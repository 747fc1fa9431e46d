package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the photo-picker library's picker screen (views built in code). Lists the images
 * under the public Pictures and DCIM folders, newest first; a tap ticks or unticks a photo (up to
 * MAX_COUNT; with a count of 1 the tick moves). "Done" (id android.R.id.button1) returns the
 * ticked paths, in tick order, as "SELECTED_PHOTOS" with RESULT_OK, or RESULT_CANCELED when none
 * is ticked. The grid has id android.R.id.list.
 */
public class PhotoPickerActivity extends Activity {
    private final List<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean showGif;
    private TextView countLabel;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9));
        showGif = getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false);
        List<File> files = new ArrayList<>();
        // Only the public Pictures and DCIM folders are scanned here, and sorted by file time. The
        // library instead lists images from MediaStore, so photos stored elsewhere appear only in
        // the library's picker.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            photos.add(file.getAbsolutePath());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        countLabel = new TextView(this);
        countLabel.setPadding(24, 0, 24, 0);
        bar.addView(countLabel, new LinearLayout.LayoutParams(0, -2, 1));
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                }
                finish();
            }
        });
        bar.addView(done);
        root.addView(bar);

        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(PhotoPickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(-1, cellSize));
                    ImageView image = new ImageView(PhotoPickerActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, -1, -1);
                    CheckBox check = new CheckBox(PhotoPickerActivity.this);
                    check.setClickable(false);
                    check.setFocusable(false);
                    cell.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
                }
                String path = photos.get(position);
                Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photos.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        updateCount();
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (selected.size() < maxCount) {
                selected.add(path);
            } else if (maxCount == 1) {
                selected.set(0, path);
            }
        }
        updateCount();
        adapter.notifyDataSetChanged();
    }

    private void updateCount() {
        countLabel.setText(selected.size() + "/" + maxCount);
    }

    private void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".bmp") || (showGif && name.endsWith(".gif"))) {
                out.add(file);
            }
        }
    }
}
