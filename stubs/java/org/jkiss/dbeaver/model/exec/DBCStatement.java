// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBCStatement extends DBRBlockingObject, AutoCloseable {
    DBCSession getSession();

    String getQueryString();

    DBSObject getSourceEntity();

    boolean executeStatement() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    long getUpdateRowCount() throws DBCException;

    boolean nextResults() throws DBCException;

    void setLimit(long offset, long limit) throws DBCException;

    void setResultsFetchSize(int fetchSize) throws DBCException;

    int getResultsFetchSize();

    Throwable[] getStatementWarnings() throws DBCException;

    void setStatementTimeout(int timeout) throws DBCException;

    @Override
    void close() throws DBException;
}
