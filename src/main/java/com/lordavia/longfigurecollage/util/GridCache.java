package com.lordavia.longfigurecollage.util;

import android.content.Context;

import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved grid records in memory.
 */
public class GridCache {
    private static GridCache instance;
    private List<GridRecord> records = new ArrayList<>();

    /**
     * The instance is created on first use, and records stay empty until refresh is called.
     */
    public static GridCache getInstance() {
        if (instance == null) {
            instance = new GridCache();
        }
        return instance;
    }

    /**
     * Reloads the records from the database, so a deleted record is no longer held.
     */
    public void refresh(Context context) {
        // findAll returns the list directly, so the database read runs on the calling thread.
        records = GridDao.getInstance(context).findAll();
    }
}
