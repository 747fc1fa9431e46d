// Replacement for the puzzle library's piece area (the interface the app's RectPiece implements).
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public interface Area {
    float centerX();

    float centerY();

    float width();

    float height();

    /** horizontal inset of the area inside its lines */
    void setHorizontalPadding(float x);

    /** vertical inset of the area inside its lines */
    void setVerticalPadding(float y);

    float left();

    float top();

    float right();

    float bottom();

    PointF getCenterPoint();

    RectF getAreaRect();

    List<Line> getLines(); // the lines around the area

    Path getAreaPath(); // outline, the clip of the piece

    /** true when the line is one of the area's sides */
    boolean contains(Line line);

    /** the two ends of the handle bar drawn on that side */
    PointF[] getHandleBarPoints(Line line);

    boolean contains(float x, float y);
}
