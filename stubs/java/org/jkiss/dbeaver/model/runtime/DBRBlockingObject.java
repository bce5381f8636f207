// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRBlockingObject {
    void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;
}
