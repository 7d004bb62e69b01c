package com.zaltatro.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table of rows of type T in a database the subclass opens.
 */
public abstract class BaseTable<T> {
    private final Context context;

    public BaseTable(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract SQLiteDatabase getReadableDatabase();

    protected abstract SQLiteDatabase getWritableDatabase();
}
