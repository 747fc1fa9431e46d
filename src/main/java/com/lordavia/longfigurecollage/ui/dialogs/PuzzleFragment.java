/*
 * Runs a photo-grid editor inside a PuzzleView: the user fills rows × columns cells with pictures,
 * then edits each cell by replacing, rotating, flipping, zooming, adding text or applying a colour
 * filter, and can lay a shape or sticker image over the whole grid. One thumbnail RecyclerView and
 * one adapter serve every bottom tab, and the selection listener tells tabs apart by the type of
 * the picked item: BitmapHolder for filters, Integer for shape or sticker resources, GridModel for
 * grid sizes. pieceList, textList and selectedIndex mirror the view's cells and are updated by the
 * piece callbacks, which are the source of selectedIndex for every later edit. onCreateView must
 * run before setPieceList, replacePiece or getPieceBitmaps, because it creates the lists, the
 * views and the handler they use. getPieceBitmaps exports one cropped bitmap per cell, with text,
 * the shape or sticker tile, and a watermark on the last cell unless a preference turns it off.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.config.Constants;
import com.lordavia.longfigurecollage.model.BitmapHolder;
import com.lordavia.longfigurecollage.model.GridModel;
import com.lordavia.longfigurecollage.ui.adapter.OnItemSelectedListener;
import com.lordavia.longfigurecollage.ui.adapter.ThumbnailAdapter;
import com.lordavia.longfigurecollage.ui.activitys.GridMakeActivity;
import com.lordavia.longfigurecollage.ui.view.GridPuzzleLayout;
import com.lordavia.longfigurecollage.ui.view.OneCellPuzzleLayout;
import com.lordavia.longfigurecollage.ui.view.TwoByTwoPuzzleLayout;
import com.lordavia.longfigurecollage.util.DimenUtil;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.lordavia.longfigurecollage.util.ImageCache;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格Fragment
 */
