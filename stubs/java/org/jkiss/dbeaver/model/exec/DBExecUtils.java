// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public class DBExecUtils {
    public interface ContextOpener<T extends DBCExecutionContext> {
        void open(T context) throws DBException;
    }

    /**
     * Opens the context; one that fails to open is closed, and the error goes on to the caller.
     */
    public static <T extends DBCExecutionContext> void tryOpenContext(T context, ContextOpener<T> opener) throws DBException {
        try {
            opener.open(context);
        } catch (DBException | RuntimeException e) {
            context.close();
            throw e;
        }
    }

    /**
     * The host's bookkeeping of contexts being opened; nothing to keep here.
     */
    public static void startContextInitiation(DBPDataSourceContainer container) {
    }

    public static void finishContextInitiation(DBPDataSourceContainer container) {
    }
}
