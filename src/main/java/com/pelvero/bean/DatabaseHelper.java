/*
 * Opens pelvero.db at schema version 1 and creates the community table when the database is first
 * made; CommunitDao gets its Community DAO from this helper.
 */
package com.pelvero.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelvero.bean.bean.Community;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "pelvero.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Community.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing runs on a version bump, so raising the version passed to super keeps the old table
     * as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
