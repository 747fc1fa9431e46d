// Replacement for the puzzle library's text measuring helpers: line height, and wrapping a text to a cell.
package com.xiaopo.flying.puzzle;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Vector;

public class TextMetrics {

    /** Height of one line of text in this paint. */
    public static float measureHeight(TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Wraps text into lines no wider than width, breaking at newlines and else after the last
     * character that fits; keeps the lines that fit in height, at least one.
     */
    public static Vector<String> wrapText(TextPaint paint, String text, int height, int width) {
        Vector<String> lines = new Vector<>();
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            do {
                int end = Math.min(start + 1, paragraph.length());
                while (end < paragraph.length() && paint.measureText(paragraph, start, end + 1) <= width) {
                    end++;
                }
                lines.add(paragraph.substring(start, end));
                start = end;
            } while (start < paragraph.length());
        }
        lines.setSize(Math.min(lines.size(), Math.max(1, (int) (height / measureHeight(paint)))));
        return lines;
    }

    /** Joins wrapped lines back into one text, one line per row. */
    public static String joinLines(Vector<String> lines) {
        return TextUtils.join("\n", lines);
    }
}
