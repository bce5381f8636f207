// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession, DBRBlockingObject {
    private final DBRProgressMonitor monitor;

    /**
     * Purpose and taskTitle are ignored in this stub, whereas DBeaver's session keeps its purpose.
     */
    protected AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
    }

    @Override
    public DBPDataSource getDataSource() {
        return getExecutionContext().getDataSource();
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public void close() {
    }
}
