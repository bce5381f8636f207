// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {
    /**
     * Tells the host's UI that the context's selected object changed; there is no UI here.
     */
    public static void fireObjectSelectionChange(DBSObject oldObject, DBSObject newObject, DBCExecutionContext context) {
    }
}
