package com.zaltatro.framework.db;

/**
 * Hears the writes to a table.
 */
public interface TableObserver<T> {

    /**
     * @param row the row written, or null when several may have changed
     * @param change the table's code of the kind of write
     */
    void onChanged(T row, int change);
}
