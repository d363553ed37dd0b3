package com.ralratra.android.db.saver;

import com.ralratra.android.db.table.BaseTable;
import com.voltazor.dblib.BaseDBSaver;

/**
 * Base saver that writes its model into the given table.
 */
public abstract class BaseDAOSaver<Table extends BaseTable, T> extends BaseDBSaver<T> {

    protected Table table;

    public BaseDAOSaver(Table table, T model) {
        super(model);
        this.table = table;
    }
}
