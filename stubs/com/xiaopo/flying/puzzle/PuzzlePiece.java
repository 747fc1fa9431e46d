// Replacement for the puzzle library's piece: a drawable shown
// in an area through a matrix, with the moves, zooms, rotations and flips the editors apply, the
// fitting that keeps the area covered, and the text of its cell.
package com.xiaopo.flying.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

public class PuzzlePiece {

    private static final float ZOOM_STEP = 1.2f;
    private static final float SLACK = 0.5f;

    private Drawable drawable;
    Area area;
    private final Matrix matrix;
    private final Matrix base = new Matrix(); // committed by record(); gestures start from it
    String path = "";
    TextPiece text;

    public PuzzlePiece(Drawable drawable, Area area, Matrix matrix) {
        this.drawable = drawable;
        this.area = area;
        this.matrix = matrix;
        base.set(matrix);
    }

    /** Replaces the image (e.g. by a filtered copy); the matrix is rescaled so it shows the same. */
    public void setDrawable(Drawable drawable) {
        Rect old = bounds();
        this.drawable = drawable;
        Rect now = bounds();
        matrix.preScale(old.width() / (float) now.width(), old.height() / (float) now.height());
        base.set(matrix);
    }

    /** Screen pixels per drawable pixel. */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Pinch: scales the committed state around mid, then moves it by (dx, dy). */
    public void zoomAndTranslate(float sx, float sy, PointF mid, float dx, float dy) {
        matrix.set(base);
        matrix.postScale(sx, sy, mid.x, mid.y);
        matrix.postTranslate(dx, dy);
    }

    /** Drag: moves the committed state by (dx, dy). */
    public void translate(float dx, float dy) {
        matrix.set(base);
        matrix.postTranslate(dx, dy);
    }

    /** True for a placeholder, a piece with no image file behind it. */
    public boolean isPlaceholder() {
        return TextUtils.isEmpty(path);
    }

    /** False for an empty piece, one with nothing to draw. */
    public boolean hasDrawable() {
        return drawable != null;
    }

    public String getPath() {
        return path;
    }

    public TextPiece getTextPiece() {
        return text;
    }

    /** Rotates by the given degrees around the area's centre. */
    public void postRotate(float degrees) {
        matrix.postRotate(degrees, area.centerX(), area.centerY());
    }

    public Area getArea() {
        return area;
    }

    /** The image as shown: the drawable turned and flipped as the matrix turns and flips it. */
    public Drawable getShownDrawable() {
        Matrix turn = turn();
        if (turn.isIdentity()) {
            return drawable;
        }
        Rect shown = getShownBounds();
        Bitmap bitmap = Bitmap.createBitmap(shown.width(), shown.height(), Bitmap.Config.ARGB_8888);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(turn);
        drawable.setBounds(bounds());
        drawable.draw(canvas);
        return new BitmapDrawable(null, bitmap);
    }

    /** The bounds of getShownDrawable(). */
    public Rect getShownBounds() {
        RectF rect = new RectF(bounds());
        turn().mapRect(rect);
        return new Rect(0, 0, Math.round(rect.width()), Math.round(rect.height()));
    }

    /** The quarter turns and flips of the matrix, shifted to keep the drawable at (0, 0). */
    private Matrix turn() {
        float[] v = new float[9];
        matrix.getValues(v);
        float scale = getScale();
        Matrix turn = new Matrix();
        turn.setValues(new float[]{Math.round(v[Matrix.MSCALE_X] / scale), Math.round(v[Matrix.MSKEW_X] / scale), 0,
                Math.round(v[Matrix.MSKEW_Y] / scale), Math.round(v[Matrix.MSCALE_Y] / scale), 0, 0, 0, 1});
        RectF rect = new RectF(bounds());
        turn.mapRect(rect);
        turn.postTranslate(-rect.left, -rect.top);
        return turn;
    }

