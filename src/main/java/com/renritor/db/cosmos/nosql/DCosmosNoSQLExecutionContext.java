/*
 * Provides a session context over the shared Cosmos client and tracks which database is its
 * default catalog. connect runs the base bootstrap between the platform's start and finish
 * initiation calls and then registers the context with the data source. close unregisters it
 * again. On invalidation the context closes, has the data source rebuild the client, and connects
 * again, in that order. The selected database is kept as a name and resolved to a DCosmosDatabase
 * through the data source's cache on each request, falling back to the first listed database when
 * no name is set.
 */
package com.renritor.db.cosmos.nosql;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCCachedContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContextDefaults;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class DCosmosNoSQLExecutionContext extends AbstractExecutionContext<DCosmosNoSQLDataSource, DCosmosNoSQLDataSource> implements DBCExecutionContextDefaults<DCosmosDatabase, DBSSchema> {
    private static final Log log = Log.getLog(DCosmosNoSQLExecutionContext.class);

    /**
     * Name of the default database, or null when none is chosen; null makes getDefaultCatalog use
     * the first listed database.
     */
    private String selectedDatabase;

    public DCosmosNoSQLExecutionContext(final @NotNull DCosmosNoSQLDataSource dataSource, final String purpose, final String selectedDatabase) {
        super(dataSource, purpose);
        this.selectedDatabase = selectedDatabase;
    }

    public void connect(@NotNull DBRProgressMonitor monitor) throws DBCException {
        // The start and finish calls enclose the whole setup, and the finally block keeps them
        // paired even when bootstrap fails.
        DBExecUtils.startContextInitiation(dataSource.getContainer());
        try {
            monitor.subTask("Open Cosmos DB for NoSQL session");
            dataSource.getContainer().getActualConnectionConfiguration();

            super.initContextBootstrap(monitor, true);
            // Registered only after bootstrap succeeds, so a failed connect leaves nothing
            // registered.
            dataSource.addExecutionContext(this);
        } catch (Exception e) {
            // Any failure, checked or unchecked, is rewrapped as a DBCException tied to this
            // context.
            throw new DBCException(e, this);
        } finally {
            DBExecUtils.finishContextInitiation(dataSource.getContainer());
        }
    }

    @Override
    public DCosmosNoSQLExecutionContext getContextDefaults() {
        // The context carries its own defaults, so the catalog getters and setters below act on
        // this object.
        return this;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public DBCSession openSession(final @NotNull DBRProgressMonitor monitor, final @NotNull DBCExecutionPurpose purpose, final String task) {
        return new DCosmosSession(monitor, purpose, task, this);
    }

    @Override
    public void checkContextAlive(final DBRProgressMonitor monitor) throws DBException {
        try {
            // Pings the service by waiting for the first database entry; any error from the
            // request is rethrown as a DBException.
            dataSource.getClient().readAllDatabases().blockFirst();
        } catch (Exception e) {
            throw new DBException("Error pinging Dynamo", e);
        }
    }

    @Override
    public void invalidateContext(final DBRProgressMonitor monitor, final DBCInvalidatePhase phase) throws DBException {
        // Only the INVALIDATE phase acts. The context is unregistered first, the client is then
        // rebuilt, and connect finally bootstraps and registers the context again.
        if (phase == DBCInvalidatePhase.INVALIDATE) {
            monitor.subTask("Recreating client");
            close();
            dataSource.recreateClient(monitor);
            // Re-initiate context
            connect(monitor);
        }
    }

    @Override
    public void close() {
        // Unregistering and closing run under this object's lock, so other code that locks on this
        // context sees them as one step.
        synchronized (this) {
            dataSource.removeExecutionContext(this);
            super.closeContext();
        }
    }

    @Override
    public DCosmosDatabase getDefaultCatalog() {
        try {
            // A VoidProgressMonitor is used because this getter receives no monitor. With
            // databases a and b cached and no selection, a is returned; with no databases the
            // result is null.
            return selectedDatabase != null
                    ? dataSource.getCachedDatabase(new VoidProgressMonitor(), selectedDatabase)
                    : dataSource.getDatabases(new VoidProgressMonitor()).stream().findFirst().orElse(null);
        } catch (DBException e) {
            log.error("Error reading database", e);
            return null;
        }
    }

    @Override
    public DBSSchema getDefaultSchema() {
        return null;
    }

    @Override
    public boolean supportsCatalogChange() {
        return true;
    }

    @Override
    public boolean supportsSchemaChange() {
        return false;
    }

    @Override
    public void setDefaultCatalog(DBRProgressMonitor monitor, DCosmosDatabase catalog, DBSSchema schema) throws DBCException {
        // The previous default is resolved before the name changes, so the selection-change event
        // reports both the old and the new object.
        DCosmosDatabase oldSelectedEntity = getDefaultCatalog();
        selectedDatabase = catalog.getName();
        DBUtils.fireObjectSelectionChange(oldSelectedEntity, catalog, this);
    }

    @Override
    public void setDefaultSchema(DBRProgressMonitor monitor, DBSSchema schema) throws DBCException {
        // Not supported
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public boolean refreshDefaults(DBRProgressMonitor monitor, boolean useBootstrapSettings) throws DBException {
        return true;
    }

    @Override
    public DBCCachedContextDefaults getCachedDefault() {
        // Only the catalog name is cached; the schema slot is null because schemas are not used.
        return new DBCCachedContextDefaults(selectedDatabase, null);
    }

    public String getSelectedDatabase() {
        return selectedDatabase;
    }
}
