// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;

public interface DBPDataSource {
    DBPDataSourceContainer getContainer();

    DBPDataSourceInfo getInfo();

    SQLDialect getSQLDialect();

    void initialize(DBRProgressMonitor monitor) throws DBException;

    DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose, DBCExecutionContext initFrom) throws DBException;

    void shutdown(DBRProgressMonitor monitor);
}
