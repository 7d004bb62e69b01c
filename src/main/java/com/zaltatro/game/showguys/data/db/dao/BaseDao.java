/*
 * Base for table access classes: it keeps the context passed in and makes subclasses supply the
 * readable and writable databases.
 */
package com.zaltatro.game.showguys.data.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<TableEntity> {


    private Context context;

    public BaseDao(Context context){
	this.context = context;
    }

    protected abstract SQLiteDatabase getReadableDb();
    
    protected abstract SQLiteDatabase getWritableDb();
    
}
