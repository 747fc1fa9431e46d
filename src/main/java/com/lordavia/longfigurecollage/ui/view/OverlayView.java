/*
 * Shows one picture clipped to a rectangle that is split into rows × columns cells, and draws
 * per-cell texts, optional per-cell filters, overlay drawables and grid lines on top of it.
 * setBitmap or setDrawable puts the picture in slot 0 of imagePieces. One finger drags that piece,
 * a second finger zooms it, and a 500 ms hold switches to SWAP. In small-grid mode a tap only
 * picks the cell index that setCurTxt, setFilterStyle and the red frame use. onMeasure derives the
 * height from ratio, onLayout rebuilds gridBounds, and the needsLayout flag makes the next onDraw
 * refit the piece. getViewBitmap, getCropBitmap and renderPiece render the result to bitmaps.
 */
package com.lordavia.longfigurecollage.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.model.RectPiece;
import com.lordavia.longfigurecollage.util.FileUtils;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Custom view with scale and move functionality and grid options.
 */
public class OverlayView extends View {

    /**
     * NONE between gestures, DRAG for one pointer, ZOOM once a second pointer joins a drag, SWAP
     * after a hold of 500 ms with no move beyond 10 px.
     */
    private enum ActionMode {
        NONE, DRAG, ZOOM, SWAP
    }

    /**
     * Lower bound that setRatio clamps to: setRatio(0.5f) stores 0.9f, so onMeasure makes the
     * height width / 0.9.
     */
    private final float minRatio = 0.9f;


    private boolean touchEnabled = true;
    /**
     * Inset subtracted twice from the view size in the fit scale and grid bounds; setPadding
     * stores it without a relayout.
     */
    private int padding = 0;

    /**
     * Only index 0 is written by setData/setDrawable and picked by onTouchEvent, while onDraw
     * draws every entry.
     */
    private List<com.xiaopo.flying.puzzle.PuzzlePiece> imagePieces = new ArrayList<>();

    private ActionMode actionMode = ActionMode.NONE;

    private boolean selected;

    private Drawable background;
    private boolean showInnerGrid = true;
    private boolean showGrid;
    /**
     * Spacing of the first two pointers at ACTION_POINTER_DOWN; zoomPiece divides the current
     * spacing by it, so 200 px growing to 300 px gives scale 1.5.
     */
    private float startDistance;
    /**
     * First-pointer position at ACTION_DOWN; drag and zoom offsets, the 3 px tap test in endTouch
     * and the 10 px long-press cancel are all measured from it.
     */
    private float downX, downY;
    private android.support.v4.widget.NestedScrollView scrollView;
    /**
     * Reused zoom pivot, refilled by computeMidpoint when a second pointer goes down.
     */
    private PointF midPoint = new PointF();

    private Paint bitmapPaint;
    private Paint innerBorderPaint;
    private Paint outerBorderPaint;

    private Paint selectPaint;
    private TextPaint textPaint;

