/*
 * Reads and writes rows of the SQLite grid table through the shared GridDbHelper, mapping each row
 * to a GridRecord. The list of image paths is stored in one text column as a JSON array through
 * fastjson, and it is parsed back when rows are read. save keeps one record per image folder by
 * deleting any row whose first path has the same parent folder before it inserts. findAll and
 * findById skip rows whose stored paths are empty. findAll also pads type 1 records that have
 * fewer paths than cells.
 */
package com.lordavia.longfigurecollage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.lordavia.longfigurecollage.model.GridRecord;

import java.util.ArrayList;
import java.util.List;

public class GridDao {

    private GridDbHelper dbHelper;
    private static GridDao instance;
    /**
     * Reassigned at the start of every method, so it holds whichever handle the last call opened.
     */
    private SQLiteDatabase database;

    public GridDao(GridDbHelper dbHelper) {
        this.dbHelper = dbHelper;

    }

    /**
     * Creates the instance on the first call only, and later Context arguments are ignored.
     */
    public static final GridDao getInstance(Context context) {
        if (instance == null) {
            instance = new GridDao(GridDbHelper.getInstance(context));
        }
        return instance;
    }

    /**
     * Returns the text before the last '/', e.g. "/a/b/c.jpg" gives "/a/b"; a path with no '/'
     * makes lastIndexOf return -1 and substring throw.
     */
    private String parentPath(String path) {
        return path.substring(0, path.lastIndexOf("/"));
    }

    public void deleteAll() {
        database = dbHelper.getWritableDatabase();
        database.delete("grid", null, null);
    }

    /**
     * Deletes the row with the given grid_id; if no row matches, nothing changes.
     */
    public void deleteById(int gid) {
        database = dbHelper.getWritableDatabase();
        String gridId = String.valueOf(gid);
        String[] whereArgs = {gridId};
        database.delete("grid", "grid_id= ?", whereArgs);
    }

    public void save(GridRecord grid) {
        database = dbHelper.getWritableDatabase();
        boolean isRepeat = false;
        int id = -1;
        // a record whose images live in the same folder is replaced
        if (grid.getPaths() != null && grid.getPaths().size() > 0) {
            String parentPath = parentPath(grid.getPaths().get(0));
            // Loads every row to compare folders; findAll drops rows with empty paths, so those
            // rows are never matched.
            List<GridRecord> grids = findAll();
            if (grids != null && grids.size() > 0) {
                for (GridRecord gd : grids) {
                    if (gd.getPaths() != null && gd.getPaths().size() > 0) {
                        // Only the first path of each record is compared, e.g. a new /x/y/1.jpg
                        // matches a stored /x/y/9.jpg, and the first such row found stops the
                        // search.
                        if (parentPath(gd.getPaths().get(0)).equals(parentPath)) {
                            isRepeat = true;
                            id = gd.getGridId();
                            break;
                        }
                    }
                }
            }
        }
        // The old row is deleted and a new one is inserted, so the replaced record gets a new
        // grid_id instead of keeping its old one.
        if (isRepeat) {
            deleteById(id);
        }
        ContentValues values = new ContentValues();
        values.put("grid_time", grid.getTime());
        values.put("grid_row", grid.getRow());
        values.put("grid_clo", grid.getColumn());
        values.put("grid_original_path", grid.getOriginalPath());
        List<String> paths = grid.getPaths();
        // A null or empty list is stored as "", and findAll and findById then skip that row
        // entirely.
        if (paths == null || paths.isEmpty()) {
            values.put("grid_paths", "");
        } else {
            values.put("grid_paths", JSON.toJSONString(grid.getPaths()));
        }
        values.put("grid_type", grid.getType());
        values.put("grid_model_id", grid.getModelId());
        // grid_id is left out of the values so that AUTOINCREMENT assigns it.
        database.insert("grid", null, values);
    }

    /**
     * Returns null when no row matches or when the matching row's paths are empty; otherwise it
     * builds the record using the id that was passed in.
     */
    public GridRecord findById(int id) {
        database = dbHelper.getReadableDatabase();
        String[] args = {String.valueOf(id)};
        Cursor cursor = database.query("grid", null, "grid_id= ?", args,null,null,null);
        GridRecord grid = null;
        while (cursor.moveToNext()) {
            String time = cursor.getString(cursor.getColumnIndex("grid_time"));
            int row = cursor.getInt(cursor.getColumnIndex("grid_row"));
            int column = cursor.getInt(cursor.getColumnIndex("grid_clo"));
            String originalPath = cursor.getString(cursor.getColumnIndex("grid_original_path"));
            int type = cursor.getInt(cursor.getColumnIndex("grid_type"));
            int modelId = cursor.getInt(cursor.getColumnIndex("grid_model_id"));
            String pathJson = cursor.getString(cursor.getColumnIndex("grid_paths"));
            List<String> paths = new ArrayList<>();
            if (pathJson == null || pathJson.isEmpty()) {
                continue;
            }
            paths.addAll(JSON.parseArray(pathJson, String.class));
            grid = new GridRecord(id, time, row, column, originalPath, paths,type,modelId);
            break;
        }
        cursor.close();
        return grid;
    }

    /**
     * Returns an empty list, not null, when the table is empty; rows are returned in the order the
     * query gives them.
     */
    public List<GridRecord> findAll() {
        List<GridRecord> grids = new ArrayList<>();
        database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("grid", null, null, null,null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("grid_id"));
            String time = cursor.getString(cursor.getColumnIndex("grid_time"));
            int row = cursor.getInt(cursor.getColumnIndex("grid_row"));
            int column = cursor.getInt(cursor.getColumnIndex("grid_clo"));
            String originalPath = cursor.getString(cursor.getColumnIndex("grid_original_path"));
            int type = cursor.getInt(cursor.getColumnIndex("grid_type"));
            int modelId = cursor.getInt(cursor.getColumnIndex("grid_model_id"));
            String pathJson = cursor.getString(cursor.getColumnIndex("grid_paths"));
            List<String> paths = new ArrayList<>();
            if (pathJson == null || pathJson.isEmpty()) {
                continue;
            }
            paths.addAll(JSON.parseArray(pathJson, String.class));
            // For type 1 a single blank entry is appended when paths fall short of the grid, e.g.
            // row 3 and column 3 with 7 paths gives 8 entries; only one entry is added however
            // many are missing.
            if (type == 1 && paths.size() < row * column) {
                paths.add("");
            }
            grids.add(new GridRecord(id, time, row, column, originalPath, paths,type,modelId));
        }
        cursor.close();
        return grids;
    }

    /**
     * Overwrites every column of the row whose grid_id matches; a record built without an id has
     * gridId 0, which no AUTOINCREMENT row uses, so nothing is updated.
     */
    public void update(GridRecord grid){
        database = dbHelper.getWritableDatabase();
        String gridId = String.valueOf(grid.getGridId());
        String[] whereArgs = {gridId};
        ContentValues values=new ContentValues();
        values.put("grid_time", grid.getTime());
        values.put("grid_row", grid.getRow());
        values.put("grid_clo", grid.getColumn());
        values.put("grid_original_path", grid.getOriginalPath());
        List<String> paths = grid.getPaths();
        if (paths == null || paths.isEmpty()) {
            values.put("grid_paths", "");
        } else {
            values.put("grid_paths", JSON.toJSONString(grid.getPaths()));
        }
        values.put("grid_type", grid.getType());
        values.put("grid_model_id",grid.getModelId());
        database.update("grid",values, "grid_id= ?", whereArgs);
    }
}
