// Stand-in for the host platform API (plain: only what the plug-in and the example use).
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectContainer extends DBSObject {
    Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;

    DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException;

    Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) throws DBException;

    void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException;
}
