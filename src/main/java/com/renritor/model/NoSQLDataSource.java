/*
 * Base data source that is its own root object, holding the host's container, a main execution
 * context and a list of every open context. Subclasses set the main context and add or remove
 * contexts. shutdown closes whatever is listed at that moment. The name comes from the configured
 * server name; there is no parent or description, and isPersisted always returns true.
 */
package com.renritor.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * Base of a NoSQL data source: its container, the main execution context and every open context.
 */
public abstract class NoSQLDataSource<CTX extends DBCExecutionContext> implements DBPDataSource, DBSObjectContainer {

    protected final DBPDataSourceContainer container;
    /**
     * Not assigned in this class; getDefaultContext returns null until a subclass sets it.
     */
    protected CTX executionContext;
    /**
     * Copy-on-write, so contexts can be added or removed from other threads while the list is
     * iterated, without ConcurrentModificationException.
     */
    private final List<CTX> contexts = new CopyOnWriteArrayList<>();

    protected NoSQLDataSource(@NotNull DBPDataSourceContainer container) {
        this.container = container;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public abstract NoSQLDialect getSQLDialect();

    public CTX getDefaultContext() {
        return executionContext;
    }

    public List<CTX> getAllContexts() {
        // Returns an unmodifiable snapshot; callers cannot change the tracked list through it.
        return List.copyOf(contexts);
    }

    public void addExecutionContext(CTX context) {
        contexts.add(context);
    }

    public void removeExecutionContext(CTX context) {
        contexts.remove(context);
    }

    /**
     * Closes every open context.
     */
    @Override
    public void shutdown(@NotNull DBRProgressMonitor monitor) {
        // Iterates over a copy, so a context that removes itself while closing does not disturb
        // the loop; every context listed at the start is closed.
        new ArrayList<>(contexts).forEach(DBCExecutionContext::close);
    }

    @Override
    public String getName() {
        return container.getActualConnectionConfiguration().getServerName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
