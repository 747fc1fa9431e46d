// Replacement for the puzzle library's layout: splits the puzzle's square into areas divided by
// lines. Subclasses (the app's GridPuzzleLayout, TwoByTwoPuzzleLayout, OneCellPuzzleLayout) decide
// the cells in layout().
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PuzzleLayout {

    private final int padding;
    private Line left, top, right, bottom;
    final List<Area> areas = new ArrayList<>();
    final List<Line> lines = new ArrayList<>(); // inner lines only

    /** @param padding gap in pixels kept between each area and its lines */
    public PuzzleLayout(int padding) {
        this.padding = padding;
    }

    /** Decides the cells, for example with cutGrid. */
    public abstract void layout();

    void reset(RectF bounds) {
        areas.clear();
        lines.clear();
        left = new Line(bounds.left, bounds.top, bounds.left, bounds.bottom);
        top = new Line(bounds.left, bounds.top, bounds.right, bounds.top);
        right = new Line(bounds.right, bounds.top, bounds.right, bounds.bottom);
        bottom = new Line(bounds.left, bounds.bottom, bounds.right, bounds.bottom);
        areas.add(new StraightArea(left, top, right, bottom));
        layout();
        for (Area area : areas) {
            area.setHorizontalPadding(padding);
            area.setVerticalPadding(padding);
        }
    }

    /** Cuts the whole square into rows x columns equal areas, numbered row by row. */
    protected void cutGrid(int rows, int columns) {
        Line[] h = new Line[rows + 1];
        Line[] v = new Line[columns + 1];
        h[0] = top;
        h[rows] = bottom;
        v[0] = left;
        v[columns] = right;
        float width = right.position() - left.position();
        float height = bottom.position() - top.position();
        for (int i = 1; i < rows; i++) {
            float y = top.position() + height * i / rows;
            lines.add(h[i] = new Line(left.position(), y, right.position(), y));
        }
        for (int i = 1; i < columns; i++) {
            float x = left.position() + width * i / columns;
            lines.add(v[i] = new Line(x, top.position(), x, bottom.position()));
        }
        areas.clear();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                areas.add(new StraightArea(v[c], h[r], v[c + 1], h[r + 1]));
            }
        }
    }

    /** A rectangle bounded by four lines. */
    static class StraightArea implements Area {
        private final Line left, top, right, bottom;
        private final Path path = new Path();
        private float insetX, insetY;

        StraightArea(Line left, Line top, Line right, Line bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public float centerX() {
            return (left() + right()) / 2;
        }

        @Override
        public float centerY() {
            return (top() + bottom()) / 2;
        }

        @Override
        public float width() {
            return right() - left();
        }

        @Override
        public float height() {
            return bottom() - top();
        }

        @Override
        public void setHorizontalPadding(float x) {
            insetX = x;
        }

        @Override
        public void setVerticalPadding(float y) {
            insetY = y;
        }

        @Override
        public float left() {
            return left.position() + insetX;
        }

        @Override
        public float top() {
            return top.position() + insetY;
        }

        @Override
        public float right() {
            return right.position() - insetX;
        }

        @Override
        public float bottom() {
            return bottom.position() - insetY;
        }

        @Override
        public PointF getCenterPoint() {
            return new PointF(centerX(), centerY());
        }

        @Override
        public RectF getAreaRect() {
            return new RectF(left(), top(), right(), bottom());
        }

        @Override
        public List<Line> getLines() {
            return Arrays.asList(left, top, right, bottom);
        }

        @Override
        public Path getAreaPath() {
            path.reset();
            path.addRect(getAreaRect(), Path.Direction.CW);
            return path;
        }

        @Override
        public boolean contains(Line line) {
            return getLines().contains(line);
        }

        @Override
        public PointF[] getHandleBarPoints(Line line) {
            // Gives no points here, while the library's area gives the two ends of the handle bar
            // on that side.
            return new PointF[0];
        }

        @Override
        public boolean contains(float x, float y) {
            return getAreaRect().contains(x, y);
        }
    }
}
