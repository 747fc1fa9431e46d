package com.lordavia.longfigurecollage.ui.view;

import com.xiaopo.flying.puzzle.PuzzleLayout;

/**
 * The 3x3 grid of the puzzle editor.
 */
public class GridPuzzleLayout extends PuzzleLayout {

    public GridPuzzleLayout(int padding) {
        super(padding);
    }

    @Override
    public void layout() {
        // Both counts are 3, so the argument order does not matter; this gives nine cells.
        cutGrid(3, 3);
    }
}
