/*
 * Gives each local table a shared base that builds its CREATE TABLE statement and runs insert,
 * delete, update and query calls against the database from DbHelper. A subclass supplies the table
 * name, declares its columns in defineColumns, and converts between its entity type and rows
 * through toContentValues and readEntity. The constructor builds the CREATE prefix and then calls
 * defineColumns, whose addIntColumn and addTextColumn calls append to one builder that
 * buildCreateSql closes. Every public data method is synchronized on the table object, and the
 * multi-column variants join their columns into an AND clause with one bound argument per column.
 */
package com.zaltatro.game.showguys.data.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.game.showguys.data.db2.DbHelper;
import com.zaltatro.showguys.framework.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTable<TableEntity> {

    private StringBuilder sqlBuilder; // sql创建语句拼接构造器
    /**
     * Column names in the order they were added; null names are skipped.
     */
    private ArrayList<String> columns;

    public final String idColumn = "_id";

    private String createSql = null;
    private String sqlSuffix = ");";

    protected BaseTable() {

        // Must be set before defineColumns runs, because getSqlBuilder seeds the builder from this
        // prefix. getTableName is called here from the base constructor, so subclasses return a
        // constant that needs no subclass state.
        createSql = "CREATE TABLE IF NOT EXISTS " + getTableName()
                + " (" + idColumn + " INTEGER PRIMARY KEY";

        defineColumns();
    }

    private StringBuilder getSqlBuilder() {
        if (sqlBuilder == null) {
            sqlBuilder = new StringBuilder(createSql);
        }
        return sqlBuilder;
    }

    private void recordColumn(String columnName) {
        if (columnName != null) {
            if (columns == null) {
                columns = new ArrayList<>();
            }
            columns.add(columnName);
        }
    }

    protected void addIntColumn(String columnName) {
        recordColumn(columnName);
        // Example for ContactsVerTable: the prefix plus ",version INTEGER" and ",masterId TEXT"
        // gives the column list that buildCreateSql then closes with ");".
        getSqlBuilder().append("," + columnName + " INTEGER");
    }

    protected void addTextColumn(String columnName) {
        recordColumn(columnName);
        getSqlBuilder().append("," + columnName + " TEXT");
    }

    public String buildCreateSql() {
        String sql = null;
        StringBuilder sbCreateTable = getSqlBuilder();
        // The builder always starts with the CREATE prefix, so this branch is taken and the result
        // is not null. Each call appends the suffix to the same builder, so only the first call
        // yields a single closing ");".
        if (sbCreateTable.length() > 0) {
            sbCreateTable.append(sqlSuffix);
            sql = sbCreateTable.toString();
        }
        return sql;
    }

    public synchronized void clearTable() {

        String tableName = getTableName();
        if (tableName != null) {
            DbHelper.getInstance().getWritableDatabase()
                    .execSQL(("DELETE FROM " + tableName));
        }

    }

    /**
     * 向表中插入一条记录
     */
    public synchronized long insert4(TableEntity entity) {

        // Returns the new rowid, or -1 when SQLite rejects the row.
        ContentValues contentValues = toContentValues(entity);
        return DbHelper.getInstance().getWritableDatabase()
                .insert(getTableName(), null, contentValues);
    }

    /**
     * 向表中插入多条记录
     */
    public synchronized boolean insertAll(ArrayList<TableEntity> entities) {
        boolean result = false;
        // Null or empty input returns false without opening a transaction.
        if (entities != null && entities.size() != 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            try {
                db.beginTransaction();
                for (TableEntity entity : entities) {
                    // insert4 is dispatched virtually, so a subclass override (ContactsTable
                    // routes it to upsert) decides how each row is written. Returning here skips
                    // setTransactionSuccessful, so endTransaction rolls back every row written so
                    // far.
                    if (insert4(entity) == -1) {
                        return false;
                    }
                }
                db.setTransactionSuccessful();
                result = true;
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * 删除表中满足条件的记录
     */
    public synchronized int deleteWhere(String columnName, String value) {
        int rows = 0;
        // Returns the number of deleted rows, or 0 when either argument is null.
        if (columnName != null && value != null) {
            Logger.debug("delete:" + getTableName() + ";" + columnName + ":" + value);
            rows = DbHelper.getInstance().getWritableDatabase().delete(getTableName(), columnName + "= ? ", new String[]{value});
        }
        return rows;
    }

    /**
     * 按多字段联合删除满足条件的记录
     */
    public synchronized int deleteWhereAll(String[] columnNames, String[] values) {
        int rows = 0;
        if (columnNames != null && values != null &&
                columnNames.length == values.length) {
            String keys = null;
            // The first pass uses columnNames[0] and later passes prefix "and", so
            // {"masteruserid", "userid"} becomes "masteruserid = ? and userid = ? ", bound
            // positionally to values.
            for (int i = 0; i < columnNames.length; i++) {
                if (keys == null) {
                    keys = columnNames[0] + " = ? ";
                } else {
                    keys += ("and " + columnNames[i] + " = ? ");
                }
            }
            Logger.debug("delete:" + getTableName() + ";" + keys + ":" + values.toString());
            rows = DbHelper.getInstance().getWritableDatabase().delete(getTableName(), keys, values);
        }
        return rows;
    }

    /**
     * Writes every key in toContentValues(entity) to rows where columnName equals value and
     * returns the count of updated rows; 0 when any argument is null.
     */
    public synchronized long updateWhere(String columnName, String value,
                                         TableEntity entity) {
        long id = 0;
        if (columnName != null && value != null && entity != null) {

            Logger.debug("update:" + getTableName() + ";" + columnName + ":" + value);

            id = DbHelper.getInstance().getWritableDatabase()
                    .update(getTableName(), toContentValues(entity), columnName + "= ? ", new String[]{value});
        }
        return id;
    }

    /**
     * Builds the same AND clause as deleteWhereAll; returns the count of updated rows, or 0 when
     * an argument is null or the array lengths differ.
     */
    public synchronized long updateWhereAll(String[] columnNames, String[] values,
                                            TableEntity entity) {
        long id = 0;
        if (columnNames != null && values != null && entity != null
                && columnNames.length == values.length) {

            String keys = null;
            for (int i = 0; i < columnNames.length; i++) {
                if (keys == null) {
                    keys = columnNames[0] + " = ? ";
                } else {
                    keys += ("and " + columnNames[i] + " = ? ");
                }
            }

            Logger.debug("update:" + getTableName() + ";" + keys + ":" + values.toString());

            id = DbHelper.getInstance().getWritableDatabase()
                    .update(getTableName(), toContentValues(entity), keys, values);
        }

        return id;
    }

    /**
     * Returns null when an argument is null, otherwise a list that is empty if no row matches;
     * selecting all columns lets readEntity find each one by name.
     */
    public synchronized List<TableEntity> findWhere(String columnName, String value) {
        List<TableEntity> entities = null;
        if (columnName != null && value != null) {
            Cursor c = DbHelper.getInstance().getReadableDatabase()
                    .query(getTableName(), null, columnName + "= ? ", new String[]{value}, null, null, null);
            entities = readCursor(c);
        }
        return entities;
    }

    /**
     * Joins the columns into an AND clause as deleteWhereAll does; null on null arguments or
     * mismatched lengths.
     */
    public synchronized List<TableEntity> findWhereAll(String[] columnNames, String[] values) {
        List<TableEntity> entities = null;

        if (columnNames != null && values != null && columnNames.length == values.length) {

            String keys = null;
            for (int i = 0; i < columnNames.length; i++) {
                if (keys == null) {
                    keys = columnNames[0] + " = ? ";
                } else {
                    keys += ("and " + columnNames[i] + " = ? ");
                }
            }

            Cursor c = DbHelper.getInstance().getReadableDatabase()
                    .query(getTableName(), null, keys, values, null, null, null);
            entities = readCursor(c);
        }

        return entities;
    }


    /**
     * Maps every remaining row through readEntity and closes the cursor even if readEntity throws;
     * returns null for a null or already closed cursor.
     */
    List<TableEntity> readCursor(Cursor c) {
        List<TableEntity> entities = null;

        if (c != null && !c.isClosed()) {
            entities = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    entities.add(readEntity(c));
                }
            } finally {
                c.close();
            }
        }
        return entities;
    }


    ////////////////////抽象函数，定义在子类中//////////////////////

    abstract String getTableName();

    /**
     * Called from the base constructor; columns reach the CREATE statement only through
     * addIntColumn and addTextColumn.
     */
    abstract void defineColumns();

    abstract TableEntity readEntity(Cursor c);

    /**
     * The returned keys must match the declared column names, since insert and update write them
     * as given.
     */
    abstract ContentValues toContentValues(TableEntity entity);

}
