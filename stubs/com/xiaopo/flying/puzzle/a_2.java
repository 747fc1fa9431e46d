// Replacement for the puzzle library's piece area (the interface the app's RectPiece implements).
package com.xiaopo.flying.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public interface a_2 {
    /** centre x */
    float a();

    /** centre y */
    float b();

    float c(); // width

    float d(); // height

    /** horizontal inset of the area inside its lines */
    void a(float x);

    /** vertical inset of the area inside its lines */
    void b(float y);

    float e(); // left

    float f(); // top

    float g(); // right

    float h(); // bottom

    PointF i(); // centre

    RectF j(); // bounds

    List<Line> k(); // the lines around the area

    Path l(); // outline, the clip of the piece

    /** true when the line is one of the area's sides */
    boolean a(Line line);

    /** the two ends of the handle bar drawn on that side */
    PointF[] b(Line line);

    boolean a(float x, float y); // contains
}
