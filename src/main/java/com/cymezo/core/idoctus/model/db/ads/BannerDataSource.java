/*
 * Stores and reads ad banners in the local banner table, mapping each row to a Banner through
 * cursorToBanner. addBanner replaces whatever its zone held before inserting the new banner.
 * Lookups by id, image URL or zone return the last row read, or null when nothing matches or the
 * query throws.
 */
package com.cymezo.core.idoctus.model.db.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.ads.Banner;

public class BannerDataSource extends IdoctusLocalDataSource {

    private static final String TAG = "BannerDataSource";

    public BannerDataSource(Context context) {
        super(context);
    }

    /**
     * The click flag is stored as 1 or 0. The method returns false when insertWithOnConflict gives
     * -1, which happens when CONFLICT_IGNORE skips the row or an error occurs.
     */
    public boolean addBanner(Banner banner) {
        int allowsClick = banner.isAllowsClick() ? 1 : 0;

        ContentValues values = new ContentValues();
        values.put("banner_id", banner.getBannerID());
        values.put("image_url", banner.getImageUrl());
        values.put("click_url", banner.getClickUrl());
        values.put("click", allowsClick);
        values.put("title", banner.getTitle());
        values.put("zone", banner.getZone());
        values.put("b64data", banner.getB64Data());

        // Clearing the zone first leaves at most the new banner in it. If the insert is then
        // ignored, the zone is left empty.
        database.delete("banner", "zone = ?", new String[]{banner.getZone()});

        long id = database.insertWithOnConflict("banner", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return id != -1;
    }

    public void deleteAllBanners() {
        database.delete("banner", null, null);
    }

    public void deleteBannerByID(int bannerID) {
        // bannerID is an int, so it is concatenated into the where clause instead of passed as an
        // argument.
        database.delete("banner", "banner_id = " + bannerID, null);
    }

    public void deleteBannerByZone(String zone) {
        String selection = "zone=?";
        String[] args = new String[]{zone};
        database.delete("banner", selection, args);
    }

    public Banner getBannerByID(int bannerID) {
        String query = "SELECT * FROM banner WHERE banner_id = " + bannerID;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            Banner banner = null;
            while (!cursor.isAfterLast()) {
                banner = cursorToBanner(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return banner;
        } catch (Exception e) {
            LogIdoctus.e(TAG, "getBannerByID", e);
            return null;
        }
    }

    public Banner getBannerByUrl(String imageURL) {

        // A null URL short-circuits to null without touching the database.
        if(imageURL==null){
            return null;
        }

        String query = "SELECT * FROM banner WHERE image_url = ?";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{imageURL});
            cursor.moveToFirst();
            Banner banner = null;
            while (!cursor.isAfterLast()) {
                banner = cursorToBanner(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return banner;
        } catch (Exception e) {
            LogIdoctus.e(TAG, "getBannerByID", e);
            return null;
        }
    }

    public Banner getBannerByZone(String zone) {
        // Random ordering, combined with keeping the last row read, picks one random banner when
        // the zone holds several.
        String query = "SELECT * FROM banner WHERE zone = ? ORDER BY random()";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{zone});
            cursor.moveToFirst();
            Banner banner = null;
            while (!cursor.isAfterLast()) {
                banner = cursorToBanner(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            return banner;
        } catch (Exception e) {
            LogIdoctus.e(TAG, "getBannerByZone", e);
            return null;
        }
    }

    private Banner cursorToBanner(Cursor cursor) {
        Banner banner = new Banner();
        banner.setBannerID(cursor.getInt(cursor.getColumnIndex("banner_id")));
        banner.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        banner.setClickUrl(cursor.getString(cursor.getColumnIndex("click_url")));
        banner.setB64Data(cursor.getString(cursor.getColumnIndex("b64data")));
        // Any click value other than 1 reads as false.
        if (cursor.getInt(cursor.getColumnIndex("click")) == 1) {
            banner.setAllowsClick(true);
        } else {
            banner.setAllowsClick(false);
        }
        // Title is set only when the result set has a title column; otherwise the Banner keeps its
        // default title.
        if (cursor.getColumnIndex("title") != -1) {
            banner.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        }
        banner.setZone(cursor.getString(cursor.getColumnIndex("zone")));
        return banner;
    }
}
