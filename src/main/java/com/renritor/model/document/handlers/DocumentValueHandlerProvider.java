package com.renritor.model.document.handlers;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Value handlers of a document data source. It has none of its own: null leaves a value to the
 * host's default handler.
 */
public class DocumentValueHandlerProvider {

    /**
     * Subclasses override this to return their own handlers; the example and the tests pass null
     * format settings.
     */
    @Nullable
    public DBDValueHandler getValueHandler(@NotNull DBPDataSource dataSource, @NotNull DBDFormatSettings preferences, @NotNull DBSTypedObject typedObject) {
        return null;
    }
}
