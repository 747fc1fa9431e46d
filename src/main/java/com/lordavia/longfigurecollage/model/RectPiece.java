/*
 * Makes an integer Rect and a Path fit the puzzle library's Area interface, so that a fixed
 * rectangle can act as a collage piece. Position and size queries read the Rect, and the outline
 * comes from the Path. Line queries report nothing: no lines, no handle points, and false for
 * contains(Line). setRect and setPath replace the fields, and every later query reads the new
 * values.
 */
package com.lordavia.longfigurecollage.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.Area;

import java.util.List;

/**
 * Rectangle-backed piece of the Area interface; geometry comes from the Rect and the outline from
 * the Path given at construction.
 */
public class RectPiece implements Area {

    /**
     * The Rect is stored without copying, so any change the caller later makes to it shows in
     * every query.
     */
    private Rect rect;
    private Path path;

    public RectPiece(Rect rect, Path path) {
        this.rect = rect;
        this.path = path;
    }

    @Override
    public float centerX() {
        return rect.centerX();
    }

    @Override
    public float centerY() {
        return rect.centerY();
    }

    @Override
    public float width() {
        return rect.width();
    }

    @Override
    public float height() {
        return rect.height();
    }

    /**
     * Intentionally empty: this piece ignores the setHorizontalPadding(float) and
     * setVerticalPadding(float) calls, so its rect stays as set.
     */
    @Override
    public void setHorizontalPadding(float x) {

    }

    @Override
    public void setVerticalPadding(float y) {

    }

    @Override
    public float left() {
        return rect.left;
    }

    @Override
    public float top() {
        return rect.top;
    }

    @Override
    public float right() {
        return rect.right;
    }

    @Override
    public float bottom() {
        return rect.bottom;
    }

    @Override
    public PointF getCenterPoint() {
        // Builds a new PointF on each call, so callers may change it freely.
        return new PointF(centerX(), centerY());
    }

    @Override
    public RectF getAreaRect() {
        // Converts to a new RectF on each call, so changing the result leaves rect untouched.
        return new RectF(rect);
    }

    @Override
    public List<Line> getLines() {
        // Returns null, not an empty list, so code that iterates the lines must check for it.
        return null;
    }

    @Override
    public Path getAreaPath() {
        return path;
    }

    @Override
    public boolean contains(Line line) {
        return false;
    }

    @Override
    public PointF[] getHandleBarPoints(Line line) {
        return new PointF[0];
    }

    @Override
    public boolean contains(float x, float y) {
        // Tests only the rectangle and not the path shape; RectF.contains counts the left and top
        // edges but not the right and bottom ones.
        return getAreaRect().contains(x, y);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
