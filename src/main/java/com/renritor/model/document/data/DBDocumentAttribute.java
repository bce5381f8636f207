package com.renritor.model.document.data;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * The one attribute of a document result: the whole document of its container.
 */
public class DBDocumentAttribute<CONTAINER extends DBSObject> implements DBSTypedObject {

    /**
     * The container whose documents this attribute describes.
     */
    private final CONTAINER parent;

    public DBDocumentAttribute(CONTAINER parent) {
        this.parent = parent;
    }

    public CONTAINER getParentObject() {
        return parent;
    }

    @Override
    public DBPDataKind getDataKind() {
        // Always DOCUMENT, so the host handles the column as one whole document and not as scalar
        // fields.
        return DBPDataKind.DOCUMENT;
    }
}
