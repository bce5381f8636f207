// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {
    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The context is ignored here; DBeaver keeps its data source on the exception.
     */
    public DBCException(String message, Throwable cause, DBCExecutionContext context) {
        super(message, cause);
    }

    public DBCException(Throwable cause, DBCExecutionContext context) {
        super(cause.getMessage(), cause);
    }
}
