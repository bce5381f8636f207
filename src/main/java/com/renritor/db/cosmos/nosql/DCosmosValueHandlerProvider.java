/*
 * Chooses value handlers for Cosmos data. Values of the DOCUMENT data kind get the shared
 * DCosmosDocumentValueHandler instance, and every other kind is delegated to the generic document
 * handler provider.
 */
package com.renritor.db.cosmos.nosql;

import com.renritor.model.document.handlers.DocumentValueHandlerProvider;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class DCosmosValueHandlerProvider extends DocumentValueHandlerProvider {


    @Nullable
    @Override
    public DBDValueHandler getValueHandler(
        @NotNull DBPDataSource dataSource,
        @NotNull DBDFormatSettings preferences,
        @NotNull DBSTypedObject typedObject
    ) {
        return switch (typedObject.getDataKind()) {
            case DOCUMENT -> DCosmosDocumentValueHandler.INSTANCE;
            default -> super.getValueHandler(dataSource, preferences, typedObject);
        };
    }

}
