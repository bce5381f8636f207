package com.renritor.model.document.data;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A document's fields as a map, shown as that map.
 */
public class DBMapValue<DATASOURCE extends DBPDataSource> {

    private final DATASOURCE dataSource;
    private final DBSObject parent;
    private final Map<String, Object> contents;

    public DBMapValue(DATASOURCE dataSource, DBSObject parent, Map<String, Object> contents) {
        this.dataSource = dataSource;
        this.parent = parent;
        this.contents = contents;
    }

    @Override
    public String toString() {
        return String.valueOf(contents);
    }
}
