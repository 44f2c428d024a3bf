/*
 * Opens the app's SQLite database through OrmLite using the pre-generated table configuration
 * resource rather than annotation scanning at runtime. On first creation it makes a table for
 * every model class in its list. On a version change it drops all those tables and recreates them,
 * so stored deals and categories are discarded on upgrade.
 */
package com.calvifen.beautiful.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvifen.beautiful.R;
import com.calvifen.beautiful.model.object.Brand;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Content;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.DealBrand;
import com.calvifen.beautiful.model.object.DealCategory;
import com.calvifen.beautiful.model.object.Picture;
import com.calvifen.beautiful.model.object.Store;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String DATABASE_NAME = "beautiful.db";

    /**
     * Raising this number makes onUpgrade run on the next open, which wipes and rebuilds every
     * table.
     */
    private final static int DATABASE_VERSION = 1;

    /**
     * Must list the same classes as DatabaseConfigUtil; a class missing here gets no table.
     */
    private final Class<?>[] modelClass = {
            Category.class,
            Content.class,
            Deal.class,
            Store.class,
            Brand.class,
            DealBrand.class,
            DealCategory.class,
            Picture.class,
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            for (Class<?> className: modelClass) {
                // createTableIfNotExists leaves existing tables alone, so calling onCreate again
                // from onUpgrade does not fail on tables that are still present.
                TableUtils.createTableIfNotExists(connectionSource, className);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> className : modelClass) {
                // The true flag ignores errors, so a table that does not exist yet does not stop
                // the drop loop.
                TableUtils.dropTable(connectionSource, className, true);
            }
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            // Any other exception ends the loop at that point, and the remaining tables are
            // neither dropped nor recreated.
            e.printStackTrace();
        }
    }
}
