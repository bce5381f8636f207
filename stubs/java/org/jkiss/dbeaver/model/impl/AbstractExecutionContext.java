// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource, INSTANCE> implements DBCExecutionContext {
    protected final DATASOURCE dataSource;
    private final String purpose;

    protected AbstractExecutionContext(DATASOURCE dataSource, String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    @Override
    public String getContextName() {
        return purpose;
    }

    /**
     * The host applies the connection's bootstrap settings here; a connection here has none.
     */
    protected boolean initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) throws DBCException {
        return true;
    }

    /**
     * The host's bookkeeping of closed contexts; nothing to keep here.
     */
    protected void closeContext() {
    }
}