public class PuzzleFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Posts to the main thread's looper, because it is created in onCreateView; it carries the
     * delayed help-tip dismissal and the thumbnail refresh that follows a Glide load.
     */
    private FragmentHandler handler;

    private GridMakeActivity activity;
    private ImageView cutShapeView;
    private ImageView filterButton;
    private FrameLayout thumbListLayout;
    private RadioGroup bottomMenu;
    private LinearLayout picEditLayout;
    private RadioButton pasterRadio;
    private RadioButton shapeRadio;
    private RadioButton gridRadio;
    private RadioButton editRadio;
    private ImageView closeButton;
    private RecyclerView thumbnails;
    private PuzzleView puzzleView;
    private TextView helpText;
    private NativeAd nativeAd;
    private BannerAd bannerAd;

    /**
     * Set in onPieceSelected and used by the filter list when no piece is currently handled, so a
     * filter still reaches the cell the user touched last.
     */
    private com.xiaopo.flying.puzzle.PuzzlePiece lastPiece; // 最后一个Piece

    /**
     * Positions in the thumbnail lists, restored when a tab is reopened; for shapeIndex and
     * pasterIndex, 0 means no overlay, and getPieceBitmaps decodes a resource only when one of
     * them is non-zero.
     */
    private int filterIndex, shapeIndex, pasterIndex, gridIndex;

    /**
     * Kept in the same order as the view's cells: swaps, resets and filter results are written
     * back here at the same position.
     */
    private List<com.xiaopo.flying.puzzle.PieceEntry> pieceList;
    /**
     * One TextPiece per cell, built in onCreateView for the starting 3 × 3 grid and indexed by
     * selectedIndex in replaceTextInfo.
     */
    private List<com.xiaopo.flying.puzzle.TextPiece> textList;
    private List<GridModel> gridItems;
    private List<Filter> filters; // 滤镜列表
    /**
     * Filter previews for the selected piece, refilled by rebuildThumbs and recycled in
     * releaseResources.
     */
    private List<BitmapHolder> thumbItems;
    private List<Integer> shapeIds; // 形状列表
    private List<Integer> pasterIds; // 贴纸列表
    private ThumbnailAdapter thumbAdapter;
    /**
     * Public, and read by setPieceList and getPieceBitmaps to decide how many cells must exist;
     * the grid list changes both values together.
     */
    public int rowCount = 3; // 默认开始是3行3列
    public int columnCount = 3;

    /**
     * Cell position from the last piece selection or empty-cell click; every write to pieceList or
     * textList made on the user's behalf goes to this index.
     */
    private int selectedIndex; // 选中的Piece位置索引


    /**
     * 获取单独一张处理好的图片
     */
    private Bitmap overlayPieceTile(Bitmap pieceSrc, Bitmap shapeSrc, int index) {

        // Turns the cell index into a row (x) and a column (y). On a 3 × 3 grid, index 5 gives x =
        // 5 / 3 = 1 and y = 5 % 3 = 2, so the tile is taken from the second row, third column of
        // the shape image.
        int x = index / this.columnCount;
        int y = index % this.rowCount;

        // The shape image is split evenly into the grid; with a 900 × 600 image on 3 × 3, each
        // tile is 300 × 200 and integer division drops any leftover pixels.
        int tileWidth = shapeSrc.getWidth() / this.columnCount;
        int tileHeight = shapeSrc.getHeight() / this.rowCount;
        Bitmap srcTile = Bitmap.createBitmap(shapeSrc, y * tileWidth, x * tileHeight, tileWidth, tileHeight);
        // The tile is stretched to the piece's own size, so one tile always covers the whole
        // exported cell whatever the crop size.
        srcTile = Bitmap.createScaledBitmap(srcTile, pieceSrc.getWidth(), pieceSrc.getHeight(), true);

        // The tile is drawn over the photo with normal alpha blending, so only its non-transparent
        // pixels hide the picture; the result is an RGB_565 bitmap without alpha.
        Bitmap overlay = Bitmap.createBitmap(pieceSrc.getWidth(), pieceSrc.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(pieceSrc, 0, 0, paint);
        canvas.drawBitmap(srcTile, 0, 0, paint);

        return overlay;
    }

    /**
     * crop the Piece's image
     */
    private Bitmap cropPieceBitmap(com.xiaopo.flying.puzzle.PuzzlePiece piece) {
        // Rebuilds the part of the image that is visible in the cell, in the drawable's own pixel
        // units: the drawable is rendered at its intrinsic size, then the cell area is mapped back
        // through the piece's scale and cut out.
        Drawable imageDrawable = piece.getShownDrawable();
        float pieceScale = piece.getScale();
        Rect drawBounds = piece.getShownBounds();
        RectF drawRect = piece.getMappedBound();
        com.xiaopo.flying.puzzle.Area pieceArea = piece.getArea();

        // Sized to the drawable's intrinsic width and height, not the screen size, so the export
        // keeps the source resolution.
        Bitmap bitmap = Bitmap.createBitmap(imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Drawn with its shown bounds so the same offset as on screen applies before the crop.
        imageDrawable.setBounds(drawBounds);
        imageDrawable.draw(canvas);

        // Margins between the mapped image bounds and the cell area, in screen pixels; for
        // example, an area left of 100 and an image left of 40 give px = 60, the part of the image
        // hidden left of the cell.
        float px = pieceArea.left() - drawRect.left;
        float py = pieceArea.top() - drawRect.top;
        float px2 = drawRect.right - pieceArea.right();
        float py2 = drawRect.bottom - pieceArea.bottom();
        // Dividing by the piece scale turns screen margins into intrinsic pixels: px = 60 at scale
        // 2 gives left = 30, and the right and bottom margins are subtracted from the intrinsic
        // size in the same way.
        float left = px * 1.0f / pieceScale;
        float top = py * 1.0f / pieceScale;
        float right = px2 * 1.0f / pieceScale;
        float bottom = py2 * 1.0f / pieceScale;

        RectF rectF = new RectF(left, top, imageDrawable.getIntrinsicWidth() - right,
                imageDrawable.getIntrinsicHeight() - bottom);
        Bitmap result = null;
        // If the computed rectangle does not fit the bitmap or is empty, createBitmap throws, the
        // error is logged and null is returned; getPieceBitmaps skips null results.
        try {
            result = Bitmap.createBitmap(bitmap, (int) rectF.left, (int) rectF.top, (int) rectF.width(),
                    (int) rectF.height());
        } catch (Exception e) {
            Log.e("NinePatchFragment", "error:" + e.getMessage());
        }
        return result;
    }

    public PuzzleFragment() {

    }


    /**
     * Only the activity reference is kept; the paths list is not stored. A fragment rebuilt by the
     * system takes its activity again in onCreateView.
     */
    public static PuzzleFragment newInstance(GridMakeActivity activity, List<String> paths) {
        Bundle bundle = new Bundle();
        PuzzleFragment fragment = new PuzzleFragment();
        fragment.activity = activity;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void rebuildThumbs(Bitmap srcBitmap) {
        // Drops the previous previews and the cache's contents before queuing new work, so the
        // list only ever holds previews of the current piece.
        thumbItems.clear();
        ImageCache.clearAll();

        // One holder per filter, all sharing the same small source bitmap, so the preview order
        // matches the filters list and a preview's position is its filter index.
        for (int i = 0; i < this.filters.size(); i++) {
            BitmapHolder satellite = new BitmapHolder();
            satellite.bitmap = srcBitmap;
            satellite.processor = filters.get(i);
            ImageCache.addPending(satellite);

        }
        // Whatever ImageCache hands back after processing becomes the adapter's data the next time
        // refreshThumbs runs.
        thumbItems.addAll(ImageCache.takeProcessed());
    }

    private void loadPieceImage(final String path) {
        // Previews are loaded as 50 dp squares, centre-cropped, so all filter thumbnails have one
        // size and processing stays cheap.
        int itemSize = DimenUtil.dpToPx(getContext(), 50.0f);
        Glide.with(getActivity())
                .load("file://" + path)
                .asBitmap()
                .override(itemSize, itemSize)  // 缩放
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A mutable RGB_565 copy is made so the filters work on a bitmap this
                        // fragment owns rather than on the one Glide delivered.
                        Bitmap copyBitmap = resource.copy(Bitmap.Config.RGB_565, true);
                        rebuildThumbs(copyBitmap);
                        // The thumbnails are refreshed only when the edit tab is active, by the
                        // handler on the main thread.
                        if (editRadio.isChecked()) {
                            Message message = new Message();
                            message.what = FragmentHandler.MSG_REFLASH_THUMBS;
                            handler.sendMessage(message);
                        }

                    }
                });
    }


    private Bitmap addWatermark(Bitmap src) {
        if (src == null) {
            return null;
        }
        // All sizes scale with the bitmap width: a 900 px wide cell gives fontHeight 225, margin
        // 75 and a text size of 45.
        int d = src.getWidth();
        int fontHeight = d / 4;
        float margin = fontHeight / 3f;
        TextPaint painter = new TextPaint();
        painter.setAntiAlias(true);
        painter.setTextAlign(Paint.Align.CENTER);
        float fontSize = fontHeight / 5.0f;
        painter.setTextSize(fontSize);
        painter.setColor(Color.parseColor("#aaffffff"));

        // Draws into the given bitmap itself and returns the same object, so the caller's bitmap
        // is changed in place.
        Canvas canvas = new Canvas(src);
        //画上圆形icon
        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_logo);
        float adx1, ady1, adx2, ady2;
        // The icon is a fontHeight square in the bottom-right corner, inset by margin from the
        // right and 20 px from the bottom; with width 900 it spans x 600 to 825.
        adx2 = src.getWidth() - margin;
        ady2 = src.getHeight() - 20f;
        adx1 = src.getWidth() - margin - fontHeight;
        ady1 = src.getHeight() - 20f - fontHeight;

        icon.setAlpha(150);
        // The icon is lifted by one text-line height so the app name can be drawn under it without
        // overlapping.
        float y = com.xiaopo.flying.puzzle.TextMetrics.measureHeight(painter);
        icon.setBounds((int) adx1, (int) (ady1 - y), (int) adx2, (int) (ady2 - y));
        icon.draw(canvas);
        String sizeText = getString(R.string.app_name);
        //画上文字
        canvas.drawText(sizeText, fontHeight / 2 + adx1, ady2, painter);
        return src;
    }

    /**
     * 刷新滤镜
     */
    private void refreshThumbs() {
        // Opens the filter panel with its close button visible; onPieceSelected treats that
        // visible close button as the sign that filter mode is active.
        showPieceEditPanel();
        thumbAdapter.setShowOverlay(false);
        thumbnails.scrollToPosition(filterIndex);
        thumbAdapter.setSelectedPosition(filterIndex);
        thumbAdapter.setBitmapItems(thumbItems);
        thumbAdapter.notifyDataSetChanged();
    }

    private void initThumbList() {
        // The list scrolls horizontally and has a fixed size, since only its items change when the
        // tab changes.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        thumbnails.setLayoutManager(layoutManager);
        thumbnails.setHasFixedSize(true);
        // 滤镜
        thumbAdapter = new ThumbnailAdapter(getActivity(), new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, Object item) {
                // Both the old and the new position are refreshed so that the selection highlight
                // moves without rebinding the whole list.
                int lastSelected = thumbAdapter.getSelectedPosition();
                thumbAdapter.setSelectedPosition(index);

                thumbAdapter.notifyItemChanged(lastSelected);
                thumbAdapter.notifyItemChanged(index);
                // Filter chosen: the full picture for the target piece is loaded again and
                // filtered off the UI path by FilteredPieceTarget, which replaces the handled
                // piece when the bitmap arrives.
                if (item instanceof BitmapHolder) {
                    filterIndex = index;
                    com.xiaopo.flying.puzzle.PuzzlePiece piece = puzzleView.getHandelPiece();
                    // When the selection frame has been hidden, the last touched piece is
                    // reselected so that puzzleView.replace has a target.
                    if (piece == null) {
                        // 如果已隐藏选择框，则默认取最后一次的
                        piece = lastPiece;
                        puzzleView.setPieceSelected(piece);
                    }
                    if (piece != null) {
                        BitmapHolder holder = (BitmapHolder) item;
                        // The filter index is stored on the piece so it can be restored when the
                        // piece is selected again (read back with getFilterIndex()). This only works
                        // while the order of the filters list stays the same.
                        pieceList.get(selectedIndex).setFilterIndex(filterIndex);
                        String path = piece.getPath();
                        if (path != null && !path.isEmpty()) {
                            // The reload is bounded by the screen size through FileUtils, so the
                            // filtered bitmap is not larger than needed on screen.
                            int[] size = FileUtils.computeScaledSize(getContext(), path, Constants.screenWidth, Constants.screenHeight);
                            Glide.with(getActivity())
                                    .load("file://" + piece.getPath())
                                    .asBitmap()
                                    .override(size[0], size[1])
                                    .into(new FilteredPieceTarget(path, holder.processor));
                        }
                    }
                } else if (item instanceof Integer) {
                    // Shapes and stickers are exclusive: picking a non-zero item in one tab resets
                    // the other's index to 0. For example, picking shape 3 sets shapeIndex 3 and
                    // pasterIndex 0, so only that shape is used on export.
                    int id = (Integer) item;
                    if (shapeRadio.isChecked()) {
                        shapeIndex = index;
                        if (index != 0) {
                            pasterIndex = 0;
                        }
                    } else if (pasterRadio.isChecked()) {
                        pasterIndex = index;
                        if (index != 0) {
                            shapeIndex = 0;
                        }
                    }
                    // Position 0 with both indices at 0 means no overlay, so the preview layer is
                    // cleared.
                    if (index == 0 && shapeIndex == 0 && pasterIndex == 0) {
                        cutShapeView.setBackgroundColor(Color.TRANSPARENT);
                    } else if (id != -1) {
                        cutShapeView.setBackgroundResource(id);
                    }
                } else if (item instanceof GridModel) {
                    // Grid chosen: rows and columns come from the model, and 1 × 1 and 2 × 2 get
                    // their own layouts while every other size uses the general grid layout.
                    gridIndex = index;
                    GridModel grid = (GridModel) item;
                    rowCount = grid.getRows();
                    columnCount = grid.getColumns();
                    if (rowCount == 1 && columnCount == 1) {
                        puzzleView.setPuzzleLayout(new OneCellPuzzleLayout(0));
                    } else if (rowCount == 2 && columnCount == 2) {
                        puzzleView.setPuzzleLayout(new TwoByTwoPuzzleLayout(0));
                    } else {
                        puzzleView.setPuzzleLayout(new GridPuzzleLayout(0));
                    }
                    // A new layout starts without content, so the stored entries and texts are
                    // pushed back into the view.
                    puzzleView.setPieceEntries(pieceList);
                    puzzleView.setTexts(textList);
                }
            }
        });
        thumbnails.setAdapter(thumbAdapter);
    }

    /**
     * Builds the filter list whose positions are the filter indices stored on pieces and shown as
     * previews. Position 0 is an empty Filter, the choice with no change; the order of the add
     * calls below fixes every index.
     */
    private void initFilters() {
        //1
        Filter unChangedFilter = new Filter();

        //2
        Filter starLitFilter = SampleFilters.getStarLitFilter();
        //3
        Filter blueMessFilter = SampleFilters.getBlueMessFilter();
        //4
        Filter aweStruckVibeFilter = SampleFilters.getAweStruckVibeFilter();
        //5
        Filter limeStutterFilter = SampleFilters.getLimeStutterFilter();
        //6
        Filter nightWhisperFilter = SampleFilters.getNightWhisperFilter();
        //7
        Filter toneFilter1 = new Filter();
        toneFilter1.addSubFilter(new ColorOverlaySubfilter(150, 0.45f, .1f, .9f));
        //8
        Filter toneFilter2 = new Filter();

        toneFilter2.addSubFilter(new ColorOverlaySubfilter(150, .1f, 0.05f, .9f));
        //9
        Filter toneFilter3 = new Filter();
        toneFilter3.addSubFilter(new ColorOverlaySubfilter(150, .1f, 0.4f, .1f));
        //10
        Filter toneFilter4 = new Filter();
        toneFilter4.addSubFilter(new ColorOverlaySubfilter(150, .65f, 0.4f, .0f));

        //11
        Filter toneFilter5 = new Filter();
        toneFilter5.addSubFilter(new ColorOverlaySubfilter(150, .75f, 0.00f, .5f));

        //12
        Filter toneFilter6 = new Filter();
        toneFilter6.addSubFilter(new ColorOverlaySubfilter(150, .12f, 0.3f, .7f));


        Filter greyscaleFilter = new Filter();
        greyscaleFilter.addSubFilter(new SaturationSubfilter(0.0f));

        filters.add(unChangedFilter);
        filters.add(starLitFilter);
        filters.add(blueMessFilter);
        filters.add(aweStruckVibeFilter);
        filters.add(limeStutterFilter);
        filters.add(nightWhisperFilter);
        filters.add(toneFilter1);
        filters.add(toneFilter2);
        filters.add(toneFilter3);
        filters.add(toneFilter4);
        filters.add(toneFilter5);
        filters.add(toneFilter6);
        filters.add(greyscaleFilter);

    }

    private void initGridAndShapes() {
        // 滤镜组
        initFilters();

        // gridIndex starts at 0, which is the 3 × 3 entry here, matching the default rowCount and
        // columnCount.
        gridItems.add(new GridModel(3, 3, "3x3"));
        gridItems.add(new GridModel(2, 2, "2x2"));
        gridItems.add(new GridModel(1, 1, "1x1"));

        // Position 0 of both id lists doubles as the no-overlay choice, because the listener and
        // getPieceBitmaps treat index 0 as none.
        for (int cutID : GridMakeActivity.cutDrawableIds) {
            shapeIds.add(cutID);
        }

        for (int templateId : GridMakeActivity.templateDrawableIds) {
            pasterIds.add(templateId);
        }
    }

    /**
     * 释放空间主要是内存
     */
    private void releaseResources() {
        // release space
        Log.i("NinePatchFragment", "release source");
        // Pending tip and refresh messages are removed so that they cannot run against a fragment
        // that is being destroyed.
        handler.removeCallbacksAndMessages(null);
        // Only preview bitmaps are recycled; the piece drawables themselves are not recycled, only
        // detached from their callbacks below.
        for (int i = 0; i < thumbItems.size(); i++) {
            BitmapHolder satellite = thumbItems.get(i);
            Bitmap b = satellite.bitmap;
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        thumbItems.clear();

        for (int i = 0; i < this.pieceList.size(); i++) {
            pieceList.get(i).getDrawable().setCallback(null);
        }

        // pasterIds and gridItems are not cleared here, only filters and shapeIds.
        filters.clear();
        shapeIds.clear();

        System.gc();
    }

    /**
     * Needs a handled piece, because the picked photo replaces the cell at selectedIndex.
     */
    private void openPhotoPicker() {
        com.xiaopo.flying.puzzle.PuzzlePiece piece = puzzleView.getHandelPiece();
        if (piece == null) {
            Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
        } else {
            // One photo, no camera, no preview; the picker is started on the host activity with
            // request code 103, so the result returns to the activity rather than to this
            // fragment.
            me.iwf.photopicker.PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(false)
                    .setPreviewEnabled(false)
                    .setShowGif(true)
                    .start(activity, 103);
        }
    }

    /**
     * 显示基本编辑面板
     */
    private void showEditPanel() {
        // The basic edit panel hides both the list and the close button, which also ends filter
        // mode as seen by onPieceSelected.
        picEditLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        thumbnails.setVisibility(View.GONE);
    }

    /**
     * 显示宫格列表面板
     */
    private void showShapePanel() {
        // Grid, shape and sticker tabs share this list-only layout; the close button is hidden
        // because it belongs to the filter panel.
        thumbnails.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        picEditLayout.setVisibility(View.GONE);
    }

    /**
     * 显示贴纸列表面板
     */
    private void showPasterPanel() {
        thumbnails.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        picEditLayout.setVisibility(View.GONE);
    }

    /**
     * 显示Piece的滤镜编辑面板
     */
    private void showPieceEditPanel() {
        // The only panel that shows the close button.
        thumbnails.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        picEditLayout.setVisibility(View.GONE);
    }

    private void resetPieceState() {
    }

    /**
     * 获取九宫格数据
     *
     * @return
     */
    public List<Bitmap> getPieceBitmaps() {
        // Returns an empty list if any of the first rows × columns cells is still a placeholder; a
        // toast at the top of the screen tells the user the grid is not finished.
        List<com.xiaopo.flying.puzzle.PuzzlePiece> pieces = puzzleView.getPieces();
        List<Bitmap> pieceBitmapList = new ArrayList<>();
        // Only the first rows × columns pieces are checked, but every piece the view returns is
        // exported in the loop below.
        int count = rowCount * columnCount;
        for (int i = 0; i < count; i++) {
            com.xiaopo.flying.puzzle.PuzzlePiece piece = pieces.get(i);
            if (piece.isPlaceholder()) {
                Toast toast = Toast.makeText(getContext(), R.string.msg_not_finish, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
                return pieceBitmapList;
            }
        }

        // The shape wins if both indices were ever non-zero, although the listener keeps only one
        // of them non-zero; nothing is decoded when both are 0.
        Bitmap shapeBitmap = null;
        if (shapeIndex != 0) {
            shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeIds.get(shapeIndex));
        } else if (pasterIndex != 0) {
            shapeBitmap = BitmapFactory.decodeResource(getResources(), pasterIds.get(pasterIndex));
        }

        // The loop index i, not the output position, picks the overlay tile, so a skipped null
        // crop does not shift later tiles; it does make the output list shorter.
        for (int i = 0; i < pieces.size(); i++) {
            com.xiaopo.flying.puzzle.PuzzlePiece pieceView = pieces.get(i);
            Bitmap pieceImage = cropPieceBitmap(pieceView);
            if (pieceImage != null) {
                Canvas drawCanvas = new Canvas(pieceImage);
                // The piece's text is drawn at its scale onto the crop before any overlay, so the
                // shape tile lies over the text too.
                pieceView.drawText(drawCanvas, pieceView.getScale(), pieceImage.getWidth(), pieceImage.getHeight(), 0f, 0f);
                if (shapeBitmap != null) {
                    // overlay the shape tile
                    pieceImage = overlayPieceTile(pieceImage, shapeBitmap, i);
                }
                pieceBitmapList.add(pieceImage);
            }
        }
        // The watermark is added unless the boolean remove_watermark in preference_data is true,
        // and only to the last bitmap of the list.
        SharedPreferences pref = getContext().getSharedPreferences("preference_data", Context.MODE_PRIVATE);
        if (pieceBitmapList.isEmpty() == false && pref.getBoolean("remove_watermark", false) == false) {
            Bitmap begin = pieceBitmapList.get(pieceBitmapList.size() - 1);
            begin = addWatermark(begin);
            pieceBitmapList.set(pieceBitmapList.size() - 1, begin);
        }
        return pieceBitmapList;
    }

    /**
     * 替换Piece，通过节点索引
     */
    public void replacePiece(com.xiaopo.flying.puzzle.PieceEntry piece) {
        // The list entry is updated only when selectedIndex is in range, but the view is told to
        // replace in every case; selectedIndex must come from the latest selection.
        if (pieceList.size() > selectedIndex) {
            pieceList.set(selectedIndex, piece);
        }
        puzzleView.replace(piece);
    }

    /**
     * 替换Piece的文字
     */
    public void replaceTextInfo(com.xiaopo.flying.puzzle.TextPiece info) {
        // textList.set has no range check, so selectedIndex must be below the size of textList,
        // nine entries as built for the starting grid.
        puzzleView.setHandleText(info);
        textList.set(selectedIndex, info); // 更新列表的文字
    }

    public void setPieceList(List<com.xiaopo.flying.puzzle.PieceEntry> pieces) {
        // The caller's list object is stored and padded in place, so the caller sees the added
        // placeholders.
        this.pieceList = pieces;
        // 补齐节点数
        if (pieceList.size() < rowCount * columnCount) {
            int supply = rowCount * columnCount - pieces.size();
            Drawable defaultDrawable = ContextCompat.getDrawable(getContext(), R.drawable.empty_add_pic_drawable);
            for (int i = 0; i < supply; i++) {
                pieceList.add(new com.xiaopo.flying.puzzle.PieceEntry("", defaultDrawable));
            }
        }
        // Requires onCreateView to have run, since puzzleView and the context are used here.
        puzzleView.setPieceEntries(pieceList);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        resetPieceState();
        // Each tab switch fires twice, for the radio being unchecked and for the one being
        // checked; only the checked call does work.
        switch (buttonView.getId()) {
            case R.id.btn_shape:
                if (isChecked) {
                    // The shape tab reuses the sticker panel layout, and both feed resource ids
                    // into the adapter, told apart only by which radio is checked.
                    showPasterPanel();
                    thumbnails.scrollToPosition(shapeIndex);
                    thumbAdapter.setShowOverlay(false);
                    thumbAdapter.setResIdItems(shapeIds);
                    thumbAdapter.setSelectedPosition(shapeIndex);
                    thumbAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.paster:
                if (isChecked) {
                    showPasterPanel();
                    thumbnails.scrollToPosition(pasterIndex);
                    thumbAdapter.setShowOverlay(false);
                    thumbAdapter.setResIdItems(pasterIds);
                    thumbAdapter.setSelectedPosition(pasterIndex);
                    thumbAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_grid:
                if (isChecked) {
                    // The grid tab turns on the adapter's overlay display and swaps its items to
                    // the grid models.
                    showShapePanel();
                    thumbAdapter.setSelectedPosition(gridIndex);
                    thumbAdapter.setShowOverlay(true);
                    thumbAdapter.setRatioItems(gridItems);
                    thumbAdapter.notifyDataSetChanged();
                    thumbnails.scrollToPosition(gridIndex);
                }
                break;
            case R.id.btn_edit:
                if (isChecked) {
                    showEditPanel();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except replace and close first needs a handled, non-placeholder piece;
        // otherwise a toast is shown and nothing else happens.
        switch (v.getId()) {
            case R.id.btn_reset:
                com.xiaopo.flying.puzzle.PuzzlePiece pieceView = puzzleView.getHandelPiece();
                if (pieceView == null || pieceView.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();

                } else {
                    // Reset puts a fresh placeholder at the selected position in both the list and
                    // the view, so the cell counts as unfinished again for getPieceBitmaps.
                    Drawable addDrawable = ContextCompat.getDrawable(getContext(), R.drawable.empty_add_pic_drawable);
                    com.xiaopo.flying.puzzle.PieceEntry np = new com.xiaopo.flying.puzzle.PieceEntry("", addDrawable);
                    pieceList.set(selectedIndex, np);
                    puzzleView.resetHandlePiece(np);
                }
                break;
            case R.id.btn_replace:
                openPhotoPicker();
                break;
            case R.id.btn_rotate:
                com.xiaopo.flying.puzzle.PuzzlePiece pv = puzzleView.getHandelPiece();
                if (pv == null || pv.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Rotation steps by a quarter turn per click.
                    puzzleView.rotate(90f);
                }
                break;
            case R.id.btn_flip_horizontal:
                com.xiaopo.flying.puzzle.PuzzlePiece pieceFH = puzzleView.getHandelPiece();
                if (pieceFH == null || pieceFH.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    puzzleView.flipHorizontally(); // 左右翻转
                }
                break;
            case R.id.btn_flip_vertical:
                com.xiaopo.flying.puzzle.PuzzlePiece pieceFV = puzzleView.getHandelPiece();
                if (pieceFV == null || pieceFV.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    puzzleView.flipVertically(); // 上下翻转
                }
                break;
            case R.id.btn_scale_big:  // 放大
                com.xiaopo.flying.puzzle.PuzzlePiece pieceBIG = puzzleView.getHandelPiece();
                if (pieceBIG == null || pieceBIG.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    puzzleView.zoomIn();
                }
                break;
            case R.id.btn_scale_small:
                com.xiaopo.flying.puzzle.PuzzlePiece pieceSMALL = puzzleView.getHandelPiece();
                if (pieceSMALL == null || pieceSMALL.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    puzzleView.zoomOut();
                }
                break;
            case R.id.btn_text:
                com.xiaopo.flying.puzzle.PuzzlePiece pieceTXT = puzzleView.getHandelPiece();
                if (pieceTXT == null || pieceTXT.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Defaults for a piece without text: empty string, black, size 32, both
                    // alignments 0.
                    String content = "";
                    int color = Color.BLACK;
                    float size = 32f;
                    int verticalPosition = 0;
                    int horizontalPosition = 0;
                    com.xiaopo.flying.puzzle.TextPiece info = pieceTXT.getTextPiece();
                    if (info != null) {
                        content = info.getText();
                        color = info.getColor();
                        size = info.getSize();
                        horizontalPosition = info.getAlign();
                        verticalPosition = info.getVerticalAlign();
                    }
                    // The dialog is a child fragment of this one.
                    TextDialog dialog = TextDialog.newInstance(content, color, size, horizontalPosition, verticalPosition);
                    dialog.show(this.getChildFragmentManager(), "TextFragmentDialog");
                }
                break;
            case R.id.btn_filter:
                com.xiaopo.flying.puzzle.PuzzlePiece pv2 = puzzleView.getHandelPiece();
                if (pv2 == null || pv2.isPlaceholder()) {
                    Toast.makeText(activity, R.string.toast_option_msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The filter button reloads previews for the handled piece; the panel opens
                    // later through the handler, and only when the edit tab is checked.
                    resetPieceState();
                    String path = pv2.getPath();
                    if (path != null && !path.isEmpty()) {
                        loadPieceImage(path);
                    }
                }
                break;
            case R.id.close:
                // Closing the filter panel returns to the edit panel and hides the close button.
                showEditPanel();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is read again here, so a fragment rebuilt by the system has it too.
        View view = inflater.inflate(R.layout.fragment_nine_patch, container, false);
        activity = (GridMakeActivity) getActivity();

        helpText = (TextView) view.findViewById(R.id.tv_help);
        puzzleView = (PuzzleView) view.findViewById(R.id.puzzleview);
        // The view starts on the general grid layout with lines that cannot be moved and a
        // transparent handle bar.
        puzzleView.setPuzzleLayout(new GridPuzzleLayout(0));
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(true);
        puzzleView.setLineColor(Color.WHITE);
        puzzleView.setLineSize(4);
        puzzleView.setNeedDrawOuterLine(true);
        puzzleView.setSelectedLineColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
        puzzleView.setHandleBarColor(Color.TRANSPARENT);
        puzzleView.setLineCanMove(false);

        view.findViewById(R.id.btn_reset).setOnClickListener(this);
        view.findViewById(R.id.btn_replace).setOnClickListener(this);
        view.findViewById(R.id.btn_rotate).setOnClickListener(this);
        view.findViewById(R.id.btn_flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.btn_flip_vertical).setOnClickListener(this);
        view.findViewById(R.id.btn_scale_big).setOnClickListener(this);
        view.findViewById(R.id.btn_scale_small).setOnClickListener(this);
        view.findViewById(R.id.btn_text).setOnClickListener(this);
        closeButton = (ImageView) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        cutShapeView = (ImageView) view.findViewById(R.id.cut_shape);
        thumbnails = (RecyclerView) view.findViewById(R.id.thumbnails);
        thumbListLayout = (FrameLayout) view.findViewById(R.id.thumb_list_layout);
        bottomMenu = (RadioGroup) view.findViewById(R.id.bottom_menu_layout);
        picEditLayout = (LinearLayout) view.findViewById(R.id.pic_edit_layout);
        editRadio = (RadioButton) view.findViewById(R.id.btn_edit);
        gridRadio = (RadioButton) view.findViewById(R.id.btn_grid);
        shapeRadio = (RadioButton) view.findViewById(R.id.btn_shape);
        pasterRadio = (RadioButton) view.findViewById(R.id.paster);
        filterButton = (ImageView) view.findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        // Every list used by the other methods is created here, so initThumbList and
        // initGridAndShapes must follow these assignments.
        pieceList = new ArrayList<>();
        textList = new ArrayList<>();

        editRadio.setOnCheckedChangeListener(this);
        // 窗口滤镜按钮
        filters = new ArrayList<>();
        // 窗口节点数（例如2x2调成3x3)
        gridItems = new ArrayList<>();
        // 滤镜缓存图片列表，待处理图片列表
        thumbItems = new ArrayList<>();
        // 九宫形图片数据
        shapeIds = new ArrayList<>();
        // 贴纸图片数据
        pasterIds = new ArrayList<>();

        // Besides the thumbnail refreshes, this handler hides the help text 20000 ms (20 s) after
        // the view is created.
        handler = new FragmentHandler(this);
        initThumbList();
        initGridAndShapes();
        ViewGroup adContainView = (ViewGroup) view.findViewById(R.id.layout_bannerView);
        // With ads enabled, a banner sized from a dimension resource goes into the container when
        // the channel does not use Facebook ads; otherwise a native ad is created for a platform
        // name chosen from the channel checks, but only if its config has a native_list unit id.
        if (AdManager.getInstance().isEnabled()) {
            // show banner ad
            if (!ChannelManager.getInstance().useFacebookAds()) {
                adContainView.setBackgroundColor(Color.TRANSPARENT);
                ViewGroup.LayoutParams params = adContainView.getLayoutParams();
                params.height = getContext().getResources().getDimensionPixelOffset(R.dimen.ad_banner_height);
                adContainView.setLayoutParams(params);
                bannerAd = AdManager.getInstance().createBanner(activity);
                bannerAd.addListener(AdManager.getInstance().getDefaultConfig().getListener());
                adContainView.addView(bannerAd);
            } else {
                String platform = "";
                if (ChannelManager.getInstance().useXiaomiAdsLegacy()) {
                    platform = "xiaomi";
                } else if (ChannelManager.getInstance().useFacebookAds()) {
                    platform = "facebook";
                } else if (ChannelManager.getInstance().useGdtAds()) {
                    platform = "gdt";
                }
                String unitId = AdManager.getInstance().getConfig(platform).getExtra("native_list");
                if (!TextUtils.isEmpty(unitId)) {
                    try {
                        nativeAd = AdManager.getInstance().createNativeAd(platform, getActivity(), unitId);
                        nativeAd.setPreloadCount(1);
                        nativeAd.setContainer(adContainView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 提示消息
        handler.sendEmptyMessageDelayed(FragmentHandler.MSG_DISSMISS_TEXT_TIP, 20000);


        gridRadio.setOnCheckedChangeListener(this);
        shapeRadio.setOnCheckedChangeListener(this);
        pasterRadio.setOnCheckedChangeListener(this);
        // These callbacks keep pieceList and selectedIndex in step with what the user does in the
        // view.
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPiecesSwapped(int fromPosition, int toPosition) {
                // 交换节点
                com.xiaopo.flying.puzzle.PieceEntry pieceAddFrom = pieceList.get(fromPosition);
                // The entries at the two positions are exchanged, so pieceList keeps the same
                // order as the cells.
                com.xiaopo.flying.puzzle.PieceEntry pieceAddTo = pieceList.get(toPosition);
                pieceList.set(toPosition, pieceAddFrom);
                pieceList.set(fromPosition, pieceAddTo);
            }

            @Override
            public void onEmptyPieceClicked(com.xiaopo.flying.puzzle.PuzzlePiece empty, int position) {
                // 选择要添加的图片
                selectedIndex = position;
                // selectedIndex is set before the picker opens so that replacePiece fills the cell
                // that was clicked.
                showEditPanel();
                openPhotoPicker();
                editRadio.setChecked(true);
            }

            @Override
            public void onPieceSelected(com.xiaopo.flying.puzzle.PuzzlePiece piece, int position) {
                // 选择要编辑的图片
                selectedIndex = position;
                lastPiece = piece; // 节点选择去处理
                // 设置滤镜
                filterIndex = pieceList.get(selectedIndex).getFilterIndex();
                // filterIndex is restored from the entry first. A touch made while the shape or
                // grid tab is open moves back to the edit tab; in filter mode, shown by the
                // visible close button, previews are rebuilt for the new piece.
                if (!piece.hasDrawable()) {
                    // 为空的Piece
                } else if (shapeRadio.isChecked() || gridRadio.isChecked()) {
                    // 重选编辑模块
                    editRadio.setChecked(true);
                } else {
                    if (editRadio.isChecked() && closeButton.getVisibility() == View.VISIBLE) {
                        // 滤镜选择
                        String path = piece.getPath();
                        if (path != null && !path.isEmpty()) {
                            loadPieceImage(path);
                        }
                    } else {
                        // 编辑模块
                    }
                }
            }
        });

        // One empty black text of size 40 for each cell of the starting grid, tagged with its cell
        // index.
        for (int i = 0; i < rowCount * columnCount; i++) {
            com.xiaopo.flying.puzzle.TextPiece info = new com.xiaopo.flying.puzzle.TextPiece("", Color.BLACK, 40f, 0, 0, i);
            textList.add(info);
        }

        return view;
    }


    @Override
    public void onDestroy() {
        // Ads are stopped before the fragment is torn down, and the bitmaps are released after
        // super.onDestroy.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (nativeAd != null) {
            nativeAd.onClose();
        }
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads resume with the fragment and pause or close in onStop.
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (nativeAd != null) {
            nativeAd.onReady();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (nativeAd != null) {
            nativeAd.onClose();
        }
    }

    /**
     * Receives the full-size picture for one filter choice, filters it and puts it into the view;
     * the entry it updates is the one at selectedIndex when the load ends.
     */
    private final class FilteredPieceTarget extends SimpleTarget<Bitmap> {

        private String path;
        private Filter filter;

        FilteredPieceTarget(String path, Filter filter) {
            this.path = path;
            this.filter = filter;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // The filter works on a new bitmap made from the loaded one, not on the loaded bitmap
            // itself.
            Bitmap writableBitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight());
            writableBitmap = filter.processFilter(writableBitmap);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), writableBitmap);
            // The view gets a new entry with the same path, so later filter choices reload the
            // original file, not the filtered image.
            puzzleView.replace(new com.xiaopo.flying.puzzle.PieceEntry(path, drawable));
            // Only the drawable of the stored entry changes, so the filter index saved on it
            // stays.
            pieceList.get(selectedIndex).setDrawable(drawable);
        }
    }


    /**
     * Static, and holding the fragment only weakly, so pending messages do not keep a destroyed
     * fragment alive.
     */
    private static class FragmentHandler extends Handler {
        public static final int MSG_DISSMISS_TEXT_TIP = 0x0;
        public static final int MSG_REFLASH_THUMBS = 0x1;

        private WeakReference<PuzzleFragment> fragmentWeakReference;

        private FragmentHandler(PuzzleFragment fragment) {
            fragmentWeakReference = new WeakReference<PuzzleFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has been collected are dropped.
            PuzzleFragment fragment = fragmentWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_DISSMISS_TEXT_TIP:
                        fragment.helpText.setVisibility(View.GONE);
                        break;
                    case MSG_REFLASH_THUMBS:
                        fragment.refreshThumbs();
                        break;
                }
            }
        }
    }

}
