package com.lordavia.longfigurecollage.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.xiaopo.flying.puzzle.Line;
import com.xiaopo.flying.puzzle.a_2;

import java.util.List;

/**
 * Rectangle-backed piece of the a_2 interface; geometry comes from the Rect and the outline from
 * the Path given at construction.
 */
public class RectPiece implements a_2 {

    private Rect rect;
    private Path path;

    public RectPiece(Rect rect, Path path) {
        this.rect = rect;
        this.path = path;
    }

    @Override
    public float a() {
        return rect.centerX();
    }

    @Override
    public float b() {
        return rect.centerY();
    }

    @Override
    public float c() {
        return rect.width();
    }

    @Override
    public float d() {
        return rect.height();
    }

    /**
     * Intentionally empty: this piece ignores the a(float) and b(float) calls, so its rect stays
     * as set.
     */
    @Override
    public void a(float x) {

    }

    @Override
    public void b(float y) {

    }

    @Override
    public float e() {
        return rect.left;
    }

    @Override
    public float f() {
        return rect.top;
    }

    @Override
    public float g() {
        return rect.right;
    }

    @Override
    public float h() {
        return rect.bottom;
    }

    @Override
    public PointF i() {
        return new PointF(a(), b());
    }

    @Override
    public RectF j() {
        return new RectF(rect);
    }

    /**
     * Returns null, not an empty list; callers must check before iterating.
     */
    @Override
    public List<Line> k() {
        return null;
    }

    @Override
    public Path l() {
        return path;
    }

    @Override
    public boolean a(Line line) {
        return false;
    }

    @Override
    public PointF[] b(Line line) {
        return new PointF[0];
    }

    /**
     * Hit test uses a fresh RectF copy of the rect, so right and bottom edges are exclusive.
     */
    @Override
    public boolean a(float x, float y) {
        return j().contains(x, y);
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
