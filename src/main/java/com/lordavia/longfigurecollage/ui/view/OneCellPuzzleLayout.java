package com.lordavia.longfigurecollage.ui.view;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * The 1x1 grid of the puzzle editor.
 */
public class OneCellPuzzleLayout extends PuzzleLayout {

    public OneCellPuzzleLayout(int padding) {
        super(padding);
    }

    @Override
    public void layout() {
        // A single cell covers the whole layout inside the padding.
        cutGrid(1, 1);
    }
}
