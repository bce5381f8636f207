// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {
    DBPDataSource getDataSource();

    String getContextName();

    boolean isConnected();

    DBCExecutionContextDefaults<?, ?> getContextDefaults();

    DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task);

    void checkContextAlive(DBRProgressMonitor monitor) throws DBException;

    void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase phase) throws DBException;

    void close();
}