    /** The drawable's own bounds. */
    private Rect bounds() {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        return new Rect(0, 0, w > 0 ? w : (int) area.width(), h > 0 ? h : (int) area.height());
    }

    /** Where the drawable is shown. */
    public RectF getMappedBound() {
        RectF rect = new RectF(bounds());
        matrix.mapRect(rect);
        return rect;
    }

    /** True when the image covers its whole area. */
    public boolean isFilledArea() {
        RectF r = getMappedBound();
        RectF a = area.getAreaRect();
        return r.left <= a.left + SLACK && r.top <= a.top + SLACK
                && r.right >= a.right - SLACK && r.bottom >= a.bottom - SLACK;
    }

    /** True when the image is big enough to cover the area, so moving it is enough. */
    public boolean canFilledArea() {
        RectF r = getMappedBound();
        return r.width() >= area.width() - 2 * SLACK && r.height() >= area.height() - 2 * SLACK;
    }

    /** Moves the image so it covers the area; an image too small on an axis is centred on it. */
    public void moveToFillArea(View view) {
        RectF r = getMappedBound();
        RectF a = area.getAreaRect();
        matrix.postTranslate(shift(r.left, r.right, a.left, a.right), shift(r.top, r.bottom, a.top, a.bottom));
        view.invalidate();
    }

    private static float shift(float from, float to, float min, float max) {
        if (to - from < max - min) {
            return (min + max - from - to) / 2;
        }
        return from > min ? min - from : to < max ? max - to : 0;
    }

    /**
     * Scales the image up until it covers the area, then moves it in. With fresh the transforms
     * are dropped first and the image is centred: a centre crop of the area.
     */
    public void fillArea(View view, boolean fresh) {
        if (fresh) {
            matrix.reset();
        }
        RectF r = getMappedBound();
        float scale = Math.max(area.width() / r.width(), area.height() / r.height());
        if (fresh || scale > 1) {
            matrix.postScale(scale, scale, r.centerX(), r.centerY());
        }
        if (fresh) {
            matrix.postTranslate(area.centerX() - r.centerX(), area.centerY() - r.centerY());
        }
        moveToFillArea(view);
    }

    /** Commits the current state as the start of the next gesture. */
    public void record() {
        base.set(matrix);
    }

    /** Zoom in one step around the area's centre. */
    public void zoomIn() {
        matrix.postScale(ZOOM_STEP, ZOOM_STEP, area.centerX(), area.centerY());
    }

    /** Zoom out one step around the area's centre. */
    public void zoomOut() {
        matrix.postScale(1 / ZOOM_STEP, 1 / ZOOM_STEP, area.centerX(), area.centerY());
    }

    /** Horizontal flip. */
    public void postFlipHorizontally() {
        flip(-1, 1);
    }

    void flip(float sx, float sy) {
        matrix.postScale(sx, sy, area.centerX(), area.centerY());
    }

    /** Draws the image clipped to its area. */
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.clipPath(area.getAreaPath());
        canvas.concat(matrix);
        drawable.setBounds(bounds());
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the piece's text into the width x height box at (left, top), its size divided by scale
     * (1 on screen, the piece scale on the image's own pixels).
     */
    public void drawText(Canvas canvas, float scale, int width, int height, float left, float top) {
        if (text == null || TextUtils.isEmpty(text.getText()) || width <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.getColor());
        paint.setTextSize(text.getSize() / scale);
        Layout.Alignment alignment = text.getAlign() == 1 ? Layout.Alignment.ALIGN_CENTER
                : text.getAlign() == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout layout = new StaticLayout(text.getText(), paint, width, alignment, 1f, 0f, false);
        float dy = text.getVerticalAlign() == 1 ? (height - layout.getHeight()) / 2f : text.getVerticalAlign() == 2 ? height - layout.getHeight() : 0;
        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        canvas.translate(left, top + dy);
        layout.draw(canvas);
        canvas.restore();
    }
}
