// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet extends AutoCloseable {
    DBCSession getSession();

    DBCResultSetMetaData getMeta();

    Object getAttributeValue(int index) throws DBCException;

    Object getAttributeValue(String name) throws DBCException;

    boolean nextRow() throws DBCException;

    @Override
    void close();
}
