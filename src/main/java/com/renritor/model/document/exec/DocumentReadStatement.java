/*
 * Base statement that remembers the session it reads in and has nothing of its own to release on
 * close.
 */
package com.renritor.model.document.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

/**
 * A statement that reads documents in a session.
 */
public abstract class DocumentReadStatement<SESSION extends DBCSession> implements DBCStatement {

    private final SESSION session;

    protected DocumentReadStatement(SESSION session) {
        this.session = session;
    }

    @Override
    public SESSION getSession() {
        return session;
    }

    /**
     * Intentionally empty: closing holds no resources here, so repeated closes do nothing.
     */
    @Override
    public void close() throws DBException {
    }
}
