/*
 * Lets a subclass define a SQLite database by its name, version and schema callbacks, and opens it
 * through one SQLiteOpenHelper built on first use. Both open methods go through that same helper.
 * The subclass onCreate and onUpgrade run inside the framework's first open or version change.
 */
package com.zaltatro.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database whose name, version and schema the subclass gives; opened once and shared.
 */
public abstract class BaseDatabaseHelper {
    private final Context context;
    private SQLiteOpenHelper openHelper;

    public BaseDatabaseHelper(Context context) {
        // Keeps the application context when there is one, so the helper does not hold on to a
        // shorter-lived context such as an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected abstract String getDatabaseName();

    protected abstract int getDatabaseVersion();

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase openReadableDatabase() {
        return getOpenHelper().getReadableDatabase();
    }

    public SQLiteDatabase openWritableDatabase() {
        return getOpenHelper().getWritableDatabase();
    }

    /**
     * Synchronized so that two threads opening at once build only one helper; name and version are
     * read only on this first call.
     */
    private synchronized SQLiteOpenHelper getOpenHelper() {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    BaseDatabaseHelper.this.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    BaseDatabaseHelper.this.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return openHelper;
    }
}
