/*
 * Holds one row of the grid table: its id, time, row and column counts, original path, image
 * paths, type and model id. GridDao builds it with the eight-argument constructor when it reads
 * rows. GridDao reads it back through the getters when it saves or updates a row.
 */
package com.lordavia.longfigurecollage.model;

import java.util.List;

public class GridRecord extends ItemBase {
    private int gridId;
    private String time;
    private int row;
    private int column;
    private String originalPath;
    private int type;
    /**
     * Stays -1 unless it is set; the five-argument constructor leaves it that way, while gridId
     * and type default to 0.
     */
    private int modelId = -1;
    private List<String> paths;

    public GridRecord() {
    }

    public GridRecord(int id, String time, int row, int column, String originalPath, List<String> paths,int type,int modelId) {
        this.gridId=id;
        this.time = time;
        this.row = row;
        this.column = column;
        this.originalPath = originalPath;
        // The list reference is stored as given, so later changes the caller makes to it show
        // through getPaths.
        this.paths = paths;
        this.type=type;
        this.modelId=modelId;
    }

    /**
     * Leaves gridId at 0, which is why update cannot match a record built this way until it is
     * read back from the database.
     */
    public GridRecord(String time, int row, int column, String originalPath, List<String> paths) {
        this.time = time;
        this.row = row;
        this.column = column;
        this.originalPath = originalPath;
        this.paths = paths;
    }

    public int getGridId() {
        return gridId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRow() {
        return row;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getColumn() {
        return column;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getModelId()
    {
        return modelId;
    }
}
