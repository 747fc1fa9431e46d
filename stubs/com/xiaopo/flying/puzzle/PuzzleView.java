// Replacement for the puzzle library's view: measures itself square, lays out the cells of a
// PuzzleLayout in a centred square, draws each piece clipped to its cell with its text and the
// lines, selects a piece on tap, moves and pinch-zooms a piece, swaps pieces dragged onto another
// cell, and applies the editors' replace/rotate/flip/zoom calls to the selected piece.
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PuzzleView extends View {

    /** Told what the user did. */
    public interface OnPieceSelectedListener {
        /** The pieces of two cells were swapped. */
        void onPiecesSwapped(int from, int to);

        /** A placeholder was tapped, to add an image there. */
        void onEmptyPieceClicked(PuzzlePiece empty, int position);

        /** A piece was selected, to edit it. */
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout layout;
    private final List<PieceEntry> entries = new ArrayList<>();
    private final List<TextPiece> texts = new ArrayList<>();
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private final RectF bounds = new RectF();
    private PuzzlePiece handlePiece;
    private OnPieceSelectedListener listener;

    private boolean touchEnable = true;
    private boolean needDrawLine = true;
    private boolean needDrawOuterLine = true;
    private boolean lineCanMove;
    private int handleBarColor;
    private final Paint linePaint = paint(Color.WHITE);
    private final Paint selectedPaint = paint(Color.BLUE);
    private final int touchSlop;

    private PuzzlePiece downPiece;
    private int targetIndex = -1; // the cell a dragged piece would be swapped with
    private float downX, downY, startDistance;
    private final PointF mid = new PointF();
    private boolean moved, zooming;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setLineSize(4);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        return paint;
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        this.layout = layout;
        rebuild();
    }

    /** Sets the images, one per cell in order. */
    public void setPieceEntries(List<PieceEntry> list) {
        entries.clear();
        entries.addAll(list);
        rebuild();
    }

    /** Sets the texts, one per cell in order. */
    public void setTexts(List<TextPiece> list) {
        texts.clear();
        texts.addAll(list);
        for (int i = 0; i < texts.size(); i++) {
            texts.get(i).setIndex(i);
        }
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).text = i < texts.size() ? texts.get(i) : null;
        }
        invalidate();
    }

    /** Sets the text of the selected cell. */
    public void setHandleText(TextPiece text) {
        int index = pieces.indexOf(handlePiece);
        if (index < 0) {
            return;
        }
        text.setIndex(index);
        while (texts.size() <= index) {
            texts.add(null);
        }
        texts.set(index, text);
        handlePiece.text = text;
        invalidate();
    }

    /** Puts a placeholder back into the selected cell. */
    public void resetHandlePiece(PieceEntry entry) {
        put(entry, false);
    }

    /** Replaces the selected piece; a filtered copy of the same image keeps its framing. */
    public void replace(PieceEntry entry) {
        put(entry, handlePiece != null && entry.path.equals(handlePiece.path));
    }

    private void put(PieceEntry entry, boolean keepFraming) {
        int index = pieces.indexOf(handlePiece);
        if (index < 0) {
            return;
        }
        entries.set(index, entry);
        if (keepFraming) {
            handlePiece.setDrawable(entry.getDrawable());
        } else {
            pieces.set(index, handlePiece = newPiece(entry, handlePiece.area, index));
        }
        invalidate();
    }

    /** Rotates the selected piece by degrees. */
    public void rotate(float degrees) {
        if (handlePiece != null) {
            handlePiece.postRotate(degrees);
            refit(handlePiece);
        }
    }

    /** Flips the selected piece left to right. */
    public void flipHorizontally() {
        if (handlePiece != null) {
            handlePiece.postFlipHorizontally();
            refit(handlePiece);
        }
    }

    /** Flips the selected piece upside down. */
    public void flipVertically() {
        if (handlePiece != null) {
            handlePiece.flip(1, -1);
            refit(handlePiece);
        }
    }

    /** Zooms the selected piece in. */
    public void zoomIn() {
        if (handlePiece != null) {
            handlePiece.zoomIn();
            refit(handlePiece);
        }
    }

    /** Zooms the selected piece out, as far as it still covers its cell. */
    public void zoomOut() {
        if (handlePiece != null) {
            handlePiece.zoomOut();
            refit(handlePiece);
        }
    }

    public PuzzlePiece getHandelPiece() {
        return handlePiece;
    }

    public void setPieceSelected(PuzzlePiece piece) {
        handlePiece = piece;
        invalidate();
    }

    public List<PuzzlePiece> getPieces() {
        return pieces;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineSize(int size) {
        linePaint.setStrokeWidth(size);
        selectedPaint.setStrokeWidth(size);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        // The colour is only stored here and no handle bar is drawn, while the library's view
        // draws handle bars on the sides of the selected piece.
        handleBarColor = color;
    }

    /** Lines here do not move; the editor passes false. */
    public void setLineCanMove(boolean lineCanMove) {
        // The flag is only stored here and no touch moves a line, while the library's view lets
        // the user drag a line to resize the cells beside it.
        this.lineCanMove = lineCanMove;
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        pieces.clear();
        handlePiece = null;
        if (layout != null && !bounds.isEmpty()) {
            layout.reset(bounds);
            for (int i = 0; i < layout.areas.size() && i < entries.size(); i++) {
                pieces.add(newPiece(entries.get(i), layout.areas.get(i), i));
            }
        }
        invalidate();
    }

    private PuzzlePiece newPiece(PieceEntry entry, Area area, int index) {
        PuzzlePiece piece = new PuzzlePiece(entry.getDrawable(), area, new Matrix());
        piece.path = entry.path;
        piece.text = index < texts.size() ? texts.get(index) : null;
        piece.fillArea(this, true);
        piece.record();
        return piece;
    }

    private void refit(PuzzlePiece piece) {
        if (!piece.isFilledArea()) {
            if (piece.canFilledArea()) {
                piece.moveToFillArea(this);
            } else {
                piece.fillArea(this, false);
            }
        }
        piece.record();
        invalidate();
    }

    /** As large a square as the parent allows; the cells fill it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height);
        float left = getPaddingLeft() + (width - side) / 2;
        float top = getPaddingTop() + (height - side) / 2;
        bounds.set(left, top, left + side, top + side);
        rebuild();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout == null) {
            return;
        }
        for (PuzzlePiece piece : pieces) {
            piece.draw(canvas);
            RectF area = piece.area.getAreaRect();
            piece.drawText(canvas, 1f, (int) area.width(), (int) area.height(), area.left, area.top);
        }
        if (needDrawLine) {
            for (Line line : layout.lines) {
                canvas.drawLine(line.start.x, line.start.y, line.end.x, line.end.y, linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(bounds, linePaint);
        }
        if (handlePiece != null) {
            canvas.drawRect(handlePiece.area.getAreaRect(), selectedPaint);
        }
        if (targetIndex >= 0) {
            canvas.drawRect(pieces.get(targetIndex).area.getAreaRect(), selectedPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || layout == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = zooming = false;
                downPiece = pieceAt(downX, downY);
                if (downPiece != null) {
                    downPiece.record();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (downPiece != null && !downPiece.isPlaceholder() && event.getPointerCount() == 2) {
                    zooming = moved = true;
                    targetIndex = -1;
                    startDistance = spacing(event);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downPiece.record();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                moved = true;
                if (zooming && event.getPointerCount() > 1) {
                    float scale = spacing(event) / startDistance;
                    downPiece.zoomAndTranslate(scale, scale, mid, (event.getX(0) + event.getX(1)) / 2 - mid.x,
                            (event.getY(0) + event.getY(1)) / 2 - mid.y);
                } else if (downPiece != null && !zooming) {
                    if (!downPiece.isPlaceholder()) {
                        downPiece.translate(dx, dy);
                    }
                    PuzzlePiece over = pieceAt(event.getX(), event.getY());
                    targetIndex = over == null || over == downPiece ? -1 : pieces.indexOf(over);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (downPiece != null) {
                    int from = pieces.indexOf(downPiece);
                    if (up && !moved) {
                        tap(downPiece, from);
                    } else if (up && targetIndex >= 0) {
                        swap(from, targetIndex);
                    } else {
                        refit(downPiece);
                    }
                }
                downPiece = null;
                targetIndex = -1;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private PuzzlePiece pieceAt(float x, float y) {
        for (PuzzlePiece piece : pieces) {
            if (piece.area.contains(x, y)) {
                return piece;
            }
        }
        return null;
    }

    private void tap(PuzzlePiece piece, int position) {
        if (piece == handlePiece && !piece.isPlaceholder()) {
            handlePiece = null;
            return;
        }
        handlePiece = piece;
        if (listener == null) {
            return;
        }
        if (piece.isPlaceholder()) {
            listener.onEmptyPieceClicked(piece, position);
        } else {
            listener.onPieceSelected(piece, position);
        }
    }

    private void swap(int from, int to) {
        PuzzlePiece first = pieces.get(from);
        PuzzlePiece second = pieces.get(to);
        Area area = first.area;
        first.area = second.area;
        second.area = area;
        TextPiece text = first.text; // texts stay with their cells
        first.text = second.text;
        second.text = text;
        Collections.swap(pieces, from, to);
        Collections.swap(entries, from, to);
        first.fillArea(this, true);
        first.record();
        second.fillArea(this, true);
        second.record();
        handlePiece = null;
        if (listener != null) {
            listener.onPiecesSwapped(from, to);
        }
    }
}
