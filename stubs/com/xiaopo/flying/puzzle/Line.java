// Replacement for the puzzle library's Line: a horizontal or vertical line of a PuzzleLayout.
package com.xiaopo.flying.puzzle;

import android.graphics.PointF;

public class Line {

    final PointF start;
    final PointF end;

    Line(float x1, float y1, float x2, float y2) {
        start = new PointF(x1, y1);
        end = new PointF(x2, y2);
    }

    boolean isVertical() {
        return start.x == end.x;
    }

    /** x of a vertical line, y of a horizontal one. */
    float position() {
        return isVertical() ? start.x : start.y;
    }
}
