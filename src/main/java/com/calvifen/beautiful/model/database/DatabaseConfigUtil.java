/*
 * Entry point run as a plain Java program that has OrmLite scan the listed model classes and write
 * their table configuration to a raw resource file. DatabaseHelper loads that file through
 * R.raw.ormlite_config. The class list here must therefore match the one in DatabaseHelper
 * whenever a model class is added or removed.
 */
package com.calvifen.beautiful.model.database;

import com.calvifen.beautiful.model.object.Brand;
import com.calvifen.beautiful.model.object.Category;
import com.calvifen.beautiful.model.object.Content;
import com.calvifen.beautiful.model.object.Deal;
import com.calvifen.beautiful.model.object.DealBrand;
import com.calvifen.beautiful.model.object.DealCategory;
import com.calvifen.beautiful.model.object.Picture;
import com.calvifen.beautiful.model.object.Store;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws SQLException, IOException {
        Class<?>[] classes = {
                Category.class,
                Content.class,
                Deal.class,
                Store.class,
                Brand.class,
                DealBrand.class,
                DealCategory.class,
                Picture.class,
        };
        // Absolute output path on the build machine; it must point at the app's res/raw folder for
        // the generated file to become the resource DatabaseHelper reads.
        File file = new File("/Users/developer/Developer/Android/universal/beautiful/app/src/main/res/raw/ormlite_config.txt");
        writeConfigFile(file, classes);
    }
}
