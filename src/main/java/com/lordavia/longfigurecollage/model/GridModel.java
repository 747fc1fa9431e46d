package com.lordavia.longfigurecollage.model;

/**
 * One grid choice of the editors: rows by columns, with the label shown under its thumbnail.
 */
public class GridModel {
    private int rows;
    private int columns;
    private String ratioText;

    /**
     * Values are stored as given with no check, so a zero or negative size reaches the editors
     * unchanged.
     */
    public GridModel(int rows, int cols, String ratioText) {
        this.rows = rows;
        this.columns = cols;
        this.ratioText = ratioText;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public String getRatioText() {
        return ratioText;
    }
}
