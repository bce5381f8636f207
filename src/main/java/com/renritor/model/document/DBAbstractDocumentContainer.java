/*
 * Base of a document container bound to one data source. Subclasses report its features and entity
 * type, read rows into a receiver with the host's filter, and count rows with the same filter.
 */
package com.renritor.model.document;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A container of documents whose data the host reads and counts with its filter.
 */
public abstract class DBAbstractDocumentContainer<DATASOURCE extends DBPDataSource> implements DBSObject {

    protected final DATASOURCE dataSource;

    protected DBAbstractDocumentContainer(DATASOURCE dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    public abstract String[] getSupportedFeatures();

    /**
     * In the Cosmos container's tests, firstRow rows are skipped and maxRows 0 means no limit. For
     * example, firstRow 2 and maxRows 2 over ids 1 to 5 ordered by id give 3 and 4.
     */
    public abstract DBCStatistics readData(DBCExecutionSource source, DBCSession session, DBDDataReceiver dataReceiver,
        DBDDataFilter dataFilter, long firstRow, long maxRows, long flags, int fetchSize) throws DBCException;

    public abstract long countData(DBCExecutionSource source, DBCSession session, DBDDataFilter dataFilter, long flags) throws DBCException;

    public abstract DBSEntityType getEntityType();
}