    /**
     * Posted by updateActionMode; removed when the finger moves more than 10 px, a second pointer
     * arrives, or the gesture ends.
     */
    private Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            actionMode = ActionMode.SWAP;
            invalidate();
        }
    };

    /**
     * True only while getViewBitmap or getCropBitmap draws, so onDraw leaves out filters,
     * overlays, texts, grid lines and frames from exported bitmaps.
     */
    private boolean exporting;
    private com.xiaopo.flying.puzzle.PuzzlePiece activePiece;
    /**
     * Piece that was active after the last gesture; endTouch compares it with activePiece to clear
     * the selection when the same piece is tapped again.
     */
    private com.xiaopo.flying.puzzle.PuzzlePiece previousPiece;

    private boolean showOuterBorder = true;
    /**
     * Grid rectangle in view coordinates; updateGridBounds changes it in place and it is never
     * replaced.
     */
    private Rect gridBounds;
    /**
     * Width / height of the view; 1 makes square cells centred in the view, any other value
     * stretches the grid over the padded area.
     */
    private float ratio = 1;
    /**
     * Gap between cells in pixels, shared by computeSmallRects, drawGridLines and the filter split
     * in onDraw.
     */
    private int lineWidth = 5;
    private boolean dataReady;
    /**
     * Piece that rotate, zoom, flip, restore and touch transforms act on.
     */
    private com.xiaopo.flying.puzzle.PuzzlePiece handleImagePiece;

    private OnPieceSelectedListener onPieceSelectedListener;

    /**
     * One index into filters per cell, in row-major cell order; 0 means no filter, and onDraw
     * skips it.
     */
    private List<Integer> filterStyles = new ArrayList<>();

    private List<Filter> filters = new ArrayList<>();
    private int curFilter;
    private String picPath;
    private boolean showSmallGrid;
    /**
     * Selected cell in row-major order; setCurTxt, setFilterStyle, getCurTxt, the red frame and
     * the listener callback all read it.
     */
    private int curIndex;
    /**
     * Per-cell filters are drawn only while this, addGridFilter and needFilterBitmap are all set;
     * every touch in piece mode clears addGridFilter.
     */
    private boolean gridFilterMode;
    private boolean addGridFilter;
    private Bitmap needFilterBitmap;

    /**
     * Indexed by cell. When it is not empty, drawPieceTexts reads one entry per cell and setCurTxt
     * replaces entry curIndex, so it needs at least rows × columns entries.
     */
    List<com.xiaopo.flying.puzzle.TextPiece> texts = new ArrayList<>();

    /**
     * With no piece, it makes onDraw paint a grey placeholder with the add icon; it also draws a
     * red or white frame that follows selected.
     */
    private boolean showSelectFrame;
    private Drawable shapeDrawable;
    private Drawable paster;
    private Drawable addPicDrawable;
    /**
     * Default 3 × 3 grid; setGridSize changes both and grows filterStyles to match.
     */
    private int rows = 3;
    private int columns = 3;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Forces software rendering for this view before any drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        showGrid = true;
        if (attrs != null) {
            // Styleable values are read by position: 0 is ratio, 1 is showGrid, 2 is
            // showSelectFrame, each defaulting to the current field value.
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OverlayView);
            showGrid = a.getBoolean(1, showGrid);
            ratio = a.getFloat(0, ratio);
            showSelectFrame = a.getBoolean(2, showSelectFrame);
            a.recycle();
        }
        gridBounds = new Rect();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        innerBorderPaint = new Paint();
        innerBorderPaint.setColor(ContextCompat.getColor(context,R.color.transparent_black));
        innerBorderPaint.setStyle(Paint.Style.STROKE);
        innerBorderPaint.setAntiAlias(true);
        innerBorderPaint.setStrokeWidth(lineWidth);

        outerBorderPaint = new Paint();
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setColor(ContextCompat.getColor(context,R.color.transparent_black));
        outerBorderPaint.setStyle(Paint.Style.STROKE);
        outerBorderPaint.setStrokeWidth(lineWidth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(Color.RED);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(5);

        // One filter style per cell of the default 3x3 grid. setFilterStyle and onDraw index this
        // list by cell; setGridSize adds entries for a grid with more than nine cells.
        for (int i = 0; i < 9; i++) {
            filterStyles.add(0);
        }

        addPicDrawable = ContextCompat.getDrawable(context, R.drawable.ic_add_pic);
    }

    /**
     * Returns the larger of the two ratios so the content covers the target. Example: 1000 × 500
     * into 600 × 600 gives 0.6 and 1.2, so 1.2 is used and the content becomes 1200 × 600.
     */
    private float computeFitScale(float width, float height, float targetWidth, float targetHeight) {
        final float widthRatio = targetWidth / width;
        final float heightRatio = targetHeight / height;
        return widthRatio > heightRatio ? widthRatio : heightRatio;
    }

    /**
     * Same covering rule as computeFitScale, taking the size from the bitmap.
     */
    private float computeBitmapFitScale(Bitmap bitmap, float targetWidth, float targetHeight) {
        final float widthRatio = targetWidth / bitmap.getWidth();
        final float heightRatio = targetHeight / bitmap.getHeight();
        return widthRatio > heightRatio ? widthRatio : heightRatio;
    }

    /**
     * Cells are laid out row by row after the columns − 1 gaps are removed, so index = row ×
     * columns + column. Example: width 610, lineWidth 5, 3 columns gives (610 − 10) / 3 = 200,
     * with cells starting at x = 0, 205 and 410. The remainder of the integer division is left at
     * the right and bottom.
     */
    private List<Rect> computeSmallRects(int startX, int startY, int width, int height) {
        List<Rect> rects = new ArrayList<>();
        int w = (width - lineWidth * (columns - 1)) / columns;
        int h = (height - lineWidth * (rows - 1)) / rows;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int x = startX + w * j + lineWidth * j;
                int y = startY + h * i + lineWidth * i;
                rects.add(new Rect(x, y, x + w, y + h));
            }
        }
        return rects;
    }

    /**
     * Uses the same cell math as computeSmallRects and puts each line in the middle of a gap.
     * Example: top 0, h 200, lineWidth 5 gives center 2 (integer division), so the first
     * horizontal line is at y = 202, inside the gap from 200 to 205.
     */
    private void drawGridLines(Canvas canvas, Paint innerBorderPaint) {
        final int w = (gridBounds.width() - lineWidth * (columns - 1)) / columns;
        final int h = (gridBounds.height() - lineWidth * (rows - 1)) / rows;
        float center = lineWidth / 2;
        // horizontal lines
        for (int i = 0; i < rows - 1; i++) {
            canvas.drawLine(gridBounds.left, gridBounds.top + (i + 1) * h + i * lineWidth + center, gridBounds.right,
                    gridBounds.top + (i + 1) * h + i * lineWidth + center, innerBorderPaint);
        }
        // vertical lines
        for (int i = 0; i < columns - 1; i++) {
            canvas.drawLine(gridBounds.left + (i + 1) * w + i * lineWidth + center, gridBounds.top,
                    gridBounds.left + (i + 1) * w + i * lineWidth + center, gridBounds.bottom,
                    innerBorderPaint);
        }
    }

    /**
     * Text i is drawn into the cell given by its own getIndex, not into rect i. Its size is
     * divided by scale, which is 1 on screen and the piece scale in renderPiece.
     */
    private void drawPieceTexts(Canvas canvas, List<Rect> rects, float scale) {
        if (!texts.isEmpty()) {
            int textPadding = (int) (0 / scale);

            for (int i = 0; i < rects.size(); i++) {
                com.xiaopo.flying.puzzle.TextPiece text = texts.get(i);
                String str = text.getText();

                if (str != null && !str.isEmpty()) {
                    int color = text.getColor();
                    float textSize = text.getSize() / scale;
                    int position = text.getIndex();
                    int alignType = text.getAlign();
                    int valignType = text.getVerticalAlign();

                    Rect rect = rects.get(position);

                    textPaint.setColor(color);
                    textPaint.setTextSize(textSize);

                    // The text is wrapped to the cell to count its lines. The newlines are then
                    // stripped so StaticLayout wraps it again at the cell width.
                    Vector<String> strings = com.xiaopo.flying.puzzle.TextMetrics.wrapText(textPaint, str, rect.height(), rect.width());
                    str = com.xiaopo.flying.puzzle.TextMetrics.joinLines(strings).replaceAll("\n", "");

                    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                    // Horizontal alignment code 1 centres the text, 2 uses the opposite edge, and
                    // anything else keeps the normal edge.
                    if (alignType == 1) {
                        alignment = Layout.Alignment.ALIGN_CENTER;
                    } else if (alignType == 2) {
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    }

                    float height = com.xiaopo.flying.puzzle.TextMetrics.measureHeight(textPaint) * strings.size();
                    float valign = 0;
                    if (valignType == 1) {
                        //居中对齐
                        valign = (rect.height() - height) / 2.0f;
                    } else if (valignType == 2) {
                        //底部对齐
                        valign = rect.height() - height;
                    }

                    StaticLayout layout = new StaticLayout(str, textPaint, rect.width() - textPadding, alignment, 1.0F, 0.0F, true);
                    // The canvas is moved to the cell's origin for the layout and then restored,
                    // so the next cell starts from the untouched canvas.
                    canvas.save();
                    canvas.translate(rect.left + textPadding, rect.top + valign);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * The first pointer starts a drag and arms a 500 ms long-press timer that switches to SWAP. A
     * second pointer only turns a drag into a zoom, not a swap or none, and disarms the timer.
     */
    private void updateActionMode(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            actionMode = ActionMode.DRAG;
            postDelayed(swapRunnable, 500);//长按进入交换模式
        } else if (event.getPointerCount() > 1 && actionMode == ActionMode.DRAG) {
            actionMode = ActionMode.ZOOM;
            removeCallbacks(swapRunnable);
        }
    }

    /**
     * Average of pointers 0 and 1, used as the zoom pivot.
     */
    private void computeMidpoint(MotionEvent event, PointF midPoint) {
        midPoint.x = (event.getX(0) + event.getX(1)) / 2;
        midPoint.y = (event.getY(0) + event.getY(1)) / 2;
    }

    /**
     * Scale and offset are measured from the gesture's start (startDistance, downX/downY), not
     * from the previous move event.
     */
    private void zoomPiece(com.xiaopo.flying.puzzle.PuzzlePiece p, MotionEvent event) {
        if (p != null) {
            if (event == null || event.getPointerCount() < 2) {
                return;
            }
            float newDist = pointerSpacing(event);
            float scale = newDist / startDistance;
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            p.zoomAndTranslate(scale, scale, midPoint, dx, dy);
        }
    }

    /**
     * Scans every cell. A point in a gap or outside the grid leaves curIndex unchanged, and the
     * current index is returned.
     */
    private int findSmallRectIndex(int x, int y) {
        final List<Rect> rects = getSmallRects();
        for (int i = 0; i < rects.size(); i++) {
            if (rects.get(i).contains(x, y)) {
                curIndex = i;
            }
        }
        return curIndex;
    }

    /**
     * Called on ACTION_DOWN, right after updateActionMode, so the mode here is normally DRAG. It
     * commits the piece's current state (record()) as the base for the new gesture.
     */
    private void finishTransform(MotionEvent event) {
        switch (actionMode) {
            case DRAG: {
                if (handleImagePiece != null) {
                    handleImagePiece.record();
                }
                break;
            }
            case ZOOM: {
                if (handleImagePiece != null) {
                    handleImagePiece.record();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Offset is the total from the down point, not the change since the last event.
     */
    private void dragPiece(com.xiaopo.flying.puzzle.PuzzlePiece p, MotionEvent event) {
        if (p != null && event != null) {
            p.translate(event.getX() - downX, event.getY() - downY);
        }
    }

    private void moveAction(MotionEvent event) {
        // SWAP moves the held piece just like DRAG, while NONE only clears activePiece.
        switch (actionMode) {
            case NONE: {
                activePiece = null;
                break;
            }
            case DRAG:
                dragPiece(handleImagePiece, event);
                break;
            case ZOOM:
                zoomPiece(handleImagePiece, event);
                break;
            case SWAP:
                dragPiece(handleImagePiece, event);
                break;
            default:
                break;
        }
    }

    /**
     * After a drag, a piece that no longer covers its area is moved back. A tap (under 3 px on
     * both axes, e.g. down at 100,100 and up at 102,101) on the same piece as last time clears
     * activePiece, toggling the selection. After a zoom, the piece is moved back if it can still
     * cover its area and refilled otherwise.
     */
    private void endTouch(MotionEvent event) {
        switch (actionMode) {
            case DRAG: {
                if (activePiece != null && !activePiece.isFilledArea()) {
                    activePiece.moveToFillArea(this);
                }
                if (previousPiece == activePiece && Math.abs(downX - event.getX()) < 3 && Math.abs(downY - event.getY()) < 3) {
                    activePiece = null;
                }
                previousPiece = activePiece;
                break;
            }
            case ZOOM:
                if (activePiece != null) {
                    if (!activePiece.isFilledArea()) {
                        if (activePiece.canFilledArea()) {
                            activePiece.moveToFillArea(this);
                        } else {
                            activePiece.fillArea(this, false);
                        }
                    }
                }
                previousPiece = activePiece;
                break;
            case SWAP:
                if (activePiece != null && handleImagePiece != null) {
                    activePiece = previousPiece = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1; (0,0) and (30,40) give 50.
     */
    private float pointerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Builds a new list from the current gridBounds on every call.
     */
    private List<Rect> getSmallRects() {
        return computeSmallRects(gridBounds.left, gridBounds.top,
                gridBounds.width(), gridBounds.height());
    }

    /**
     * If ratio ≠ 1, the bounds run from padding to the measured size minus twice the padding. If
     * ratio = 1, the square cell side is min(width / columns, height / rows) and the grid is
     * centred. Example: a 900 × 600 view with 3 × 3 cells gives min(300, 200) = 200, a 600 × 600
     * grid, and offsets of 150 and 0.
     */
    private void updateGridBounds() {
        int width = getMeasuredWidth() - padding * 2;
        int height = getMeasuredHeight() - padding * 2;

        if (ratio != 1) {
            gridBounds.set(padding, padding, width, height);
        } else {
            int size = width / columns < height / rows ? width / columns : height / rows;
            int cellWidth = size * columns;
            int cellHeight = size * rows;

            final int hPadding = (getWidth() - cellWidth) / 2;
            final int vPadding = (getHeight() - cellHeight) / 2;
            gridBounds.set(hPadding, vPadding, cellWidth + hPadding, cellHeight + vPadding);
        }
    }

    /**
     * Rectangle from padding to the full view size, used as the piece's clip.
     */
    private Path createClipPath() {
        Path clip = new Path();
        RectF rectF = new RectF(padding, padding, getWidth(), getHeight());
        clip.addRect(rectF, Path.Direction.CCW);
        return clip;
    }

    /**
     * Needs a measured size for the fit scale, so setBitmap defers it until measure. The new piece
     * replaces slot 0 (or is added) and becomes both the active and the handled piece.
     */
    private void setData(final Bitmap bitmap) {
        dataReady = false;
        final Matrix matrix = new Matrix();
        float scale = computeBitmapFitScale(bitmap, getMeasuredWidth() - padding * 2,
                getMeasuredHeight() - padding * 2);
        matrix.setScale(scale, scale);

        Path clip = createClipPath();

        RectPiece info = new RectPiece(gridBounds, clip);
        com.xiaopo.flying.puzzle.PuzzlePiece p = new com.xiaopo.flying.puzzle.PuzzlePiece(new BitmapDrawable(getResources(),
                bitmap), info, matrix);

        if (imagePieces.isEmpty()) {
            imagePieces.add(p);
        } else {
            imagePieces.set(0, p);
        }

        activePiece = p;
        handleImagePiece = p;
    }

    /**
     * Draws the piece's drawable at its shown bounds on an RGB_565 bitmap of its intrinsic size.
     * It converts how far the mapped bounds overshoot gridBounds into source pixels: mapped left
     * −100 against grid left 0 at scale 2 gives rx = 50. Shape and paster go into a square of half
     * the view width around the crop centre, divided by the scale. The crop is then taken and
     * texts are drawn on cells computed over it. Any exception during cropping is logged and null
     * is returned.
     */
    public Bitmap renderPiece(com.xiaopo.flying.puzzle.PuzzlePiece p) {
        Bitmap bitmap = null;
        if (p != null) {
            Drawable d = p.getShownDrawable();
            float curScale = p.getScale();
            Rect rect = p.getShownBounds();

            RectF rectF = p.getMappedBound();
            Bitmap tmpBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(tmpBitmap);

            d.setBounds(rect);
            d.draw(canvas);
            float rx = (gridBounds.left - rectF.left) * 1.0f / curScale;
            float ry = (gridBounds.top - rectF.top) * 1.0f / curScale;
            float rw = (rectF.right - gridBounds.right) * 1.0f / curScale;
            float rh = (rectF.bottom - gridBounds.bottom) * 1.0f / curScale;
            try {
                RectF cropRect = new RectF(rx, ry, d.getIntrinsicWidth() - rw,
                        d.getIntrinsicHeight() - rh);

                float scaleWidth = getWidth() / 2f;
                float scaleHeight = getWidth() / 2f / 1;
                float left = cropRect.centerX() - scaleWidth / curScale;
                float top = cropRect.centerY() - scaleHeight / curScale;
                float right = cropRect.centerX() + scaleWidth / curScale;
                float bottom = cropRect.centerY() + scaleHeight / curScale;
                Rect clipRect = new Rect((int) left, (int) top, (int) right, (int) bottom);

                if(shapeDrawable != null){
                    shapeDrawable.setBounds(clipRect);
                    shapeDrawable.draw(canvas);
                }

                if(paster != null){
                    paster.setBounds(clipRect);
                    paster.draw(canvas);
                }


                bitmap = Bitmap.createBitmap(tmpBitmap, (int) cropRect.left,
                        (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height());
            } catch (Exception e) {
                Log.e("OverlayView", "error:" + e.getMessage());
            }

            if (bitmap != null) {
                Canvas tmpCanvas = new Canvas(bitmap);
                List<Rect> cells = computeSmallRects(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawPieceTexts(tmpCanvas, cells, curScale);
            }
        }
        return bitmap;
    }

    /**
     * Like every public transform here, it records the piece and redraws after changing it.
     */
    public void rotatePiece(float degrees) {
        if (handleImagePiece != null) {
            handleImagePiece.postRotate(degrees);
            handleImagePiece.record();
            invalidate();
        }
    }

    /**
     * filterStyles only grows, so every cell has a style; texts is not resized. requestLayout only
     * schedules a layout, so gridBounds is still the old one here. onLayout updates it later, and
     * needsLayout refits the piece on the next draw.
     */
    public void setGridSize(int r, int c) {
        rows = r;
        columns = c;
        while (filterStyles.size() < r * c) {
            filterStyles.add(0);
        }

        requestLayout();
        //修改剪裁路径
        if(activePiece != null){
            // The cast relies on the area being the RectPiece that setData or setDrawable created.
            RectPiece info= (RectPiece) activePiece.getArea();
            info.setRect(gridBounds);
            info.setPath(createClipPath());
        }

        needsLayout = true;
        invalidate();
    }

    /**
     * Stamps the selected cell on the text and replaces entry curIndex, which must already exist.
     */
    public void setCurTxt(com.xiaopo.flying.puzzle.TextPiece txt) {
        txt.setIndex(curIndex);
        texts.set(curIndex, txt);
        invalidate();
    }

    public void setShowOuterBorder(boolean showOuterBorder) {
        this.showOuterBorder = showOuterBorder;
    }

    /**
     * Set by setGridSize, setRatio and a changed onLayout; the next onDraw consumes it.
     */
    private boolean needsLayout;

    public boolean hasNoPieces() {
        return imagePieces.isEmpty();
    }

    public boolean isGridFilterMode() {
        return gridFilterMode;
    }

    public boolean isShowSmallGrid() {
        return showSmallGrid;
    }

    public boolean isPieceSelected() {
        return selected;
    }

    /**
     * After zooming, a piece that stops covering its area is moved back if it can still cover it
     * and refilled otherwise, then recorded.
     */
    public void zoomIn() {
        if (handleImagePiece != null) {
            handleImagePiece.zoomIn();
            if (!handleImagePiece.isFilledArea()) {
                if (handleImagePiece.canFilledArea()) {
                    handleImagePiece.moveToFillArea(this);
                } else {
                    handleImagePiece.fillArea(this, false);
                }
            }
            handleImagePiece.record();
            invalidate();
        }
    }

    public void zoomOut() {
        if (handleImagePiece != null) {
            handleImagePiece.zoomOut();
            if (!handleImagePiece.isFilledArea()) {
                if (handleImagePiece.canFilledArea()) {
                    handleImagePiece.moveToFillArea(this);
                } else {
                    handleImagePiece.fillArea(this, false);
                }
            }
            handleImagePiece.record();
            invalidate();
        }
    }

    public void flipHorizontally() {
        if (handleImagePiece != null) {
            handleImagePiece.postFlipHorizontally();
            handleImagePiece.record();
            invalidate();
        }
    }

    /** Drops the piece's turns, flips and zoom: it is centred to cover its area again. */
    public void restorePiece() {
        if (handleImagePiece != null) {
            handleImagePiece.fillArea(this, true);
            handleImagePiece.record();
            invalidate();
        }
    }

    /**
     * Draws the whole view with exporting set, which leaves out overlays, texts and grid lines,
     * into RGB_565. The result is then cut down to gridBounds.
     */
    public Bitmap getCropBitmap() {
        exporting = true;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        Bitmap cropped = Bitmap.createBitmap(bitmap, gridBounds.left, gridBounds.top,
                gridBounds.width(), gridBounds.height());
        exporting = false;
        return cropped;
    }

    public int getCurFilter() {
        return curFilter;
    }

    public com.xiaopo.flying.puzzle.TextPiece getCurTxt() {
        if (texts != null && !texts.isEmpty()) {
            return texts.get(curIndex);
        }
        return null;
    }

    public com.xiaopo.flying.puzzle.PuzzlePiece getHandleImagePiece() {
        return handleImagePiece;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public String getPicPath() {
        return picPath;
    }

    /**
     * Grid width divided by columns, counting the gaps: 610 / 3 = 203, while computeSmallRects
     * gives 200.
     */
    public int getSmallPieceSize() {
        return gridBounds.width() / columns;
    }

    /**
     * Same export draw as getCropBitmap but keeps the full view size.
     */
    public Bitmap getViewBitmap() {
        exporting = true;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        exporting = false;
        return bitmap;
    }

    public List<Integer> getFilterStyles() {
        return filterStyles;
    }

    public List<com.xiaopo.flying.puzzle.PuzzlePiece> getImagePieces() {
        return imagePieces;
    }

    /**
     * Draw order is pieces, then the placeholder, then (unless exporting) filtered cells,
     * background, shape, paster, texts, grid, the red cell frame and the page frame. The
     * needsLayout refit runs after this frame's drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < imagePieces.size(); i++) {
            imagePieces.get(i).draw(canvas);
        }

        if(imagePieces.isEmpty()){
            if(showSelectFrame){
                // 如果是选择控件，你没有数据的情况下需要绘制空白区域 并且添加显示一张图片
                canvas.drawColor(Color.parseColor("#eeeeee"));
                // Centres the icon: a 1080-wide view with a 96-wide icon gives 492 to 588.
                int startLeft = (getWidth() - addPicDrawable.getIntrinsicWidth())/2;
                int startTop = (getHeight() - addPicDrawable.getIntrinsicHeight())/2;
                int endLeft = (getWidth() + addPicDrawable.getIntrinsicWidth())/2;
                int endTop = (getHeight() + addPicDrawable.getIntrinsicHeight())/2;
                addPicDrawable.setBounds(startLeft, startTop, endLeft, endTop);
                addPicDrawable.draw(canvas);
            }
        }

        if (!exporting) {
            List<Rect> rects = getSmallRects();
            // draw drawable filter for single pieces
            if (gridFilterMode && addGridFilter && needFilterBitmap != null) {
                // The split pieces are matched to cells by index i, and a style value is used as
                // an index into filters, so filters needs more entries than the largest style.
                List<Bitmap> pieces = FileUtils.splitBitmap(needFilterBitmap, rows, columns, lineWidth);
                for (int i = 0; i < rects.size(); i++) {
                    Rect rect = rects.get(i);
                    Bitmap piece = pieces.get(i);
                    int style = filterStyles.get(i);
                    if (style != 0) {
                        Bitmap filtered = filters.get(style).processFilter(piece);
                        canvas.drawBitmap(filtered, rect.left, rect.top, bitmapPaint);

                    }

                }
            }

            if (background != null) {
                background.setBounds(0, 0, getWidth(),
                        getHeight());
                background.draw(canvas);
            }
            if(shapeDrawable != null){
                shapeDrawable.setBounds(0, 0, getWidth(), getHeight());
                shapeDrawable.draw(canvas);
            }
            if(paster != null){
                paster.setBounds(0, 0, getWidth(), getHeight());
                paster.draw(canvas);
            }


            drawPieceTexts(canvas, rects, 1);


            if (showGrid) {
                if (showOuterBorder) {
                    canvas.drawRect(gridBounds, outerBorderPaint);
                }
                if (showInnerGrid) {
                    drawGridLines(canvas, innerBorderPaint);
                }
            }

            if (showSmallGrid) {
                //draw red select border
                Rect cell = rects.get(curIndex);
                canvas.drawRect(cell, selectPaint);
            }

            if(showSelectFrame){
                //draw page border
                if(selected){
                    // This recolours the shared outer-border paint, so the outer border on later
                    // frames is also red or white.
                    outerBorderPaint.setColor(Color.RED);
                } else {
                    outerBorderPaint.setColor(Color.WHITE);
                }
                canvas.drawRect(gridBounds, outerBorderPaint);
            }


        }

        // The refit uses the updated area; in grid filter mode the listener then gets curIndex.
        if (needsLayout) {
            if (handleImagePiece != null) {
                if (!handleImagePiece.isFilledArea()) {
                    if (handleImagePiece.canFilledArea()) {
                        handleImagePiece.moveToFillArea(this);
                    } else {
                        handleImagePiece.fillArea(this, false);
                    }
                }
            }
            needsLayout = false;

            if (gridFilterMode && onPieceSelectedListener != null) {
                onPieceSelectedListener.onPieceSelected(curIndex);
            }
        }
    }

    /**
     * gridBounds is recomputed on every layout. Only a changed layout resets the active piece's
     * area, giving it a plain gridBounds path instead of the createClipPath one.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateGridBounds();
        if (changed) {
            needsLayout = true;
            if (activePiece != null) {
                final RectPiece p = (RectPiece) activePiece.getArea();
                p.setRect(gridBounds);
                final Path path = p.getAreaPath();
                path.reset();
                path.addRect(gridBounds.left, gridBounds.top, gridBounds.right, gridBounds.bottom, Path.Direction.CCW);
                p.setPath(path);
            }
        }
    }

    /**
     * Height ignores its spec and follows ratio: width 1080 with ratio 0.9 gives 1200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = (int) (width / ratio);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!touchEnabled) {
            handled = super.onTouchEvent(event);
        } else if (showSmallGrid) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_DOWN:
                    findSmallRectIndex((int) event.getX(), (int) event.getY());
                    break;
                default:
                    break;
            }
            invalidate();
            handled = true;
        } else if (imagePieces.isEmpty()) {
            // With no piece yet, a touch is a plain click on the placeholder.
            handled = super.onTouchEvent(event);
        } else {
            // Hides the per-cell filter layer as soon as the piece is touched.
            addGridFilter = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:

                    moveAction(event);
                    // A move of more than 10 px before the hold fires cancels SWAP; once SWAP is
                    // set it stays for the rest of the gesture.
                    if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                        if (actionMode != ActionMode.SWAP) {
                            removeCallbacks(swapRunnable);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Lets the parent scroll view intercept touches again after the gesture;
                    // ACTION_DOWN blocks it so vertical drags move the piece.
                    if (scrollView != null) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                    // endTouch must run before the mode is reset, because it branches on the
                    // gesture's mode.
                    endTouch(event);
                    actionMode = ActionMode.NONE;
                    removeCallbacks(swapRunnable);
                    if (gridFilterMode && onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceSelected(curIndex);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The baseline spacing and pivot are captured before updateActionMode switches
                    // to ZOOM.
                    startDistance = pointerSpacing(event);
                    computeMidpoint(event, midPoint);
                    updateActionMode(event);
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (scrollView != null) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    downX = event.getX();
                    downY = event.getY();
                    handleImagePiece = imagePieces.get(0);
                    activePiece = handleImagePiece;
                    updateActionMode(event);
                    // Runs after updateActionMode, so the mode is DRAG and the piece is recorded
                    // as the gesture's base.
                    finishTransform(event);
                    break;
                default:
                    break;
            }
            invalidate();
            handled = true;
        }
        return handled;
    }

    public void setAddGridFilter(boolean addGridFilter) {
        this.addGridFilter = addGridFilter;
    }

    /**
     * Before the first measure, the size is 0, so setData is posted to run later.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (getMeasuredWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    setData(bitmap);
                    postInvalidate();
                }
            });

        } else {
            setData(bitmap);
            invalidate();
        }

    }

    public void setBorderColor(int color) {
        innerBorderPaint.setColor(color);
        outerBorderPaint.setColor(color);
    }

    public void setCurFilter(int curFilter) {
        this.curFilter = curFilter;
    }


    /**
     * Unlike setData, it uses the laid-out size (getWidth/getHeight) and is never deferred.
     */
    public void setDrawable(final Drawable drawable) {
        dataReady = false;
        final Matrix matrix = new Matrix();
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        float scale = computeFitScale(w, h, getWidth() - padding * 2,
                getHeight() - padding * 2);
        matrix.setScale(scale, scale);

        Path clip = createClipPath();

        RectPiece info = new RectPiece(gridBounds, clip);
        com.xiaopo.flying.puzzle.PuzzlePiece p = new com.xiaopo.flying.puzzle.PuzzlePiece(drawable,
                info, matrix);

        if (imagePieces.isEmpty()) {
            imagePieces.add(p);
        } else {
            imagePieces.set(0, p);
        }

        activePiece = p;
        handleImagePiece = p;
        invalidate();
    }

    /**
     * Assigns the style to the selected cell; onDraw applies it only in grid filter mode.
     */
    public void setFilterStyle(int style) {
        filterStyles.set(curIndex, style);
        invalidate();
    }

    public void setFilters(List<Filter> filters) {
        this.filters.clear();
        this.filters.addAll(filters);
    }

    public void setGridFilterMode(boolean gridFilterMode) {
        this.gridFilterMode = gridFilterMode;
    }

    public void setInnerBorderSize(float size) {
        innerBorderPaint.setStrokeWidth(size);
    }

    /**
     * Values of 2 or less become 2, so 1 gives 2. Only the inner line paint follows it.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        if (lineWidth <= 2) {
            this.lineWidth = 2;
        }
        innerBorderPaint.setStrokeWidth(this.lineWidth);
        invalidate();
    }

    public void setNeedFilterBitmap(Bitmap bitmap) {
        needFilterBitmap = bitmap;
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener onPieceSelectedListener) {
        this.onPieceSelectedListener = onPieceSelectedListener;
    }

    public void setOnTouchable(boolean touchable) {
        touchEnabled = touchable;
    }

    public void setOuterBorderSize(float size) {
        outerBorderPaint.setStrokeWidth(size);
    }

    public void setPadding(int size) {
        padding = size;
    }


    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /**
     * Clamps to minRatio and relayouts, so onMeasure and updateGridBounds use the new value.
     */
    public void setRatio(float ratio) {
        needsLayout = true;
        this.ratio = ratio < minRatio ? minRatio : ratio;
        requestLayout();
        invalidate();
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setShape(Drawable drawable){
        shapeDrawable = drawable;
        invalidate();
    }

    public void setShowInnerGrid(boolean showInnerGrid) {
        this.showInnerGrid = showInnerGrid;
    }

    /**
     * Hiding the small grid resets the selection to cell 0.
     */
    public void setShowSmallGrid(boolean showSmallGrid) {
        this.showSmallGrid = showSmallGrid;
        if (!this.showSmallGrid) {
            curIndex = 0;
        }
        invalidate();
    }

    /**
     * Copies the entries into the view's own list, so later changes to the caller's list are not
     * seen.
     */
    public void setTexts(List<com.xiaopo.flying.puzzle.TextPiece> texts) {
        this.texts.clear();
        this.texts.addAll(texts);
    }

    /**
     * Gets curIndex when a gesture ends in grid filter mode and after a layout refit.
     */
    public interface OnPieceSelectedListener {
        void onPieceSelected(int pos);
    }

    public void setPaster(Drawable paster) {
        this.paster = paster;
        invalidate();
    }
}
