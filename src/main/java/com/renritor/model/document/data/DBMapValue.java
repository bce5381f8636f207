package com.renritor.model.document.data;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A document's fields as a map, shown as that map.
 */
public class DBMapValue<DATASOURCE extends DBPDataSource> {

    private final Map<String, Object> contents;

    /**
     * Only the map is kept: nothing here reads the data source or the parent.
     */
    public DBMapValue(DATASOURCE dataSource, DBSObject parent, Map<String, Object> contents) {
        // The map itself is held, not copied.
        this.contents = contents;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" for a null map instead of throwing.
        return String.valueOf(contents);
    }
}
