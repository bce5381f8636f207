// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession extends AutoCloseable {
    DBCExecutionContext getExecutionContext();

    DBPDataSource getDataSource();

    DBRProgressMonitor getProgressMonitor();

    boolean isLoggingEnabled();

    DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException;

    @Override
    void close();
}
