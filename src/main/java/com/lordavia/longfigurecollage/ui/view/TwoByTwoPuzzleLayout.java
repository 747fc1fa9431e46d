package com.lordavia.longfigurecollage.ui.view;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * The 2x2 grid of the puzzle editor.
 */
public class TwoByTwoPuzzleLayout extends PuzzleLayout {

    public TwoByTwoPuzzleLayout(int padding) {
        super(padding);
    }

    @Override
    public void layout() {
        // Both counts are 2, so the argument order does not matter; this gives four cells.
        cutGrid(2, 2);
    }
}
