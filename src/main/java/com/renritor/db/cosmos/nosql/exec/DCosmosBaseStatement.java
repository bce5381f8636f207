/*
 * Shared base for Cosmos read statements: it holds paging settings, reports statement events to
 * the query manager and wraps execution in a progress-monitor block. Subclasses call beforeExecute
 * before running, handleExecuteError on failure and afterExecute in a finally block. This lets the
 * error recorded on failure reach the execute-end event.
 */
package com.renritor.db.cosmos.nosql.exec;

import com.renritor.db.cosmos.nosql.DCosmosContainer;
import com.renritor.db.cosmos.nosql.DCosmosSession;
import com.renritor.model.document.exec.DocumentReadStatement;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.qm.QMUtils;

public abstract class DCosmosBaseStatement extends DocumentReadStatement<DCosmosSession> {
    private static final int DEFAULT_FETCH_SIZE = 1000;

    private long limit = 0;
    private long offset = 0;
    private int fetchSize = DEFAULT_FETCH_SIZE;

    private long updateRowCount = -1;

    private Throwable executeError;

    public DCosmosBaseStatement(DCosmosSession session) {
        super(session);
        // The open event is sent from the constructor on every statement, while execute events
        // depend on session logging.
        QMUtils.getDefaultHandler().handleStatementOpen(this);

    }

    @Nullable
    @Override
    public abstract DCosmosContainer getSourceEntity();


    public long getLimit() {
        return limit;
    }

    public long getOffset() {
        return offset;
    }

    @Override
    public long getUpdateRowCount() {
        return updateRowCount;
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void setResultsFetchSize(int fetchSize) throws DBCException {
        // Example: 0 becomes 1000, 250 stays 250, and -1 throws.
        if (fetchSize < 0) {
            throw new DBCException("Fetch size must be a non-negative integer, got: " + fetchSize);
        } else if (fetchSize == 0) {
            fetchSize = DEFAULT_FETCH_SIZE;
        }

        this.fetchSize = fetchSize;
    }

    @Override
    public int getResultsFetchSize() {
        // Reads are capped: a stored 5000 reads back as 1000.
        return Math.min(fetchSize, DEFAULT_FETCH_SIZE);
    }

    protected void beforeExecute() {
        // Cleared so an error from an earlier run is not reported for this one.
        executeError = null;
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }
        startBlock();
    }

    protected void afterExecute() {
        // The monitor block is closed first, then the end event carries the update count and any
        // error recorded by handleExecuteError.
        endBlock();
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
        }
    }

    protected DBCException handleExecuteError(Throwable ex) {
        executeError = ex;
        // A DBCException passes through unwrapped; any other throwable is wrapped with the
        // session's execution context.
        if (ex instanceof DBCException dbcException) {
            return dbcException;
        }
        return new DBCException(ex, getSession().getExecutionContext());
    }

    protected void startBlock() {
        getSession().getProgressMonitor().startBlock(this, null);
    }

    protected void endBlock() {
        getSession().getProgressMonitor().endBlock();
    }
}
