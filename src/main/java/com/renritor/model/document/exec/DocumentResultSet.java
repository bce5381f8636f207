package com.renritor.model.document.exec;

import com.renritor.model.document.data.DBDocumentAttribute;

import java.util.List;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCResultSetMetaData;
import org.jkiss.dbeaver.model.exec.DBCSession;

/**
 * Rows of documents read by a statement; each row has one attribute, the document.
 */
public abstract class DocumentResultSet<SESSION extends DBCSession, STATEMENT extends DocumentReadStatement<SESSION>> implements DBCResultSet {

    protected final STATEMENT statement;
    /**
     * Index of the current row; -1 while no row is fetched.
     */
    protected int itemNumber = -1;

    protected DocumentResultSet(STATEMENT statement) {
        this.statement = statement;
    }

    @Override
    public SESSION getSession() {
        return statement.getSession();
    }

    @Override
    public DBCResultSetMetaData getMeta() {
        // Builds a fresh one-element list on each call. The attribute's parent is the statement's
        // source entity.
        return () -> List.of(new DBDocumentAttribute<>(statement.getSourceEntity()));
    }

    protected void checkRowFetched() throws DBCException {
        // Stops reads before the first nextRow has moved onto a row.
        if (itemNumber < 0) {
            throw new DBCException("No row fetched");
        }
    }
}
