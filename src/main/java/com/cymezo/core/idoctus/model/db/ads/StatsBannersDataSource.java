/*
 * Records banner statistics as rows of timestamp, zone name and banner id, and reads them back as
 * OpenXstat objects that carry the stat_id of each row. Stat IDs read through getAllStatsBanners
 * are what deleteStatsBannersUpTo uses as its threshold.
 */
package com.cymezo.core.idoctus.model.db.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.ads.OpenXstat;

import java.util.ArrayList;
import java.util.List;

/**
 * Local log of banner statistics in ox_local_stat. Rows stay until deleteStatsBannersUpTo clears
 * the ones that were sent.
 */
public class StatsBannersDataSource extends IdoctusLocalDataSource {

    private static final String TAG = "StatsBannersDataSource";

    public StatsBannersDataSource(Context context) {
        super(context);
    }

    /**
     * Returns false when insertWithOnConflict gives -1 under CONFLICT_IGNORE, or when an error
     * occurs.
     */
    public boolean addStatsBanner(int timestamp, String zoneName, int bannerID) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        values.put("zone_name", zoneName);
        values.put("banner_id", bannerID);

        long id = database.insertWithOnConflict("ox_local_stat", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return id != -1;
    }

    /**
     * Removes every row with stat_id up to and including lastStatID. For example, 42 deletes ids 1
     * to 42 and keeps 43 onward, so stats recorded after the last read survive.
     */
    public void deleteStatsBannersUpTo(int lastStatID) {
        database.delete("ox_local_stat", "stat_id <= ?", new String[]{String.valueOf(lastStatID)});
    }

    public List<OpenXstat> getAllStatsBanners() {
        List<OpenXstat> values = new ArrayList<>();
        // No selection or ordering is given, so every row comes back in the table's default order.
        // An empty table gives an empty list.
        Cursor cursor = database.query("ox_local_stat", null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            OpenXstat stat = new OpenXstat();
            stat.setStatID(cursor.getInt(cursor.getColumnIndex("stat_id")));
            stat.setTimestamp(cursor.getInt(cursor.getColumnIndex("timestamp")));
            stat.setZoneName(cursor.getString(cursor.getColumnIndex("zone_name")));
            stat.setBannerID(cursor.getInt(cursor.getColumnIndex("banner_id")));
            values.add(stat);
            cursor.moveToNext();
        }
        cursor.close();
        return values;
    }
}
