/*
 * Hosts the two editing modes of the grid maker and saves their result as numbered tiles. onCreate
 * reads the image list and the intent_operation extra. It then shows either NineCutFragment, with
 * the first image loaded through Glide, or PuzzleFragment, fed with pieces decoded on a background
 * task. The finish button collects tiles from whichever fragment is visible into the shared
 * bitmaps list, and saveResult moves that list into a background save that writes PNGs, registers
 * them with the gallery and stores a GridRecord before switching to GridShareFragment. onDestroy
 * then recycles whatever remains in bitmaps and detaches the piece drawables.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.config.Constants;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.util.BitmapUtils;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.lordavia.longfigurecollage.util.TaskUtils;
import com.lordavia.longfigurecollage.ui.dialogs.GridShareFragment;
import com.lordavia.longfigurecollage.ui.dialogs.MoreMenuDialogFragment;
import com.lordavia.longfigurecollage.ui.dialogs.NineCutFragment;
import com.lordavia.longfigurecollage.ui.dialogs.PuzzleFragment;
import com.lordavia.longfigurecollage.ui.view.CustomDialog;
import com.xiaopo.flying.puzzle.PieceEntry;
import com.xiaopo.flying.puzzle.TextPiece;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GridMakeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GridMakeActivity";

    /**
     * Reassigned on each finish click to the tiles produced by the visible fragment.
     */
    private List<Bitmap> bitmaps;

    /**
     * Both editing fragments are created in onCreate, but only the one chosen by intent_operation
     * is added; isVisible on each decides where finish clicks and addPiece go.
     */
    public NineCutFragment nineCutFragment;
    public PuzzleFragment cutNineFragment;
    /**
     * Last fragment passed to switchFragment, hidden or removed when the next one is shown.
     */
    private Fragment currentFragment;
    public GridShareFragment resultFragment;

    private TextView titleView;
    private List<String> imagePaths;
    private ImageView finishView, moreView;
    /**
     * Filled by loadPieces once the background decode has finished, and handed to the puzzle
     * fragment. Its drawables are detached in releaseResources.
     */
    List<PieceEntry> pieces = new ArrayList<>();

    static {
        // Runs once, when the class is first initialized; if the native library cannot be found,
        // loading the class throws UnsatisfiedLinkError.
        System.loadLibrary("NativeImageProcessor");
    }
    /**
     * Index 0 holds -1 instead of a drawable id, so the shape drawables occupy indices 1 onward.
     */
    public static int[] cutDrawableIds = {
            -1,
            R.drawable.cut_apple,
            R.drawable.cut_bear,
            R.drawable.cut_cat,
            R.drawable.cut_cat_2,
            R.drawable.cut_circle,
            R.drawable.cut_circle2,
            R.drawable.cut_clover,
            R.drawable.cut_dog,
            R.drawable.cut_flower,
            R.drawable.cut_flower2,
            R.drawable.cut_foot,
            R.drawable.cut_heart,
            R.drawable.cut_mice,
            R.drawable.cut_qq,
            R.drawable.cut_rabbit,
            R.drawable.cut_shit,
            R.drawable.cut_star,
            R.drawable.cut_rotating,
            R.drawable.cut_arrow,
            R.drawable.cut_diamond,
            R.drawable.cut_9round,
            R.drawable.cut_fork,
            R.drawable.cut_bell,
            R.drawable.cut_4heart,
            R.drawable.cut_4round,
            R.drawable.cut_party_times,
            R.drawable.cut_paint,
            R.drawable.cut_i_love_u,
            R.drawable.cut_3heart,
            R.drawable.cut_bowknot,
            R.drawable.cut_super,
            R.drawable.cut_puzzle
    };
	/**
	 * Same layout as cutDrawableIds: index 0 is -1, and template0 sits at index 1.
	 */
	public static int[] templateDrawableIds = {
			-1,
            R.drawable.template0,
            R.drawable.template1,
            R.drawable.template2,
            R.drawable.template3,
            R.drawable.template4,
            R.drawable.template5,
            R.drawable.template6,
            R.drawable.template7,
            R.drawable.template8,
            R.drawable.template9,
            R.drawable.template10,
            R.drawable.template11,
            R.drawable.template12,
            R.drawable.template13,
            R.drawable.template14,
            R.drawable.template15,
            R.drawable.template16,
            R.drawable.template17,
            R.drawable.template18,
            R.drawable.template19
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_make);

        // The two literals differ, so this branch runs on every creation and stores
        // remove_watermark as false.
        if(!"google_play_free".equals("google_play_pro"))
            getSharedPreferences("preference_data", MODE_PRIVATE).edit().putBoolean("remove_watermark", false).apply();

        finishView = (ImageView) findViewById(R.id.iv_finish);
        moreView = (ImageView) findViewById(R.id.iv_more);
        // Free builds on the Google Play channel get no more-menu button.
        if (ChannelManager.getInstance().isFree() && ChannelManager.getInstance().isGooglePlay()){
            moreView.setVisibility(View.GONE);
        }
        // Later steps index this list, so the caller must pass a non-empty image_list;
        // MainActivity fills it from the photo picker.
        imagePaths = getIntent().getStringArrayListExtra("image_list");
        titleView = (TextView) findViewById(R.id.title);
		bitmaps = new ArrayList<>();

		nineCutFragment = NineCutFragment.newInstance();

        cutNineFragment = PuzzleFragment.newInstance(this, imagePaths);

        // Operation 0 cuts one image into a grid, and any other value builds a puzzle from all
        // selected images; MainActivity sends 0 for nine-cut and 1 for cut-nine.
        if (getIntent().getIntExtra("intent_operation", 0) == 0){
            titleView.setText(getString(R.string.main_menu_nine_cut));
            showFragment(nineCutFragment);
            // Only the first path is used in this mode.
            loadImage(imagePaths.get(0));
        } else {
            titleView.setText(getString(R.string.main_menu_cut_nine));
            showFragment(cutNineFragment);
            loadPieces();
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_finish).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);

	}


    /**
     * Loads the image scaled to fit within 1080 by 1920 and hands the bitmap, with its path, to
     * the nine-cut fragment; Glide delivers it on the main thread, possibly after onCreate has
     * returned.
     */
    private void loadImage(final String path){
        Log.d(TAG, "Max memory is " + (Runtime.getRuntime().maxMemory()/1024/1024f)+"MB");

        // size[0] and size[1] are used as the target width and height for Glide.
        int[] size = FileUtils.computeScaledSize(this,path, 1080, 1920);
        Glide.with(this)
            .load("file://" + path)
            .asBitmap()
            .override(size[0], size[1])
            .dontAnimate()
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    nineCutFragment.setPicture(resource, path);
                }
            });

    }

    /**
     * Decodes every path at screen size off the main thread into a task-local list, so pieces
     * itself is only touched on the main thread, in onPostExecute.
     */
    private void loadPieces() {
        TaskUtils.executeTask(new AsyncTask<Object, Object, Object>() {
            private final List<PieceEntry> decoded = new ArrayList<>();

            @Override
            protected Object doInBackground(Object... params) {
                String imgPath;
                Bitmap bitmap;
                for (int i = 0; i < imagePaths.size(); i++) {
                    imgPath = imagePaths.get(i);
                    bitmap = BitmapUtils.decodeSampledBitmap(imgPath, Constants.screenWidth, Constants.screenHeight);
                    // Paths that fail to decode are skipped, so pieces can be shorter than
                    // imagePaths.
                    if(bitmap != null)
                    decoded.add(new PieceEntry(imgPath, new BitmapDrawable(getResources(), bitmap)));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // The fragment receives the activity's own list, which releaseResources later
                // clears.
                pieces.addAll(decoded);
                cutNineFragment.setPieceList(pieces);
            }
        });
    }

	/**
	 * Called from onDestroy. It recycles the tiles that no save has taken and detaches the piece
	 * drawables so the views no longer hold them.
	 */
	private void releaseResources(){
        Log.i(TAG, "release source");

        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }bitmaps.clear();


        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).getDrawable().setCallback(null);
        }pieces.clear();

        // Only a hint to the VM; it does not force a collection.
        System.gc();
    }

    private void showMoreMenu() {
        MoreMenuDialogFragment moreMenuDialogFragment = new MoreMenuDialogFragment();
        moreMenuDialogFragment.show(getSupportFragmentManager(), "MoreMenuFragmentDialog");
    }

    /**
     * Asks before leaving: OK finishes the activity, while Cancel or a tap outside only closes the
     * dialog.
     */
    private void showExitDialog(){
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(android.R.string.dialog_alert_title);

        dialog.setMessage(getString(R.string.dialog_msg_exit_current));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

	/**
	 * Example for 3 by 3: the collected tiles are reversed, and tile i is written as 9_(i+1).png,
	 * so the last collected tile becomes 9_1.png; reversing the saved paths afterwards restores
	 * collection order for the record and the share screen.
	 */
	public void saveResult(final Context context, final int row, final int column){
		Collections.reverse(bitmaps);
		// Timestamp stored in the GridRecord, formatted with the US locale so the digits do not
		// depend on the device language.
		final String date = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.US).format(new Date());
		// For example, a 3 by 4 save goes into a folder named NineCut(3x4) followed by the value
		// of nextFolderNumber.
		final String dirName = "NineCut(" + row + "x" + column + ")" + nextFolderNumber();
		final File dir = FileUtils.getOrCreateSubDir(FileUtils.getExternalAppDir(), dirName);
		// Tile-count prefix, for example 12_ for 3 by 4.
		final String prefix = String.valueOf(row*column) + "_";

		// The save owns the tiles from here on, so releaseResources cannot recycle or clear them
		// while they are written.
		final List<Bitmap> tiles = bitmaps;
		bitmaps = new ArrayList<>();

		// Shown in onPreExecute and dismissed in onSaved, unless the screen is gone by then.
		final ProgressDialog progressDialog = createProgressDialog(getString(R.string.saving));
		TaskUtils.executeTask(new AsyncTask(){
			@Override
			protected List<String> doInBackground(Object... params) {
                List<String> savePaths = new ArrayList<>();
                for (int i = 0; i < tiles.size(); i++) {
                    String name = prefix + (i + 1) + ".png";
                    File file = new File(dir, name);
                    Bitmap bitmap = tiles.get(i);
                    // Each tile is written and then added to the gallery with its own size before
                    // its path is recorded.
                    FileUtils.saveBitmap(bitmap, file.getPath());
                    FileUtils.addImageToGallery(context, file.getPath(), bitmap.getWidth(), bitmap.getHeight());
                    savePaths.add(file.getPath());
                }

                Collections.reverse(savePaths);
                // The record keeps the first source path alongside the tile paths.
                GridRecord picInfo = new GridRecord(date, row, column, imagePaths.get(0), savePaths);
                // Stored on the background thread after all files are written.
                GridDao.getInstance(context).save(picInfo);
                return savePaths;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected void onPostExecute(Object paths) {
				super.onPostExecute(paths);
				onSaved((List<String >) paths);
			}

			void onSaved(List<String> paths) {
				// A screen closed while saving keeps the saved tiles and is left alone.
				if (getSupportFragmentManager().isDestroyed()) {
					return;
				}
				progressDialog.dismiss();
				Toast.makeText(context, R.string.save_successful, Toast.LENGTH_SHORT).show();
				// The share screen replaces the editor, which is removed rather than hidden.
				resultFragment = GridShareFragment.newInstance(paths, row, column);
                switchFragment(resultFragment, true);
                titleView.setText(R.string.share);
                // Editing actions are hidden once the result is shown.
                moreView.setVisibility(View.GONE);
                finishView.setVisibility(View.GONE);

			}
		});
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_finish:
                // Defaults used when neither fragment is visible, in which case bitmaps is not
                // reassigned.
                int row = 3, column = 3;
                if (nineCutFragment.isVisible()) {
                    bitmaps = nineCutFragment.collectCroppedPieces();
                    row = nineCutFragment.rowCount;
					column = nineCutFragment.columnCount;
                } else if (cutNineFragment.isVisible()) {
                    bitmaps = cutNineFragment.getPieceBitmaps();
                    row = cutNineFragment.rowCount;
                    column = cutNineFragment.columnCount;
                }
                                // Nothing is saved when no tiles were produced.
                                if (!bitmaps.isEmpty())
				saveResult(this, row, column);
                break;
            case R.id.iv_more:
                showMoreMenu();
                break;
        }
    }

    /**
     * Adds or shows the fragment while only hiding the previous one, so the previous one keeps its
     * state.
     */
    public void showFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    /**
     * Makes the given fragment the current one. With destroy set, the previous fragment is
     * removed; otherwise it is only hidden so its state survives. A save that finishes while the
     * screen is stopped still switches, so the commits allow state loss.
     */
    public void switchFragment(Fragment fragment, boolean destroy) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // A fragment not yet added is added to main_container; one that is already added is just
        // shown again.
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                if (destroy) trans.remove(currentFragment);
                else trans.hide(currentFragment);
            }
            trans.add(R.id.main_container, fragment);
            trans.commitAllowingStateLoss();
        } else {
            if (destroy && currentFragment != null) {
                trans.remove(currentFragment).show(fragment).commitAllowingStateLoss();
            } else {
                trans.hide(currentFragment).show(fragment).commitAllowingStateLoss();
            }
        }
        currentFragment = fragment;
    }

    /**
     * Routes a text piece to whichever editor is visible: the puzzle fragment replaces its text,
     * and the nine-cut fragment adds one; with neither visible, the piece is dropped.
     */
    public void addPiece(TextPiece piece) {
        if (cutNineFragment.isVisible()){
            cutNineFragment.replaceTextInfo(piece);
        } else if (nineCutFragment.isVisible()) {
            nineCutFragment.addTextPiece(piece);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 103 is the photo picker result; here the first selected photo, scaled to
        // screen size, replaces a puzzle piece.
        if (103 == requestCode && resultCode == RESULT_OK && data != null) {
            List<String > photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null){
                final String photoPath = photos.get(0);
                int[] size = FileUtils.computeScaledSize(this, photoPath, Constants.screenWidth, Constants.screenHeight);
                Glide.with(this).load("file://" + photoPath).asBitmap().override(size[0], size[1]).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        cutNineFragment.replacePiece(new PieceEntry(photoPath, new BitmapDrawable(getResources(), resource)));
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first, then the tiles and pieces left with the activity are released.
        super.onDestroy();
        releaseResources();
    }
}
