// Replacement for the puzzle library's text info: the text of
// one cell with its colour, size, alignments and cell index.
package com.xiaopo.flying.puzzle;

public class TextPiece {

    private final String text;
    private final int color;
    private final float size;
    private final int align;
    private final int verticalAlign;
    private int index;

    /** align and verticalAlign: 0 left/top, 1 centre, 2 right/bottom. */
    public TextPiece(String text, int color, float size, int align, int verticalAlign, int index) {
        this.text = text;
        this.color = color;
        this.size = size;
        this.align = align;
        this.verticalAlign = verticalAlign;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public int getAlign() {
        return align;
    }

    public int getIndex() {
        return index;
    }

    /** Sets the cell index. */
    public void setIndex(int index) {
        this.index = index;
    }

    /** The vertical alignment. */
    public int getVerticalAlign() {
        return verticalAlign;
    }
}
