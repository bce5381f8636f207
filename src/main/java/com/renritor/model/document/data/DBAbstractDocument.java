/*
 * Wraps one document as a raw value of the subclass's type plus a modified flag. Subclasses give
 * the id, single properties, serialization to a writer, an update from a reader, and the map view
 * that toString prints.
 */
package com.renritor.model.document.data;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A document value: its raw form, which an edit replaces, and whether it was modified.
 */
public abstract class DBAbstractDocument<DATASOURCE extends DBPDataSource, RAW_VALUE> implements DBDValue {

    protected final DATASOURCE dataSource;
    /**
     * Not final, so an update can replace the raw value in place.
     */
    protected RAW_VALUE rawValue;
    /**
     * Starts false; nothing in this class resets it once markModified sets it.
     */
    private boolean modified;

    protected DBAbstractDocument(DATASOURCE dataSource, RAW_VALUE rawValue) {
        this.dataSource = dataSource;
        this.rawValue = rawValue;
    }

    public abstract Object getDocumentId();

    public abstract Object getDocumentProperty(String propertyId);

    public abstract void serializeDocument(DBRProgressMonitor monitor, Writer writer) throws IOException, DBException;

    public abstract void updateDocument(DBRProgressMonitor monitor, Reader reader) throws IOException, DBException;

    public abstract String getDocumentContentType();

    protected abstract DBMapValue<DATASOURCE> makeRawMap();

    @Override
    public RAW_VALUE getRawValue() {
        return rawValue;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    protected void markModified() {
        modified = true;
    }

    @Override
    public String toString() {
        // Builds a fresh map view on each call, so the text reflects the current raw value.
        return makeRawMap().toString();
    }
}
