// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCStatement;

/**
 * The host's query manager records statements for its history view; there is none here.
 */
public class QMExecutionHandler {
    public void handleStatementOpen(DBCStatement statement) {
    }

    public void handleStatementExecuteBegin(DBCStatement statement) {
    }

    public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
    }

    public void handleResultSetClose(DBCResultSet resultSet, long rowCount) {
    }
}
