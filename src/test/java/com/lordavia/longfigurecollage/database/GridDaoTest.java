/*
 * Tests GridDao against the app's SQLite database under Robolectric, reading results back through
 * findAll and findById. Before each test, TestDevice.newProcess closes and drops the GridDbHelper
 * and GridDao singletons, so each test opens its own database and ids start again at 1. The cases
 * cover save replacing an earlier record from the same folder, skipped empty rows, the padding
 * findAll adds to some type 1 records, update, delete, and an upgrade from a hand-built version 1
 * table. Every save goes through the helper save, which fixes the time and source so only rows,
 * columns, type and tiles vary.
 */
package com.lordavia.longfigurecollage.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.model.GridRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GridDaoTest {
    /**
     * Tests append a digit and a file name, giving folders such as NineCut(1x3)0 and
     * NineCut(1x3)1, so each path's folder is everything before its last slash.
     */
    private static final String DIR = "/sd/NineCut/NineCut(1x3)";

    /**
     * Without this, the static GridDao would keep the previous test's open database and its rows.
     */
    @Before
    public void newProcess() throws Exception {
        TestDevice.newProcess();
    }

    private static GridDao dao() {
        return GridDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A record as the editors build it: tiles of one folder, the source picture, type and model. */
    private static void save(int rows, int cols, int type, String... paths) {
        // The paths are copied into an ArrayList so the record holds a growable list rather than
        // the fixed-size view from Arrays.asList.
        GridRecord record = new GridRecord("2024/01/01  10:00:00", rows, cols, "/sd/Pictures/a.png", new ArrayList<>(Arrays.asList(paths)));
        record.setType(type);
        dao().save(record);
    }

    /** Each record as "id:paths", in findAll's order. */
    private static String all() {
        List<String> all = new ArrayList<>();
        for (GridRecord r : dao().findAll()) {
            // List toString gives "[a, b]", so a padded empty path shows up as a trailing ", ]".
            all.add(r.getGridId() + ":" + r.getPaths());
        }
        return all.toString();
    }

    @Test
    public void saveReplacesTheRecordWhoseFirstTileIsInTheSameFolder() {
        save(1, 3, 0, DIR + "0/3_1.png", DIR + "0/3_2.png");
        save(1, 3, 0, DIR + "1/3_1.png");
        // This record's first tile is in folder 0, like record 1's, so record 1 is removed and the
        // new row takes id 3. Record 2, in folder 1, is kept.
        save(1, 3, 0, DIR + "0/3_3.png", DIR + "0/3_2.png", DIR + "0/3_1.png");
        assertEquals("[2:[" + DIR + "1/3_1.png], 3:[" + DIR + "0/3_3.png, " + DIR + "0/3_2.png, " + DIR + "0/3_1.png]]", all());
    }

    @Test
    public void rowsWithNoPathsAreSkipped() {
        // The record with no paths consumes id 1, since the next save gets 2, but neither findById
        // nor findAll returns it.
        save(1, 3, 0);
        save(1, 3, 0, DIR + "0/3_1.png");
        assertNull(dao().findById(1));
        assertEquals(Arrays.asList(DIR + "0/3_1.png"), dao().findById(2).getPaths());
        assertEquals("[2:[" + DIR + "0/3_1.png]]", all());
    }

    @Test
    public void findAllPadsOnlyAType1RecordShortOfItsCells() {
        // Only record 1 is padded to its three cells: record 2 has the same shape but type 0, and
        // record 3 is type 1 but already fills its 1x2 cells.
        save(1, 3, 1, DIR + "0/3_3.png", DIR + "0/3_2.png");
        save(1, 3, 0, DIR + "1/3_3.png", DIR + "1/3_2.png");
        save(1, 2, 1, DIR + "2/2_2.png", DIR + "2/2_1.png");
        assertEquals("[1:[" + DIR + "0/3_3.png, " + DIR + "0/3_2.png, ], 2:[" + DIR + "1/3_3.png, " + DIR + "1/3_2.png], 3:["
                + DIR + "2/2_2.png, " + DIR + "2/2_1.png]]", all());
        // findById returns the stored two paths without padding.
        assertEquals(2, dao().findById(1).getPaths().size());
    }

    @Test
    public void updateRewritesTheRow() {
        save(1, 3, 1, DIR + "0/3_3.png");
        GridRecord record = dao().findById(1);
        // Changes the list returned by findById in place; update must write both the paths and the
        // model id, and it leaves the type alone.
        record.getPaths().add(DIR + "0/3_2.png");
        record.setModelId(5);
        dao().update(record);
        GridRecord updated = dao().findById(1);
        assertEquals(Arrays.asList(DIR + "0/3_3.png", DIR + "0/3_2.png"), updated.getPaths());
        assertEquals(5, updated.getModelId());
        assertEquals(1, updated.getType());
    }

    @Test
    public void deleteByIdThenDeleteAll() {
        save(1, 3, 0, DIR + "0/3_1.png");
        save(1, 3, 0, DIR + "1/3_1.png");
        save(1, 3, 0, DIR + "2/3_1.png");
        dao().deleteById(2);
        assertEquals("[1:[" + DIR + "0/3_1.png], 3:[" + DIR + "2/3_1.png]]", all());
        dao().deleteAll();
        assertEquals("[]", all());
    }

    @Test
    public void aVersion1TableIsUpgradedToVersion2() {
        // Builds NineCut.db by hand at version 1, with the old grid table that has no type column
        // and paths stored as a JSON array string.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("NineCut.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE grid(grid_id INTEGER PRIMARY KEY AUTOINCREMENT,grid_time TEXT,grid_row INTEGER,grid_clo INTEGER,grid_original_path TEXT,grid_paths TEXT)");
        ContentValues values = new ContentValues();
        values.put("grid_time", "2017/01/01  10:00:00");
        values.put("grid_row", 1);
        values.put("grid_clo", 3);
        values.put("grid_original_path", "/sd/Pictures/a.png");
        values.put("grid_paths", "[\"" + DIR + "0/3_1.png\"]");
        v1.insert("grid", null, values);
        v1.setVersion(1);
        v1.close();

        // This save is the first open through GridDbHelper, so it runs the upgrade before
        // inserting. The old row then reads as type 0, and the new type 1 record is padded to
        // three cells.
        save(1, 3, 1, DIR + "1/3_3.png");
        assertEquals("[1:[" + DIR + "0/3_1.png], 2:[" + DIR + "1/3_3.png, ]]", all());
        assertEquals(0, dao().findById(1).getType());
        assertEquals(1, dao().findById(2).getType());
        assertEquals(2, GridDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().getVersion());
    }
}
