/*
 * Runs a Cosmos SQL query against one container and exposes the results as a result set.
 * executeStatement resolves the SDK container by database and container name, then starts a paged
 * query sized by the fetch size. It subscribes a DCosmosResultIterable to the pages, and
 * openResultSet returns that iterable. Closing releases the iterable before the base close, and
 * cancellation is forwarded to it.
 */
package com.renritor.db.cosmos.nosql.exec;

import com.azure.cosmos.models.CosmosQueryRequestOptions;
import com.azure.cosmos.util.CosmosPagedFlux;
import com.renritor.db.cosmos.nosql.DCosmosContainer;
import com.renritor.db.cosmos.nosql.DCosmosNoSQLDataSource;
import com.renritor.db.cosmos.nosql.DCosmosSession;
import com.renritor.db.cosmos.nosql.model.DCosmosResultIterable;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DCosmosSelectStatement extends DCosmosBaseStatement {

    private static final Log log = Log.getLog(DCosmosSelectStatement.class);

    private final DCosmosNoSQLDataSource dataSource;
    private final DCosmosContainer container;
    private final String query;
    private DCosmosResultIterable resultSet;

    public DCosmosSelectStatement(DCosmosSession session, DCosmosNoSQLDataSource dataSource, DCosmosContainer container, String query) {
        super(session);
        this.dataSource = dataSource;
        this.query = query;
        this.container = container;
    }

    @NotNull
    @Override
    public DCosmosContainer getSourceEntity() {
        return container;
    }

    @Nullable
    @Override
    public String getQueryString() {
        return query;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        beforeExecute();
        try {
            // The SDK container is resolved through the client on each execution, using the parent
            // database's name and this container's name.
            var cosmosContainer = dataSource.getClient()
                .getDatabase(container.getParentObject().getName())
                .getContainer(container.getName());

            // The buffered item count follows the capped fetch size, and parallelism 1 keeps
            // client-side query execution to one request at a time.
            var options = new CosmosQueryRequestOptions()
                .setMaxBufferedItemCount(getResultsFetchSize())
                .setMaxDegreeOfParallelism(1);

            // The paged flux is lazy, so no items are fetched until the iterable subscribes to its
            // pages.
            CosmosPagedFlux<Object> objects = cosmosContainer.queryItems(query, options, Object.class);

            resultSet = new DCosmosResultIterable(this);
            // Page size equals the capped fetch size; with fetch size 0 each page asks for up to
            // 1000 items.
            resultSet.subscribe(objects.byPage(getResultsFetchSize()));

            // True signals that a result set is available. The finally block runs afterExecute
            // whether the query started or failed.
            return true;
        } catch (Exception e) {
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }
    }

    @Nullable
    @Override
    public DBCResultSet openResultSet() throws DBCException {
        return resultSet;
    }

    @Override
    public long getUpdateRowCount() {
        // Reads report 0 updated rows instead of the base's -1, and this value is what the
        // execute-end event carries.
        return 0;
    }

    @Override
    public boolean nextResults() throws DBCException {
        // A query yields a single result set, so there is never a next one.
        return false;
    }

    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        return new Throwable[0];
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {

    }

    @Override
    public void close() throws DBException {
        try {
            // Setting the field to null makes a repeated close skip the iterable. super.close
            // still runs if closing the iterable throws.
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }
        } finally {
            super.close();
        }
    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
        // Before execution or after close there is no iterable, so cancellation does nothing.
        if (resultSet != null) {
            resultSet.cancelBlock(monitor, blockThread);
        }
    }
}
